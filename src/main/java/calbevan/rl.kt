package calbevan

/**
 * Typed marker interface with no members; EmptyObjectRegistry implements it.
 */
interface rl<T>
