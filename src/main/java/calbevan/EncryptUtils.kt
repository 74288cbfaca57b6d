package calbevan

import java.security.MessageDigest

object EncryptUtils {
    /**
     * MD5 of the UTF-8 bytes as upper-case hex.
     */
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray())
            .joinToString("") { String.format("%02X", it) }
}
