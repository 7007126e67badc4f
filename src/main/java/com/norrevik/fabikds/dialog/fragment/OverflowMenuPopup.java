/*
 * Shows a menu list in a popup window pinned to the right edge of the screen at the height of an
 * anchor view. create inflates the layout, builds the window and stores the context, anchor, items
 * and listener. show must follow, because it fills the list from those fields and displays the
 * window.
 */
package com.norrevik.fabikds.dialog.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.ListItemData;

import java.util.ArrayList;

import x2.ItemClickListener;
import app.adapter.MenuAdapter;

public class OverflowMenuPopup extends PopupWindow {

    private Context context;
    private ItemClickListener itemListener;
    private View contentView, anchorView;
    private ListView listView;
    private ArrayList items;
    private MenuAdapter adapter = null;
    private Drawable background;

    public OverflowMenuPopup() {
    }

    /**
     * Works on the content view given to the constructor, so it needs an instance built by create;
     * each call builds a fresh MenuAdapter over the same items list.
     */
    private View initContentView(LayoutInflater inflater) {
        View view;
        view = getContentView();
        adapter = new MenuAdapter(context);
        adapter.setItems(items);
        listView = view.findViewById(R.id.menu_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // Entries must be ListItemData or this cast throws. The listener gets the row
                // index and then the entry's own position value, so a caller can act on the value
                // it set on the item rather than on list order.
                ListItemData mappedItem = (ListItemData) parent.getItemAtPosition(position);
                if (itemListener != null) {
                    itemListener.onItemChosen(position, mappedItem.getPosition());
                }
            }
        });
        return view;
    }

    public static OverflowMenuPopup create(Context context, View anchor, ItemClickListener listener, ArrayList items) {
        View view = (LayoutInflater.from(context)).inflate(
                R.layout.popup_overflow_menu, null);
        OverflowMenuPopup overflowMenuPopup = new OverflowMenuPopup(view);
        overflowMenuPopup.context = context;
        overflowMenuPopup.anchorView = anchor;
        overflowMenuPopup.items = items;
        overflowMenuPopup.itemListener = listener;
        return overflowMenuPopup;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.contentView = initContentView(inflater);
        this.setContentView(contentView);

        this.setAnimationStyle(R.style.AnimationOverFlow);

        // Display waits 100 ms on the anchor's message queue, and the anchor's screen position is
        // read only when the runnable runs.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);
                // RIGHT|TOP with x 0 puts the popup flush with the right edge; an anchor whose top
                // sits 240 px down gives a popup starting 240 px down.
                showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 0, location[1]);
            }
        }, 100L);
    }

    public OverflowMenuPopup(View contentView) {
        super(contentView);
    }

    @Override
    public void dismiss() {
        background = null;
        super.dismiss();
    }
}
