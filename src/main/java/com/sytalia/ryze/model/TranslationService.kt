/*
 * Declares one Retrofit call that posts a translation request as JSON with an Authorization header
 * and reads the reply as a String.
 */
package com.sytalia.ryze.model

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface TranslationService {

    @Headers("Content-Type: application/json")
    @POST("/translation")
    fun translation(@Body request: TranslationRequest, @Header("Authorization") auth: String): Observable<String>
}
