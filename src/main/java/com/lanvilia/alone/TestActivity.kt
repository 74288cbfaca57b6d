package com.lanvilia.alone

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

/**
 * Shown while the game reloads under a new language: after 2000 ms it starts the game screen again
 * and finishes itself.
 */
class TestActivity : AppCompatActivity() {
    private val TAG = "TestActivity"
    private fun restartActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        ThreadSwitchHelper.getInstance().doOnUiThread({
            restartActivity()
        }, 2000L)
    }
}
