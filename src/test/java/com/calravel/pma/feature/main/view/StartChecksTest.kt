/*
 * Checks what MainActivity does at each start: the notification permission request and its retry,
 * the notifications-off prompt, the tutorial, the push-topic dialog, the passport notice and the
 * sign-out of expired or rejected logins. Each test sets settings or the SignInService account,
 * then calls start() again to see the next start's behaviour. AppTest resets the server and the
 * account before every test.
 */
package com.calravel.pma.feature.main.view

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import com.calravel.App
import com.calravel.AppTest
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Companion.NOTIFICATION_STATUS_NEVER_SHOWN
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Companion.NOTIFICATION_STATUS_RESOLVED_BY_USER
import java.time.LocalDate
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import stubs.SignInService

@RunWith(RobolectricTestRunner::class)
class StartChecksTest : AppTest() {

    private val tutorial get() = App.ctx().getString(com.calravel.R.string.tutorial)

    /**
     * Before answering with the single result, asserts that the last request asked for
     * POST_NOTIFICATIONS alone.
     */
    private fun answerPermission(activity: MainActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    /**
     * Starts a fresh activity and tells whether it asked for any permission.
     */
    private fun requestsPermission() = shadowOf(start()).lastRequestedPermission != null

    @Test
    fun `a granted notification permission resolves the prompt for good`() {
        answerPermission(start(), PERMISSION_GRANTED)
        assertEquals(NOTIFICATION_STATUS_RESOLVED_BY_USER, settings.notificationStatus.get())
        assertFalse(requestsPermission())
    }

    @Test
    fun `a denial brings the second and last prompt only after a month`() {
        answerPermission(start(), PERMISSION_DENIED)
        // A denial stores today's epoch day as the status, and another start on the same day does
        // not ask.
        assertEquals(LocalDate.now().toEpochDay(), settings.notificationStatus.get())
        assertFalse(requestsPermission())

        // Backdating the stored day to a month and a day ago makes the next start ask, and the
        // start after that no longer asks.
        settings.notificationStatus.set(LocalDate.now().minusMonths(1).minusDays(1).toEpochDay())
        assertTrue(requestsPermission())
        assertFalse(requestsPermission())
    }

    @Test
    fun `notifications off in the system prompt for their settings, and all on shows nothing`() {
        val app = App.ctx() as Application
        // The permission is granted up front, so only the system setting is off.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        start()
        val prompt = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Calravel Radio notifications", shadowOf(prompt).title)
        // The positive button is expected to open the app's notification settings, with the
        // package name as extra.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val settingsIntent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settingsIntent.action)
        assertEquals(app.packageName, settingsIntent.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        notifications.setNotificationsEnabled(true)
        settings.notificationStatus.set(NOTIFICATION_STATUS_NEVER_SHOWN)
        // With notifications on and the status back to never shown, only the tutorial may appear.
        // An enabled=true notification_status event must also be logged.
        assertEquals(emptyList<String>(), dialogsOf { start() }.filter { it != tutorial })
        assertTrue(ShadowLog.getLogsForTag("AnalyticsService").any { it.msg == "notification_status {enabled=true}" })
    }

    @Test
    fun `the tutorial shows on a first start, and again for an update not yet watched`() {
        val first = dialogsOf { start() }
        assertTrue(tutorial in first)
        // Dismissing the tutorial is expected to count as watched for the next start.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        idle()
        assertFalse(tutorial in dialogsOf { start() })

        // A different stored version string brings the tutorial back.
        settings.tutorialShownForAppVersion.set("6.3.12")
        assertTrue(tutorial in dialogsOf { start() })
    }

    @Test
    fun `a push topic change between two starts shows its dialog once`() {
        val changed = App.ctx().getString(com.calravel.R.string.push_topics_changed)
        assertFalse(changed in dialogsOf { start() })
        // Changing the stored topics between starts must bring the dialog on the next start only.
        settings.pushTopics.set("news")
        assertTrue(changed in dialogsOf { start() })
        assertFalse(changed in dialogsOf { start() })
    }

    @Test
    fun `a passport membership near its expiry is shown once a day, and none shows nothing`() {
        assertTrue(dialogsOf { start() }.none { "PBS Passport" in it })
        settings.passportCheckDay.set(-1L)
        // With an account whose passport expires in a day, one start shows exactly one notice and
        // a second start shows none.
        SignInService.account = SignInService.Account("ann", ZonedDateTime.now().plusDays(1))
        assertEquals(1, dialogsOf { start() }.count { "PBS Passport" in it })
        assertTrue(dialogsOf { start() }.none { "PBS Passport" in it })
    }

    @Test
    fun `an expired login is signed out, an unexpired one the service accepts stays`() {
        // The service knows ann and the expiry is a minute ahead, so the login stays. Moving the
        // expiry a millisecond into the past clears it to an empty string.
        SignInService.account = SignInService.Account("ann", null)
        settings.authenticatedLogin.set("ann")
        settings.authenticatedLoginExpiration.set(System.currentTimeMillis() + 60_000)
        start()
        assertEquals("ann", settings.authenticatedLogin.get())

        settings.authenticatedLoginExpiration.set(System.currentTimeMillis() - 1)
        start()
        assertEquals("", settings.authenticatedLogin.get())
    }

    @Test
    fun `the daily check signs out a login the service no longer accepts`() {
        // No account is set here, so acceptsLogin fails for bob and the unexpired login is still
        // cleared.
        settings.authenticatedLogin.set("bob")
        settings.authenticatedLoginExpiration.set(System.currentTimeMillis() + 60_000)
        start()
        assertEquals("", settings.authenticatedLogin.get())
    }
}
