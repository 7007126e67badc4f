/*
 * index is the row's place in the list; position is a value stored on that row's item, and the two
 * need not be equal.
 */
package x2;

/**
 * Callback of OverflowMenuPopup: the chosen row's list index and the position value stored on its
 * item.
 */
public interface ItemClickListener {
    void onItemChosen(int index, int position);
}
