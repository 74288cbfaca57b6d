package calbevan

/**
 * Build flags of this flavour (TapTap channel, non-CG game).
 */
object BuildConfig {
    const val IS_CG_GAME = false
    const val IS_FULL_SCREEN = true
    const val NEED_ANTIADDICTION = true
    const val FIND_USER_ON_DISK = false
    const val NEED_SCREEN = true
    const val NEED_WELCOME_TIPS = true
}
