/*
 * Declares a class that implements rl for Any and adds no members of its own.
 */
package calbevan

class EmptyObjectRegistry : rl<Any>
