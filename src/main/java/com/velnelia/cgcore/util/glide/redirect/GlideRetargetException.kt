/*
 * Exception that carries an optional redirected URL, returned unchanged by its getter.
 */
package com.velnelia.cgcore.util.glide.redirect

class GlideRetargetException(
    private var redirectedUrl: String? = null
) : Exception() {

    fun getRedirectedUrlUrl(): String? = redirectedUrl
}
