/*
 * A WebChromeClient that overrides nothing and so keeps every default behavior.
 */
package kr.co.zenvelio.webview

import android.webkit.WebChromeClient

class ZenveLioChromeClient : WebChromeClient()
