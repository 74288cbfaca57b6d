/*
 * Declares a final class with no fields or methods.
 */
package calbevan;

public final class PlaceholderJade {
}
