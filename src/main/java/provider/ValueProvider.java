package provider;

/**
 * Something that can produce a value.
 */
public interface ValueProvider {
}
