/*
 * Holds two constant int identifiers named as pooling-container view tag keys; the private
 * constructor blocks instances.
 */
package collections;

public final class ViewTags {
    public static final int is_pooling_container_tag = 2131427793;
    public static final int pooling_container_listener_holder_tag = 2131428005;

    private ViewTags() {
    }
}
