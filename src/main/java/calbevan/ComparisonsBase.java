package calbevan;

/**
 * Base of ComparableUtils; it holds nothing of its own.
 */
public class ComparisonsBase {
}
