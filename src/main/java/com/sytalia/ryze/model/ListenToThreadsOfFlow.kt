package com.sytalia.ryze.model

import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Binds the message of each thread index operation and re-emits it as an operation of the same kind.
 **/
class ListenToThreadsOfFlow(val impl: ThreadManagerImpl) : Function<
        // Input is an operation on a thread index entry
        Operation<ThreadManager.ThreadIndexMeta>,
        // Output is an operation of the same kind, built once the message is bound.
        Flowable<out Operation<ThreadManager.ThreadIndexMeta>>> {

    /**
     * Each kind keeps its own flatMap and map pair, so an Add stays an Add, a Remove a Remove and
     * a Change a Change. The when is exhaustive over Operation, so a new subclass fails to compile
     * here until it gets its own branch.
     */
    override fun apply(op: Operation<ThreadManager.ThreadIndexMeta>): Flowable<out Operation<ThreadManager.ThreadIndexMeta>> {
        return when (op) {
            is Operation.Add -> impl.bindMessage(op.thing)
                    .flatMap(AddMembersBinder(this))
                    .map(ToAddOperation)
            is Operation.Remove -> impl.bindMessage(op.thing)
                    .flatMap(RemoveMembersBinder(this))
                    .map(ToRemoveOperation)
            is Operation.Change -> impl.bindMessage(op.thing)
                    .flatMap(ChangeMembersBinder(this))
                    .map(ToChangeOperation)
        }

    }
}
