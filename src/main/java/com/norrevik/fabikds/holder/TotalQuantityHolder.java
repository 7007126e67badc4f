/*
 * Shows a total quantity as one row in a RecyclerView. create inflates the row layout and wraps it
 * in a holder. The holder's constructor finds the note TextView at once, so bind can always write
 * into it; bind takes the count as an Object and sets the label.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;

public class TotalQuantityHolder extends RecyclerBaseHolder {

    private TextView noteView;

    private void bindViews(View view){
        noteView = (TextView) view.findViewById(R.id.note);
    }

    private static int getLayoutId() {
        return R.layout.adapter_title_detail;
    }

    public static TotalQuantityHolder create(Context mContext, LayoutInflater layoutInflater) {

        // Inflating with a null parent drops the layout root's own layout params, so the next line
        // sets wrap-content RecyclerView params by hand.
        View mView = layoutInflater.inflate(getLayoutId(), null);
        mView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        TotalQuantityHolder holder = new TotalQuantityHolder(mContext, mView);
        return holder;
    }

    public TotalQuantityHolder(Context mContext, final View itemView) {
        super(mContext, itemView);

        bindViews(getItemView());
    }

    private void showTotalQuantity(final int totalQuantity){
        String note = "Tổng số lượng "+totalQuantity + ":";
        noteView.setText(note);
    }

    public void bind(Object obj) {
        // The cast unboxes an Integer: a null throws NullPointerException and any other type
        // throws ClassCastException. For 12 the note shows the fixed label followed by "12:".
        int totalQuantity = (int) obj;
        showTotalQuantity(totalQuantity);
    }


}
