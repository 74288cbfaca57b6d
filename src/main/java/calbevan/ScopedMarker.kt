/*
 * Declares a marker interface that only extends BaseMarker and adds no members.
 */
package calbevan

interface ScopedMarker : BaseMarker
