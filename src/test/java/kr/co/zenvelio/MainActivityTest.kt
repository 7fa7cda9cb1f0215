/*
 * Drives a fresh MainActivity for each test under Robolectric, covering the home page and WebView
 * settings, opening the drawer and routing its items, saving the push token, and the page's login
 * callback. The token post from that callback goes to a local TokenEndpoint.
 */
package kr.co.zenvelio

import android.content.Context
import android.os.Looper
import android.webkit.WebView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import java.net.URL
import java.net.URLStreamHandler
import java.time.Duration
import kr.co.zenvelio.webview.JavaScriptCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import site.TokenEndpoint

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.setupActivity(MainActivity::class.java)
    private val webView = activity.findViewById<WebView>(R.id.webview)
    private val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
    private val nav = activity.findViewById<NavigationView>(R.id.nav_view)

    // Robolectric draws nothing: step the drawer's slide as drawing would
    private fun settleDrawer() = repeat(2) {
        // Each round lets a second of main-looper time pass and then calls computeScroll so the
        // drawer moves; two rounds are taken as enough to finish the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
    }

    private fun openDrawer() {
        // android.R.id.home is the id a toolbar's home button reports, so this opens the drawer as
        // a tap would.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        settleDrawer()
    }

    @Test
    fun mainScreenLoadsHome() {
        assertEquals("https://www.sample-site.example", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(" MOBILE_APP"))
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun homeButtonOpensDrawer() {
        openDrawer()
        assertTrue(drawer.isDrawerOpen(nav))
    }

    @Test
    fun drawerItemsLoadTheirPagesAndClose() {
        for ((id, page) in listOf(R.id.nav_about to "/lottery/intro.php", R.id.nav_mypage2 to "/lottery/result2.php")) {
            openDrawer()
            nav.menu.performIdentifierAction(id, 0)
            settleDrawer()
            assertEquals("https://www.sample-site.example$page", shadowOf(webView).lastLoadedUrl)
            // Each choice must close the drawer, which is why every round opens it first.
            assertFalse(drawer.isDrawerOpen(nav))
        }
    }

    @Test
    fun savesPushTokenAtStart() {
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token,
            activity.getSharedPreferences("zenvelio", Context.MODE_PRIVATE).getString("token", null))
    }

    @Test
    fun loginTogglesMenuAndSendsToken() {
        val site = TokenEndpoint()
        // The JVM accepts this factory only once. After that, every https URL opens as plain http
        // on the local server with the same path and query, and returning null leaves other
        // protocols on their defaults.
        URL.setURLStreamHandlerFactory { if (it == "https") object : URLStreamHandler() {
            override fun openConnection(u: URL) = URL("http", "127.0.0.1", site.server.address.port, u.file).openConnection()
        } else null }
        activity.prefs!!.edit().putString("token", "fcm:token-1").commit()
        val page = shadowOf(webView).getJavascriptInterface("zenvelio") as JavaScriptCallback
        for (loggedIn in listOf(true, false)) {
            page.login("$loggedIn", "a b&c")
            // Draining the main looper runs whatever login posted there before the menus are read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(loggedIn, nav.menu.findItem(R.id.nav_mypage).isVisible)
            assertEquals(loggedIn, nav.menu.findItem(R.id.nav_logout).isVisible)
            assertEquals(!loggedIn, nav.menu.findItem(R.id.nav_login).isVisible)
        }
        // Form encoding turns a space into +, & into %26 and : into %3A, so the id "a b&c" becomes
        // a+b%26c.
        val sent = "id=a+b%26c&token=fcm%3Atoken-1"
        // Logging in and logging out both post the token, so two equal queries are expected.
        assertEquals(listOf(sent, sent), site.queries)
        site.server.stop(0)
    }
}
