/*
 * A WebViewClient that holds an Activity and overrides no callbacks.
 */
package kr.co.zenvelio.webview

import android.app.Activity
import android.webkit.WebViewClient

class ZenveLioWebViewClient(val activity: Activity) : WebViewClient()
