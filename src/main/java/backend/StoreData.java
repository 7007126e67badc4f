package backend;

/**
 * Backing data of a Store.
 */
public class StoreData {
}
