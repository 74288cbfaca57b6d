package calbevan

/**
 * Root marker interface; ActionListener and ScopedMarker extend it.
 */
interface BaseMarker
