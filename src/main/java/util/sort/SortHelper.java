package util.sort;

/**
 * Base of the sorting utility classes.
 */
public abstract class SortHelper {
}
