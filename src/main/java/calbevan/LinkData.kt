package calbevan

/**
 * A link shown in the agreement text: its text, the page it opens and the colour it is drawn in.
 */
data class LinkData(val text: String?, val url: String?, val color: Int)
