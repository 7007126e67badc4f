/*
 * Lists the sale lines finished within a date range the user picks and shows their total quantity.
 * Nothing is loaded until a range is chosen: the day label opens DateRangeHelper's menu, and its
 * callback onDateSelected sets the label text and calls loadSales with the range bounds. loadSales
 * refills the list shared with SimpleSaleAdapter in place and recomputes the quantity label.
 * Tapping the network error text only hides it.
 */
package com.norrevik.fabikds.fragment.kdsmaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SimpleSaleAdapter;
import app.database.SaleDetailLog;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import app.dialog.DateRangeHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SaleDetailDoneFragment extends BaseFragment{
    private View rootView;
    private TextView errorNetworkText, pickDayText;
    private RecyclerView listView;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList saleList = new ArrayList();
    private SimpleSaleAdapter adapter;
    private ProgressBar loadingBar;
    private TextView quantityText;
    private String selectedDay = "";
    private SaleDetailLog dataManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_detail_done;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        dataManager = SaleDetailLog.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        errorNetworkText = rootView.findViewById(R.id.error_network);
        loadingBar = rootView.findViewById(R.id.loading);
        listView = rootView.findViewById(R.id.list_item);
        // The list is laid out as a single vertical column.
        listView.setLayoutManager(new LinearLayoutManager(activity));
        pickDayText = rootView.findViewById(R.id.pick_day);
        quantityText = rootView.findViewById(R.id.quantity);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupList() {
        adapter = new SimpleSaleAdapter(activity, saleList);
        listView.setAdapter(adapter);
        // The list starts empty; rows appear only after the first date range is picked.
        adapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        errorNetworkText.setOnClickListener(this::hideNetworkError);
        pickDayText.setOnClickListener(this::onPickDayClick);
    }

    private void hideNetworkError(View v) {
        errorNetworkText.setVisibility(View.GONE);
    }

    /**
     * Callback for DateRangeHelper. It receives the label text and the two range bounds, shows the
     * label, and loads that range.
     */
    private void onDateSelected(String date, Calendar start, Calendar end) {
        pickDayText.setText(date);
        loadSales(start, end);
    }

    private void onPickDayClick(View v) {
        // The menu is anchored to the day label, and the chosen range comes back through
        // onDateSelected.
        DateRangeHelper.showMenu(activity, pickDayText, this::onDateSelected);
    }

    /**
     * Reads the done items between the two picker bounds and refreshes the list and the quantity
     * label; an empty result shows a quantity of 0.
     */
    private void loadSales(Calendar start, Calendar end) {
        // Both bounds are converted to epoch milliseconds, which is the form getDoneBetween takes.
        long fromMillis = start.getTime().getTime();
        long toMillis   = end.getTime().getTime();

        ArrayList<OrderSaleDetail> rawData =
                dataManager.getDoneBetween(fromMillis, toMillis);

        saleList.clear();
        saleList.addAll(rawData);
        int totalQuantity = 0;
        // The total is summed over every returned line. For example, lines with quantities 2 and 3
        // give the quantity label followed by ": 5".
        for (Object item : saleList) {
            totalQuantity += ((OrderSaleDetail) item).getQuantity();
        }
        quantityText.setText(App.getInstance().getResources().getString(R.string.quantity) + ": " + totalQuantity);

        adapter.notifyDataSetChanged();
    }

    public static SaleDetailDoneFragment newInstance() {
        return new SaleDetailDoneFragment();
    }

}
