package com.calravel

import android.os.Looper
import java.io.File
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.SignInService
import stubs.StationServer

/** Runs each test against the stubs/ station server on its sample data. */
abstract class StationServerTest {

    protected lateinit var server: StationServer

    @Before
    fun startServer() {
        server = StationServer(File("stubs/stations.json"))
        App.getSettings().stationServerUrl.set(server.url)
        SignInService.account = null
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [done], for work that comes back from other threads. */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }
}
