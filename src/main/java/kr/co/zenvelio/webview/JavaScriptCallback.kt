/*
 * Bridge the web page calls on login, passing state and id as text.
 */
package kr.co.zenvelio.webview

interface JavaScriptCallback {
    fun login(state: String, id: String): String
}
