/*
 * Shows the printers kept in the local PrinterDao, opens the detail screen to edit an existing
 * printer or add a new one, starts a test print when a device name is tapped, and deletes a
 * printer after confirmation. Lifecycle order matters: onCreate gets the repository and the cloud
 * API service, onCreateView finds the views, and onViewCreated wires the listeners, builds the
 * adapter, styles the header and loads the list. onResume reloads from the local store, so changes
 * made in the detail screen appear on return. A delete is sent to the server first, and the row is
 * removed locally only after the server succeeds.
 */
package com.norrevik.fabikds.fragment.printer;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CustomerSelectAdapter;
import app.database.PrinterDao;
import app.dialog.ConfirmDialog;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.CateActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.holder.UsbPrinterHolder;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PosClientApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.ToastUtil;

import java.util.ArrayList;

import printer.model.PrinterDevice;

import response.PrinterDeviceResponse;

public class PrinterManageFragment extends BaseFragment {
    private View headerLayout;
    private TextView headerTitle;
    private ImageView backButton;
    private ImageView addButton;
    private TextView printButton;
    private RecyclerView printerList;

    private CustomerSelectAdapter printerAdapter;
    /**
     * The adapter receives this list at construction, and loadPrinters and onDeleteSuccess change
     * it in place before notifying the adapter.
     */
    private ArrayList printers = new ArrayList<>();

    private PrinterDao printerRepository;
    private PosClientApi printerService;

    /**
     * Set to true when an existing printer is opened for editing and to false when the add button
     * opens an empty editor.
     */
    private boolean changed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_printer_manage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList must run before loadPrinters, because loadPrinters calls notifyDataSetChanged
        // on printerAdapter, which setupList creates.
        setupClickListeners();
        setupList();
        setupHeader();
        loadPrinters();
    }

    private void setupList() {
        printerList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        printerAdapter = new CustomerSelectAdapter(activity, printers, new UsbPrinterHolder.PrinterActionListener() {

            @Override
            public void onPrinterLongClick(PrinterDevice printerDevice) {
                // A long press never deletes directly; it only opens the confirmation dialog.
                confirmDelete(printerDevice);
            }

            @Override
            public void onPrinterClick(PrinterDevice printerDevice) {
                openEditPrinter(printerDevice);
                changed = true;
            }

            @Override
            public void onDeviceNameClick(PrinterDevice printerDevice) {
                // Tapping the device name sends this printer to SynService for a test print
                // instead of opening the editor.
                SynService.startPrinterTest(activity, printerDevice);
            }
        });
        printerList.setAdapter(printerAdapter);
        printerAdapter.notifyDataSetChanged();
    }

    private void setupHeader() {
        headerTitle.setText(getResources().getString(R.string.cau_hinh_mayin));
        // On the tablet layout the back button is hidden, and the header gets a colored bar, white
        // centered title and a different add icon.
        if (App.getInstance().isTabletLayout()) {
            backButton.setVisibility(View.GONE);
            headerLayout.setBackgroundColor(getResources().getColor(R.color.bg_home_bar));
            headerTitle.setTextColor(getResources().getColor(R.color.white));
            headerTitle.setGravity(Gravity.CENTER);
            addButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_add));
        }

    }

    private void setupClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        addButton.setOnClickListener(this::onAddClick);
        printButton.setOnClickListener(this::onPrintClick);
    }

    private void onBackClick(View view) {
        activity.onBackPressFinishHidenKey(view);
    }

    private void onAddClick(View view) {
        // Passing null to the detail screen is how a new printer is created, as opposed to editing
        // one.
        openEditPrinter(null);
        changed = false;
    }

    private void onPrintClick(View view) {
        CateActivity.startPrinter(activity);
    }

    private void loadPrinters() {
        // The list is cleared and refilled rather than replaced, so the adapter keeps holding the
        // same object; the result mirrors whatever the local store holds at that moment.
        printers.clear();
        ArrayList added = printerRepository.getAll();
        printers.addAll(added);
        printerAdapter.notifyDataSetChanged();
    }

    public static PrinterManageFragment newInstance() {
        PrinterManageFragment fragment = new PrinterManageFragment();
        return fragment;
    }

    private void confirmDelete(PrinterDevice printer) {
        new ConfirmDialog(activity) {

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getMessage() {
                return App.getInstance().getString2(R.string.delete_printer);
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onOkClicked() {
                // The delete request starts before the dialog closes; its result arrives later
                // through the ApiRequest callbacks.
                deletePrinter(printer);
                dismiss();
            }
        }.show();
    }

    private void deletePrinter(PrinterDevice printer) {
        // The progress indicator stays up until onDeleteSuccess or onDeleteError hides it.
        showProgress(activity);
        new ApiRequest().execute(
                printerService.deletePrinter(printer.getPrinterDeviceId()),
                response -> onDeleteSuccess(printer, response),
                error -> onDeleteError(error)
        );
    }

    private void onDeleteSuccess(PrinterDevice printer, PrinterDeviceResponse response) {
        // ArrayList.remove(Object) drops the first element equal to printer, then the same id is
        // removed from the local store, so a later loadPrinters will not bring it back.
        printers.remove(printer);
        printerRepository.deleteByDeviceId(printer.getPrinterDeviceId());
        printerAdapter.notifyDataSetChanged();
        hideProgress();
        ToastUtil.show(activity, App.getInstance().getString2(R.string.success));
    }

    private void onDeleteError(ApiException error) {
        hideProgress();
        // The message is the localized network error text, then ": ", then the exception message;
        // the list and the local store are left unchanged.
        String message = App.getInstance().getString2(R.string.error_network) + ": " + error.getMessage();
        ToastUtil.show(activity, message);
    }

    private void openEditPrinter(PrinterDevice printerDevice) {
        CateActivity.startDetail(activity, printerDevice);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up printers added or edited in the detail screen.
        loadPrinters();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onViewCreated, so the repository and the API
        // service are ready before the first loadPrinters call.
        printerRepository = PrinterDao.getInstance(activity);
        printerService = RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        backButton = view.findViewById(R.id.btn_icon1);
        headerTitle = view.findViewById(R.id.header_text);
        addButton = view.findViewById(R.id.add_item);
        headerLayout = view.findViewById(R.id.headerLayout);
        // The add button is forced visible, because the header layout is shared with other
        // screens.
        addButton.setVisibility(View.VISIBLE);
        printerList = view.findViewById(R.id.list_printer);
        printButton = view.findViewById(R.id.printing);
        return view;
    }
}
