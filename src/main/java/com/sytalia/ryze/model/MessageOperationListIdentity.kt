/*
 * Returns the given list of add operations unchanged, where an RxJava Function is required.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.data.Message
import io.reactivex.functions.Function

object MessageOperationListIdentity : Function<List<Operation.Add<Message>>, List<Operation.Add<Message>>> {
    override fun apply(operations: List<Operation.Add<Message>>): List<Operation.Add<Message>> {
        return operations
    }
}
