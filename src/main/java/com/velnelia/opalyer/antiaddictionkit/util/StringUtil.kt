/*
 * A single-regex password format check.
 */
package com.velnelia.opalyer.antiaddictionkit.util

object StringUtil {

    /**
     * 4-16位密码，首位必须为字母或数字
     */
    fun checkPassword(password: String): Boolean {
        // One letter or digit, then 3 to 15 more characters: "ab12" passes, "_ab12" fails.
        return Regex("^[A-Za-z0-9].{3,15}$").matches(password)
    }
}
