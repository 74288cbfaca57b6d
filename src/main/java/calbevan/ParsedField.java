package calbevan;

/**
 * A value read from a binary file; subclasses parse it in their constructor.
 */
public class ParsedField {
	protected int value;
}
