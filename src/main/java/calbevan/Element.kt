package calbevan

/**
 * What a Step exposes through current().
 */
interface Element
