package entries;

/**
 * A source of entries.
 */
public interface EntrySource {
}
