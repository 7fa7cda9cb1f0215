/*
 * Follows the real launch: SplashActivity must start MainActivity and finish, and the intent it
 * started is reused to build MainActivity. Nothing about MainActivity is asserted; its loaded URL,
 * user agent and visible drawer titles are only printed.
 */
package kr.co.zenvelio

import android.webkit.WebView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Also the start: prints what MainActivity shows.
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun splashStartsMainAndFinishes() {
        val splash = Robolectric.setupActivity(SplashActivity::class.java)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertTrue(splash.isFinishing)
        // Reusing the splash's intent gives MainActivity whatever extras the splash set.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = main.findViewById<WebView>(R.id.webview)
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        println("Loaded: ${shadowOf(webView).lastLoadedUrl}\nUser agent: ${webView.settings.userAgentString}")
        // Hidden items are dropped, so only the entries a user could tap are printed.
        println("Drawer: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.title })
    }
}
