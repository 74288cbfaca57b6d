/*
 * Resolves string resources through the application set in ContextSource, so callers need no
 * context of their own.
 */
package calbevan

import androidx.annotation.StringRes

object StringResources {
    fun getString(@StringRes id: Int): String = ContextSource.getApplication().getString(id)
}
