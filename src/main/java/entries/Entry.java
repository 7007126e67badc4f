package entries;

/**
 * One entry of an EntrySource.
 */
public class Entry {
}
