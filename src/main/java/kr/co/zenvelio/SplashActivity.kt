/*
 * Forwards straight to MainActivity and finishes itself, so pressing Back never returns to the
 * splash screen.
 */
package kr.co.zenvelio

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
