package com.lanvilia.alone

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper

/**
 * Each instance waits 2000 ms, starts a new instance and finishes itself, so this keeps restarting
 * for as long as the app runs.
 */
class TestActivity : AppCompatActivity() {
    private val TAG = "TestActivity"
    private fun restartActivity() {
        startActivity(Intent(this, TestActivity::class.java))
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
