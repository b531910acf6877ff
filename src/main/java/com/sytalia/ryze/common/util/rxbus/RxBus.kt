/*
 * Passes events of any type through one shared subject: post feeds it, and subscribers of bus
 * receive each event.
 */
package com.sytalia.ryze.common.util.rxbus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus {
  companion object {
    val default: RxBus by lazy { synchronized(RxBus::class.java) { RxBus() } }
  }

  /**
   * A PublishSubject gives subscribers only the events posted after they subscribe.
   */
  val bus: PublishSubject<Any> by lazy { PublishSubject.create<Any>() }

  fun post(event: Any) = bus.onNext(event)

  private inline fun <reified T> observe(): Observable<T> = bus.ofType(T::class.java)
}
