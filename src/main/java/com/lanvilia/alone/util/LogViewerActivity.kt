/*
 * Shows the text from the launching intent's "log_summary" extra in a bound text view; when the
 * extra is absent or empty, the layout's own text stays.
 */
package com.lanvilia.alone.util

import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import com.lanvilia.alone.databinding.ActivityLogViewerBinding

class LogViewerActivity : AppCompatActivity() {

    private val binding: ActivityLogViewerBinding by lazy {
        ActivityLogViewerBinding.inflate(LayoutInflater.from(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val summary = intent.getStringExtra("log_summary")
        if (!summary.isNullOrEmpty()) {
            binding.textLog.text = summary
        }
    }
}
