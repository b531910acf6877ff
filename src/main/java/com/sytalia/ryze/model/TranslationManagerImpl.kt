package com.sytalia.ryze.model

import android.content.Context
import android.os.Build
import com.sytalia.ryze.R
import com.sytalia.ryze.common.util.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import timber.log.Timber

class TranslationManagerImpl(private val context: Context) : TranslationManager {

    private var baseUrl = context.getString(R.string.firebase_base_url)
    private var auth = context.getString(R.string.firebase_translation_auth)

    private val subscription = CompositeDisposable()

    // The pairs that distinct() has let through; a failed one is taken out so it can be asked again.
    private val requested = HashSet<TranslationRequest>()

    private var service: TranslationService

    init {
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        service = retrofit.create(TranslationService::class.java)

        // Requests posted on the bus go out one by one; distinct() drops a repeated message and
        // language pair for the life of this manager unless its request failed. A failed request
        // ends only itself, not the bus subscription.
        subscription.add(RxBus.default.bus.ofType(TranslationRequest::class.java)
            .observeOn(Schedulers.io())
            .distinct({ it }, { requested })
            .flatMap { request ->
                service.translation(request, auth).onErrorResumeNext(Function {
                    requested.remove(request)
                    Timber.e(it, "Failed to request for translation")
                    Observable.empty()
                })
            }
            .subscribe({
                Timber.d("Request for translation done: $it")
            }, {
                Timber.e(it, "Failed to request for translation")
            }))
    }

    override fun getUserLanguage(): String {

        // Android N replaced the single locale with a locale list; the first entry is the
        // preferred one.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }

        // Chinese needs a script variant: a TW country gives "zh-TW", and any other country,
        // including HK, gives "zh-CN".
        return if (locale.language == "zh") {
            if (locale.country == "TW") {
                "zh-TW"
            } else {
                "zh-CN"
            }
        } else {
            locale.language
        }
    }

    override fun requestForTranslation(messageId: String, language: String) {
        // Fire and forget; the result only reaches the log.
        RxBus.default.post(TranslationRequest(messageId, language))
    }
}
