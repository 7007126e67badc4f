package lazy.source;

/**
 * A named source of a value.
 */
public interface PropertySource {
}
