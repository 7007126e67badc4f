/*
 * Shows the queue of pending print jobs and lets the user delete one job or all of them.
 * onViewCreated binds the buttons, asks SynService to start sending printer updates, registers a
 * local receiver for "DATACOMMANDPRINTER" and creates the adapter. Each broadcast carries a
 * serialized list under "KEY_DATA" that replaces the shown jobs. Deletions go to SynService, and
 * the list itself changes only when a broadcast arrives. The receiver is unregistered in
 * onDestroyView.
 */
package com.norrevik.fabikds.fragment.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CustomerAdapter;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppLogger;

import java.util.ArrayList;

import printer.model.PrintJob;

public class PrintingManageFragment extends BaseFragment {

    public static String TAG = "CommandPrinterManagerFragment";
    private TextView headerText;
    private TextView addItemButton;
    private ImageView backButton;
    private CommandReceiver receiver;

    private CustomerAdapter adapter;
    private RecyclerView commandList;
    /**
     * The adapter is given this same list, so it is always updated in place and never replaced.
     */
    private ArrayList commands = new ArrayList<PrintJob>();

    public static PrintingManageFragment newInstance() {
        return new PrintingManageFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_printing_manage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindClickListeners();
        // The service is started before the receiver is registered; LocalBroadcastManager delivers
        // on the main thread after this method returns, so the adapter exists by the first update.
        SynService.startNotifyPrinter(activity);
        setLabels();
        registerReceiver();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new CustomerAdapter(activity, commands, job -> sendCommand(job));
        commandList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        addItemButton.setOnClickListener(v -> onDeleteAllClicked(v));
    }

    private void setLabels() {
        headerText.setText(App.getInstance().getString2(R.string.cac_lenh_dang_in));
        addItemButton.setText(App.getInstance().getString2(R.string.delete_all));
    }

    private void registerReceiver() {
        receiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DATACOMMANDPRINTER");
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, intentFilter);
    }

    /**
     * Asks the service to drop the job with this creation time; the row goes away only when the
     * service broadcasts the new list.
     */
    private void sendCommand(PrintJob job) {
        SynService.removePrinterCommand(activity, job.getCreatedTime());
    }

    private void onBackClicked(View v) {
        activity.onBackPressFinishHidenKey(v);
    }

    private void onDeleteAllClicked(View v) {
        SynService.removeAllPrinterData(activity);
    }

    /**
     * An empty list clears the view; a null list throws inside size(), and the receiver catches
     * and logs that.
     */
    private void updateCommands(ArrayList list) {
        commands.clear();
        if (list.size() > 0) {
            this.commands.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment inflates getLayoutId(), the print queue layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        backButton = view.findViewById(R.id.btn_icon1);
        headerText = view.findViewById(R.id.header_text);
        addItemButton = view.findViewById(R.id.add_item);
        addItemButton.setVisibility(View.VISIBLE);
        commandList = view.findViewById(R.id.list_printing);
        commandList.setLayoutManager(new LinearLayoutManager(activity));
        return view;
    }

    /**
     * Any exception on unregistering is ignored, for example when no receiver was registered.
     */
    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(receiver);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Casts the "KEY_DATA" extra to a list; a wrong type or any failure is logged and leaves the
     * shown jobs unchanged.
     */
    private class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ArrayList list = (ArrayList) intent.getSerializableExtra("KEY_DATA");
                updateCommands(list);
            } catch (Exception e) {
                AppLogger.logVerbose(TAG, "Error" + e.getMessage());
            }
        }
    }
}
