package util.tags;

/**
 * Each implementation defines the matching rule for contains. DelimitedTagSet treats its argument
 * as a comma-separated list.
 */
public interface TagSet
{
    /**
     * Get a copy of this tag set.
     *
     * @return copy of this TagSet
     */
    TagSet copy();

    /**
     * Get the text representation of this tag set.
     *
     * @return the text representation of this tag set.
     */
    String text();

    /**
     * Return true if the specified tags match this tag set.
     *
     * @param tags the tags to check against this tag set
     * @return true if the specified tags match this tag set
     */
    boolean contains(String tags);

    /** {@inheritDoc} */
    @Override
    String toString();
}
