/*
 * Turns typing in a SearchView into an Observable<String>: every text change emits the current
 * query, with a null change sent as an empty string, and submitting the query completes the
 * stream.
 */
package com.sytalia.ryze.main

import android.support.v7.widget.SearchView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxSearchObservable
{
    companion object
    {
        fun fromView(searchView: SearchView): Observable<String>
        {
            val subject = PublishSubject.create<String>()
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener
            {
                override fun onQueryTextSubmit(query: String?): Boolean
                {
                    // After completion the subject drops any later text changes, so a submit ends
                    // the stream for good.
                    subject.onComplete()
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean
                {
                    if(newText == null) subject.onNext("") else subject.onNext(newText)
                    return true
                }
            })

            return subject
        }
    }
}
