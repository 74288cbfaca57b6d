/*
 * Holds a version number, a domain and a public key, read from JSON with the key under pub_key.
 */
package com.velnelia.cgnetwork.core.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class KSSLKeyData {
    var version = 0
    var domain = ""

    @SerializedName("pub_key")
    var pubKey = ""
}
