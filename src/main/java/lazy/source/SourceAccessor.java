package lazy.source;

/**
 * Accessor view of a PropertySource.
 */
public interface SourceAccessor {
}
