/*
 * Wraps one fixed, non-null tag string and matches it against comma-separated input. Equality,
 * hash code and text all derive from that string, so a copy equals its original.
 */
package util.tags;

import java.util.regex.Pattern;

public class DelimitedTagSet implements TagSet
{
    private final static Pattern SPACE_PATTERN = Pattern.compile(" ");
    private final static Pattern COMMA_PATTERN = Pattern.compile(",");

    private final String value;

    /**
     * Rejecting null lets the later value.equals calls never throw.
     */
    public DelimitedTagSet(String data) {
        if (data == null) {
            throw new IllegalArgumentException();
        }
        this.value = data;
    }

    public TagSet copy() {
        return new DelimitedTagSet(text());
    }

    public String text() {
        return value;
    }

    // An empty value matches everything; otherwise the value must equal one of the comma-separated tags.
    public boolean contains(String tags) {
        if ("".equals(value)) return true;
        // Only space characters are stripped from the input, so a value of hot matches cold, hot
        // once the second tag loses its leading space.
        String s = SPACE_PATTERN.matcher(tags).replaceAll("");
        String[] ts = COMMA_PATTERN.split(s);
        for (String t : ts) {
            if (value.equals(t)) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DelimitedTagSet ds = (DelimitedTagSet) obj;
        return value.equals(ds.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return text();
    }
}
