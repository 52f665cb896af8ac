package com.calravel

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.calravel.pma.feature.main.view.MainActivity
import java.io.File
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.SignInService
import stubs.StationServer

/** Runs each test against the stubs/ station server on its sample data. */
abstract class AppTest {

    protected lateinit var server: StationServer
    protected val settings get() = App.getSettings()

    @Before
    fun startServer() {
        server = StationServer(File("stubs/stations.json"))
        settings.stationServerUrl.set(server.url)
        SignInService.account = null
    }

    @After
    fun stopServer() = server.stop()

    /** Starts the launcher as the system would, and lets what its start posts run. */
    protected fun start(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /** The messages of the dialogs that [block] shows. */
    protected fun dialogsOf(block: () -> Unit): List<String> {
        val before = ShadowDialog.getShownDialogs().size
        block()
        return ShadowDialog.getShownDialogs().drop(before).map { shadowOf(it as AlertDialog).message.toString() }
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], for work that comes back from other threads. */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 3000
        while (true) {
            idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }
}
