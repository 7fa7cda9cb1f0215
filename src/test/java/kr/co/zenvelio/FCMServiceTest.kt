/*
 * Checks under Robolectric how FCMService reacts to a new push token and to push messages. JUnit
 * makes a fresh test object for each test, so each test has its own service and notification
 * shadow. Messages are built by hand, and the result is read back as the notification posted under
 * id 0.
 */
package kr.co.zenvelio

import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FCMServiceTest {
    private val service = Robolectric.setupService(FCMService::class.java)
    private val manager = shadowOf(service.getSystemService(NotificationManager::class.java))

    @Test
    fun newTokenIsLogged() {
        service.onNewToken("t1")
        // Only the last line under the tag counts, so earlier logs from the service don't matter.
        assertEquals("new Token: t1", ShadowLog.getLogsForTag("FCMService").last().msg)
    }

    @Test
    fun notificationMessageIsPosted() {
        service.onMessageReceived(RemoteMessage("sender", RemoteMessage.Notification("Draw", "Results are out")))
        val posted = manager.getNotification(0)
        assertEquals("zenvelio_ch01", posted.channelId)
        assertEquals("Draw", shadowOf(posted).contentTitle)
        assertEquals("Results are out", shadowOf(posted).contentText)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // The flags are compared as a whole, so any flag set besides CLEAR_TOP fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, tap.flags)
        assertEquals("Results are out", tap.getStringExtra("Notification"))
    }

    @Test
    fun messageWithoutNotificationPostsNothing() {
        service.onMessageReceived(RemoteMessage("sender", null))
        assertNull(manager.getNotification(0))
    }
}
