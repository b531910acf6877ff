/*
 * Shared by the tests: a fresh database from the shipped seed, a user signed in through the app's
 * own UserManager, and waiting for work that the app hands to other threads and the main looper.
 */
package com.sytalia.ryze

import android.os.Looper
import android.support.v4.content.FileProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.sytalia.ryze.data.User
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.io.FileReader
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.Executors

val app: RyzeApplication
    get() = RuntimeEnvironment.getApplication() as RyzeApplication

/** Replaces the whole in-memory database with stubs/database.json and signs nobody in. */
fun seedDatabase() {
    FileReader("stubs/database.json").use { FirebaseDatabase.getInstance().load(it) }
    // FileProvider keeps the files folder of the first test that used it; each test has its own
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    FirebaseAuth.getInstance().signOut()
    // the app's UserManager hears of the sign-out on the main looper
    waitUntil { app.userManager.currentUser == User.nullObject }
}

/** Runs the main looper and waits for background work until [condition] holds. */
fun waitUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met within $timeoutMillis ms")
        Thread.sleep(10)
    }
}

/** Runs [block] and returns the errors that no subscriber handled, which would crash the app. */
fun unhandledRxErrors(block: () -> Unit): List<Throwable> {
    val unhandled = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { unhandled += it }
    try {
        block()
    } finally {
        RxJavaPlugins.reset()
    }
    return unhandled
}

/** Signs in through the Facebook path of UserManager and returns the saved user. */
fun signIn(token: String = "token-alice", name: String? = null): User {
    var user: User? = null
    app.userManager.linkWithFacebook(token).subscribe { user = it }
    waitUntil { user != null }
    if (name != null) {
        app.userManager.save(user!!.copy(name = name)).subscribe { user = it }
        waitUntil { user!!.name == name }
    }
    return user!!
}

/** Skips the permission screen and the tutorial, as a later launch would. */
fun skipFirstLaunchScreens() {
    app.appSettings.locationPermissionRequestedAt = 1L
    app.appSettings.hasShownTutorial = true
}

/** Runs [block] while every request for the host og.example is answered with [page]. */
fun <T> servingPage(page: String, block: () -> T): T = servingPages({ page.toByteArray() }, block)

/**
 * Runs [block] while a server on localhost answers each request for the host og.example with what
 * [bodyOf] gives for its path, each request on its own thread; the app reaches it as that host's
 * HTTP proxy.
 */
fun <T> servingPages(bodyOf: (path: String) -> ByteArray, block: () -> T): T {
    val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    server.executor = Executors.newCachedThreadPool()
    server.createContext("/") { exchange ->
        val body = bodyOf(exchange.requestURI.path)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    val defaultSelector = ProxySelector.getDefault()
    ProxySelector.setDefault(object : ProxySelector() {
        override fun select(uri: URI) = if (uri.host == "og.example")
            listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("localhost", server.address.port)))
        else defaultSelector.select(uri)
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
    })
    try {
        return block()
    } finally {
        ProxySelector.setDefault(defaultSelector)
        server.stop(0)
    }
}
