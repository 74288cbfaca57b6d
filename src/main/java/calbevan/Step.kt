/*
 * Declares a step whose current() yields an Element and whose next() returns another Step.
 */
package calbevan

interface Step {
    fun current(): Element
    fun next(): Step
}
