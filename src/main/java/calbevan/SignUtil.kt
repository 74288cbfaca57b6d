package calbevan

import java.security.MessageDigest

/**
 * Signs order requests: the lower-case hex MD5 of the signed text.
 */
object SignUtil {
    fun sign(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
