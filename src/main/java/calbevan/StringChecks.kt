package calbevan

object StringChecks {
    /**
     * False for null, empty and blank strings.
     */
    fun hasContent(s: String?): Boolean = !s.isNullOrBlank()
}
