/*
 * Hosts the site in a WebView behind a toolbar and a navigation drawer, and ties the page's login
 * state to the app. onCreate wires up the drawer and the WebView, then asks Firebase for the
 * instance token and saves it in the "zenvelio" preferences. Later the page calls the JavaScript
 * bridge named "zenvelio", which reads that token back and sends it to the server with the user
 * id. Drawer items load fixed URLs into the same WebView. initializeNavigationView must run before
 * initializeWebView, because the bridge captures menu items found through navView.
 */
package kr.co.zenvelio

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.zenvelio.webview.ZenveLioChromeClient
import kr.co.zenvelio.webview.ZenveLioWebViewClient
import kr.co.zenvelio.webview.JavaScriptCallback

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "zenvelio"

        /**
         * Drawer destinations, all on the same host, which the drawer listener maps to menu item
         * IDs.
         */
        private const val DEFAULT_URL = "https://www.sample-site.example"
        private const val RESULT_URL = "https://www.sample-site.example/lottery"
        private const val LOGIN_URL = "https://www.sample-site.example/bbs/login.php"
        private const val MYPAGE1_URL = "https://www.sample-site.example/lottery/result1.php"
        private const val MYPAGE2_URL = "https://www.sample-site.example/lottery/result2.php"
        private const val MYPAGE3_URL = "https://www.sample-site.example/lottery/result3.php"
        private const val BBS_FREE_URL = "https://www.sample-site.example/bbs/board.php?bo_table=free"
        private const val BBS_SHARE_URL = "https://www.sample-site.example/bbs/board.php?bo_table=win"
        private const val ABOUT_URL = "https://www.sample-site.example/lottery/intro.php"
        private const val LOGOUT_URL = "https://www.sample-site.example/bbs/logout.php"

        /**
         * The leading space keeps this suffix separate from the default user agent it is appended
         * to.
         */
        private const val USERAGENT_APP = " MOBILE_APP"
    }

    private var mWebView: WebView? = null
    private var navView: NavigationView? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * Set in onCreate before anything else uses it, and holds the Firebase token under the key
     * "token".
     */
    internal var prefs: SharedPreferences? = null

    /**
     * Main-dispatcher scope that the JavaScript bridge uses to change menu items on the UI thread,
     * since bridge calls arrive on a WebView thread.
     */
    internal var scope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // A transparent title hides the app name while keeping the toolbar and its buttons.
        toolbar.setTitleTextColor(Color.TRANSPARENT)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The home button shows the menu icon, and onOptionsItemSelected opens the drawer when it
        // is tapped.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.menu)
        drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        prefs = getSharedPreferences("zenvelio", Context.MODE_PRIVATE)
        initializeNavigationView()
        initializeWebView()

        // The token fetch is asynchronous. Until it completes, the bridge reads the fallback
        // "null" from prefs.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }

                val token = task.result?.token
                // The token is stored under "token", which is where the login bridge reads it.
                prefs!!.edit().putString("token", token).apply()

                Log.d(TAG, "token : $token")
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            drawerLayout?.openDrawer(navView!!)
        }
        // Every item, home included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }

    private fun initializeNavigationView() {
        navView = findViewById(R.id.nav_view)
        navView?.setNavigationItemSelectedListener { menuItem ->
            val url = when (menuItem.itemId) {
                R.id.nav_zenvelio -> DEFAULT_URL
                R.id.nav_lotto_result -> RESULT_URL
                R.id.nav_login -> LOGIN_URL
                R.id.nav_mypage1 -> MYPAGE1_URL
                R.id.nav_mypage2 -> MYPAGE2_URL
                R.id.nav_mypage3 -> MYPAGE3_URL
                R.id.nav_bbs_share -> BBS_SHARE_URL
                R.id.nav_bbs_normal -> BBS_FREE_URL
                R.id.nav_about -> ABOUT_URL
                R.id.nav_logout -> LOGOUT_URL
                else -> ""
            }
            mWebView?.loadUrl(url)
            drawerLayout?.closeDrawer(navView!!)
            true
        }
    }

    private fun initializeWebView() {
        // These items are looked up once and captured by the bridge. If navView is not set yet,
        // all three are null and the bridge's visibility toggles do nothing.
        val mypage = navView?.menu?.findItem(R.id.nav_mypage)
        val login = navView?.menu?.findItem(R.id.nav_login)
        val logout = navView?.menu?.findItem(R.id.nav_logout)

        mWebView = findViewById(R.id.webview)
        val settings = mWebView?.settings

        settings?.run {
            // The += operator reads the current user agent and appends the suffix, so the default
            // string is kept.
            userAgentString += USERAGENT_APP
            javaScriptEnabled = true
            useWideViewPort = true
            // LOAD_NO_CACHE sends every load to the network and ignores cached copies.
            cacheMode = WebSettings.LOAD_NO_CACHE
            databaseEnabled = true
            domStorageEnabled = true
        }
        mWebView?.webViewClient = ZenveLioWebViewClient(this)
        mWebView?.webChromeClient = ZenveLioChromeClient()
        // Called by the page on login state changes: toggles menu items and registers the push token
        mWebView?.addJavascriptInterface(object : JavaScriptCallback {
            @Throws(IOException::class)
            @JavascriptInterface
            override fun login(state: String, id: String): String {
                // Menu changes are posted to the main thread. The request below runs on the
                // bridge's calling thread without waiting for them.
                scope.launch {
                    // Only the exact string "true" counts as logged in; any other value shows the
                    // logged-out menu.
                    if (state == "true") {
                        mypage?.isVisible = true
                        login?.isVisible = false
                        logout?.isVisible = true
                    } else {
                        mypage?.isVisible = false
                        login?.isVisible = true
                        logout?.isVisible = false
                    }
                }
                // If no token has been stored yet, the literal string "null" is used and sent as
                // the token.
                val token = prefs!!.getString("token", "null")
                // Both values are URL-encoded as UTF-8 query parameters, so an id of "a b" is sent
                // as "a+b".
                val url = URL("https://www.sample-site.example/send_fcm_token.php?id=" + URLEncoder.encode(id, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8"))
                val con = url.openConnection() as HttpURLConnection
                con.requestMethod = "GET"
                // Reading responseCode sends the request and blocks until the reply arrives. An
                // I/O failure here is thrown to the caller, as @Throws declares.
                println("\nSent 'GET' request to URL : $url; Response Code : ${con.responseCode}")
                con.disconnect()

                // The page always receives an empty string, whatever the server answered.
                return ""
            }
        }, "zenvelio")
        // The home page is loaded first, after the settings, clients and bridge are in place.
        mWebView?.loadUrl(DEFAULT_URL)
    }
}
