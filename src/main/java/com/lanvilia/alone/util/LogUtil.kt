/*
 * Static wrappers that pass a tag and a message to Android's debug and error log levels.
 */
package com.lanvilia.alone.util

import android.util.Log

class LogUtil {
    companion object {
        fun debug(tag: String, content: String) {
            Log.d(tag, content)
        }

        fun error(tag: String, content: String) {
            Log.e(tag, content)
        }
    }
}
