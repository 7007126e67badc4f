/*
 * Builds a form for adding or editing one printer: the user picks a USB device from a scanned list
 * or enters an IP and port, chooses an order or label printer, and sets sheet count, label size,
 * gap, rotation and delays. onCreate scans USB devices and creates the API client, onCreateView
 * binds the widgets, then onViewCreated fills the form and only afterwards attaches listeners. The
 * listeners keep the mutable fields (printType, connectionType, labelSize, labelWidth/Height,
 * rotation, selectedUsbDevice) in step with what is shown. On save the form is validated and
 * copied into the PrinterDevice and its LabelInfo, then sent to the server. Only after a
 * successful reply is the printer written to the local store and the screen closed.
 */
package com.norrevik.fabikds.fragment.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.UsbDeviceAdapter;
import app.database.PrinterDao;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.BaseFragment;
import com.norrevik.fabikds.restful.ApiException;
import com.norrevik.fabikds.restful.ApiRequest;
import com.norrevik.fabikds.restful.PosClientApi;
import com.norrevik.fabikds.restful.RetrofitClient;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ToastUtil;
import com.melritor.driver.BasePrinterDriver;

import java.util.ArrayList;

import printer.model.LabelInfo;
import printer.model.PrinterDevice;

import response.PrinterDeviceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPrinterFragment extends BaseFragment {

    protected static final String TAG = "com.norrevik.fabikds.fragment.printer.p";

    private TextView headerText;
    private ImageView backButton;
    private TextView addButton;
    private EditText ipEdit;
    private EditText portEdit;
    private RadioButton usbRadio;
    private RadioButton wifiRadio;
    private RadioButton label4x3Radio;
    private RadioButton label5x3Radio;
    private TextView searchText;
    private RecyclerView printerList;
    private View wifiLayout;
    private TextView printOrderView;
    private EditText sheetNumberEdit;
    private LinearLayout sizeLabelLayout;
    private LinearLayout sheetLayout;
    private EditText rowEdit;
    private EditText delayEdit;
    private View rootView;
    private PrinterDao printerManager;
    private PrinterDevice printer;
    private UsbDeviceAdapter usbAdapter;
    private UsbManager usbManager;
    private PosClientApi printerApi;
    private View printerTypeLine;
    /**
     * Holds the USB devices found by the last scan; loadUsbDevices clears and refills this same
     * list object, which is also handed to each UsbDeviceAdapter.
     */
    private ArrayList usbDevices = new ArrayList();
    /**
     * Either "PRINT_HS" for an order printer or "PRINT_LABLE" for a label printer; set by the
     * popup menu or from the edited printer.
     */
    private String printType = "PRINT_HS";
    /**
     * "Usb" or "Wifi" from the radio buttons; any other value, such as "KDS", comes only from an
     * edited printer's stored connection type.
     */
    private String connectionType = "Usb";
    private String deviceName = "";
    /**
     * Stays null until a row of the USB list is tapped; if set, its vendor and product ids are
     * copied into the printer whatever the connection type.
     */
    private UsbDevice selectedUsbDevice = null;
    private TextView deviceCodeText;
    private CheckBox rotationCheck;
    private TextView widthText;
    private TextView heightText;
    private EditText contentEdit;
    private View labelLine;
    private String printerTypeName;
    /**
     * Set to true whenever the order or label layout is shown, so switching connection type also
     * turns it on.
     */
    private boolean printOrderEnabled = false;
    private String printerHsName = App.getInstance().getString2(R.string.printer_hs);
    /**
     * Decides in onSaved whether the local store gets an update or a new row.
     */
    private boolean isEditing = false;
    /**
     * Saved as the LabelInfo hashOrder flag; in this class it only changes when showLabelLayout
     * resets it to false.
     */
    private boolean paperCut = false;
    private String labelSize = "LABEL4x3";
    private EditText gapEdit;
    private ArrayList itemList = new ArrayList();
    /**
     * Kept as text and parsed with Integer.parseInt on save; fillForm replaces it with the stored
     * screen width.
     */
    private String paperWidth = "580";
    /**
     * Either 0 or 180, driven by the rotation checkbox.
     */
    private int rotation = 0;
    private String kdsDeviceCode = "";
    /**
     * Label width and height start at the driver defaults, are replaced when a size radio is
     * checked, and are read back from the text views on save.
     */
    private String labelWidth = BasePrinterDriver.defaultWidth;
    private String labelHeight = BasePrinterDriver.defaultHeight;

    /**
     * Rebuilds usbDevices from UsbManager, keeping a device only if it has an interface, its
     * device subclass is 0 or 255, and its first interface has one of three accepted classes. An
     * exception is logged and swallowed, and the list keeps whatever state it had reached.
     */
    private void loadUsbDevices() {
        try {
            ArrayList<UsbDevice> devices =
                    new ArrayList(usbManager.getDeviceList().values());
            usbDevices.clear();
            AppLogger.logVerbose(TAG, devices.size() + " connected devices that matches xml.devices");
            for (UsbDevice usbDevice : devices) {
                // getInterface(0) needs at least one interface, so the count is checked first;
                // only that first interface is examined.
                if (usbDevice.getInterfaceCount() > 0) {
                    UsbInterface usbInterface = usbDevice.getInterface(0);
                    AppLogger.logVerbose(TAG, "- " + usbDevice.getDeviceSubclass() + " - " + usbInterface.getInterfaceClass());
                    // Keep only printer, CDC and vendor-specific interfaces
                    if (usbDevice.getDeviceSubclass() == 0 || usbDevice.getDeviceSubclass() == 255) {
                        if (usbInterface.getInterfaceClass() == 7 ||
                                usbInterface.getInterfaceClass() == 2 ||
                                usbInterface.getInterfaceClass() == 255) {
                            usbDevices.add(usbDevice);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logWarning(TAG, "Failed to parse devices.xml: " + e.getMessage());
        }
    }

    /**
     * A null printer gives an add-new form, because initForm then creates a fresh PrinterDevice; a
     * non-null printer is edited in place and overwritten on save.
     */
    public static AddPrinterFragment newInstance(PrinterDevice printer) {
        AddPrinterFragment fragment = new AddPrinterFragment();
        fragment.printer = printer;
        return fragment;
    }

    /**
     * Returns the parsed value or the fallback for null, empty, non-numeric or out-of-range text;
     * for example "9100" gives 9100 and "" gives the fallback.
     */
    private static int parseIntOr(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }


    /**
     * Each check shows a toast and returns at the first failure, without touching the printer, in
     * this order: print type, IP (Wi-Fi only), USB selection (USB only), sheet number, then label
     * width and height for label printers. Only when every check passes are the values copied into
     * the printer and submitted.
     */
    private void savePrinter() {
        String ip = ipEdit.getText().toString();
        // The port is parsed before any check. An empty or non-numeric port keeps the printer's
        // current port.
        int port = parseIntOr(portEdit.getText().toString(), printer.getPort());
        String sheetNumber = sheetNumberEdit.getText().toString();
        // The label size fields are overwritten from the text views before validation, so they
        // hold the shown values even if a check below fails.
        labelWidth = widthText.getText().toString();
        labelHeight = heightText.getText().toString();
        String timeDelay = delayEdit.getText().toString();
        String rowNumber = rowEdit.getText().toString();

        if (TextUtils.isEmpty(printType)) {
            ToastUtil.show(activity,
                    App.getInstance().getString2(R.string.type_printer) + " " + App.getInstance().getString2(R.string.not_empty));
            return;
        }

        // For Wi-Fi an empty IP gives the "not empty" message; any other text must match
        // AppUtils.IP_ADDRESS_PATTERN.
        if (connectionType.equals("Wifi")) {
            if (TextUtils.isEmpty(ip)) {
                ToastUtil.show(activity,
                        App.getInstance().getString2(R.string.ip_config) + " " + App.getInstance().getString2(R.string.not_empty));
                return;
            } else if (!AppUtils.IP_ADDRESS_PATTERN.matcher(ip).matches()) {
                ToastUtil.show(activity,
                        App.getInstance().getString2(R.string.ip_config) + " " + App.getInstance().getString2(R.string.not_valid));
                return;
            }
        }

        if (connectionType.equals("Usb") && selectedUsbDevice == null) {
            ToastUtil.show(activity, App.getInstance().getString2(R.string.mess_printer_usb));
            return;
        }

        if (TextUtils.isEmpty(sheetNumber)) {
            ToastUtil.show(activity,
                    App.getInstance().getString2(R.string.sheet_number) + " " + App.getInstance().getString2(R.string.not_empty));
            return;
        }

        // printerTypeName is only assigned here; when print order is off it keeps any earlier
        // value or stays null, and then the printer name is left unchanged.
        if (printOrderEnabled) {
            if (printType.equals("PRINT_LABLE")) {
                printerTypeName = App.getInstance().getString2(R.string.printer_label);

                if (TextUtils.isEmpty(labelWidth)) {
                    ToastUtil.show(activity,
                            App.getInstance().getString2(R.string.width_label) + " " + App.getInstance().getString2(R.string.not_empty));
                    return;
                }
                if (TextUtils.isEmpty(labelHeight)) {
                    ToastUtil.show(activity,
                            App.getInstance().getString2(R.string.height_label) + " " + App.getInstance().getString2(R.string.not_empty));
                    return;
                }
            } else {
                printerTypeName = App.getInstance().getString2(R.string.printer_order);
            }
        }

        LabelInfo labelInfo = new LabelInfo();
        // The sheet number must be an integer and is checked for emptiness above; row and delay
        // keep their defaults when not a number.
        labelInfo.setSheetNumber(Integer.parseInt(sheetNumber));
        labelInfo.setHashOrder(paperCut);
        labelInfo.setSizeLabel(labelSize);
        labelInfo.setScreenWidth(Integer.parseInt(paperWidth));
        labelInfo.setRotatePaper(rotation);
        labelInfo.setWSizeLabel(labelWidth);
        labelInfo.setHSizeLabel(labelHeight);
        labelInfo.setGabLabel(gapEdit.getText().toString());
        labelInfo.setHeLabel(contentEdit.getText().toString());
        labelInfo.setTotalFeedInDelay(parseIntOr(rowNumber, labelInfo.getTotalFeedInDelay()));
        // The fresh LabelInfo's delay default is narrowed to int to serve as the fallback.
        labelInfo.setTimeDelayCommand(parseIntOr(timeDelay, (int) labelInfo.getTimeDelayCommand()));

        if (printerTypeName != null)
            printer.setPrinterName(printerTypeName);
        printer.setPrintOrder(printOrderEnabled);
        printer.setType(printType);
        // For a KDS connection the device code goes into the IP slot instead of the IP text.
        if (connectionType.equals("KDS")) {
            printer.setIp(kdsDeviceCode);
        } else {
            printer.setIp(ip);
        }

        // The port is stored for every connection type, USB included.
        printer.setPort(port);
        printer.setTypeConnected(connectionType);

        if (selectedUsbDevice != null) {
            printer.setVendorId(selectedUsbDevice.getVendorId());
            printer.setProductId(selectedUsbDevice.getProductId());
            try {
                // Identify the USB device by a hash of its JSON form without its name
                JSONObject deviceJSON;
                deviceJSON = new JSONObject(App.getInstance().getGson().toJson(selectedUsbDevice));
                deviceJSON.remove("mName");
                // The hash is stored as decimal text and may be negative; if the JSON cannot be
                // built the identifier is not set and saving still goes ahead.
                labelInfo.setIdentifyPrinter(deviceJSON.toString().hashCode() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        printer.setExtraData(labelInfo);
        AppUtils.hideKeyboard(rootView, activity);
        submitPrinter(printer);
    }

    /**
     * Pushes the size fields into the text views; savePrinter reads these views back, so they are
     * the values that get saved.
     */
    private void updateLabelFields() {
        widthText.setText(labelWidth);
        heightText.setText(labelHeight);
    }

    /**
     * The order option is always offered; the label option only when the data store enables label
     * printers. The choice is handled by onPrintTypeSelected, which matches it by title.
     */
    private void showPrintOrderMenu() {
        PopupMenu popup = new PopupMenu(activity, printOrderView, Gravity.TOP);
        popup.getMenu().add(App.getInstance().getString2(R.string.printer_order));
        boolean isPrintOrder = App.getInstance().getDataStore().isLabelPrinterEnabled();
        if (isPrintOrder)
            popup.getMenu().add(App.getInstance().getString2(R.string.printer_label));

        popup.setOnMenuItemClickListener(AddPrinterFragment.this::onPrintTypeSelected);
        popup.show();
    }

    /**
     * Shows the label size section and hides the sheet count. It also turns print order on, clears
     * paperCut and makes the USB radio visible.
     */
    private void showLabelLayout() {
        printOrderView.setEnabled(true);
        printOrderView.setAlpha(1f);
        sizeLabelLayout.setVisibility(View.VISIBLE);
        labelLine.setVisibility(View.VISIBLE);
        sheetLayout.setVisibility(View.GONE);
        printOrderEnabled = true;
        paperCut = false;
        usbRadio.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the label size section and shows the sheet count; unlike showLabelLayout it leaves
     * paperCut and the USB radio as they are.
     */
    private void showOrderLayout() {
        printOrderView.setEnabled(true);
        printOrderView.setAlpha(1f);
        sizeLabelLayout.setVisibility(View.GONE);
        labelLine.setVisibility(View.GONE);
        sheetLayout.setVisibility(View.VISIBLE);
        printOrderEnabled = true;
    }

    /**
     * Picks the label or order layout from the current printType.
     */
    private void updatePrintTypeLayout(String connection) {
        if (printType.equals("PRINT_LABLE")) {
            showLabelLayout();
        } else {
            showOrderLayout();
        }
    }

    /**
     * ApiRequest reports back through onSaved or onSaveError, and both hide the progress
     * indicator; the local store is written only on success.
     */
    private void submitPrinter(PrinterDevice printer) {
        showProgress(activity);
        new ApiRequest()
                .execute(printerApi.savePrinter(printer), printerResp -> onSaved(printer, printerResp), err -> onSaveError(err));
    }

    /**
     * Creates a new adapter on every search over the shared usbDevices list; the adapter's
     * highlight starts empty even though selectedUsbDevice keeps the earlier choice.
     */
    private void showDeviceList() {
        printerList.setLayoutManager(new LinearLayoutManager(activity));
        usbAdapter = new UsbDeviceAdapter(activity, usbDevices, usbDevice -> onUsbSelected(usbDevice));
        printerList.setAdapter(usbAdapter);
        usbAdapter.notifyDataSetChanged();
    }

    /**
     * Each connection radio and each label size radio shares one listener, which also fires for
     * the button being unchecked, so the handlers act only when isChecked is true.
     */
    private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        addButton.setOnClickListener(v -> onSaveClicked(v));
        rotationCheck.setOnCheckedChangeListener((buttonView, isChecked) -> onRotationChanged(buttonView, isChecked));
        searchText.setOnClickListener(v -> onSearchClicked(v));
        printOrderView.setOnClickListener(v -> onPrintOrderClicked(v));
        CompoundButton.OnCheckedChangeListener connectionListener =
                (buttonView, isChecked) -> onConnectionChanged(buttonView, isChecked);
        usbRadio.setOnCheckedChangeListener(connectionListener);
        wifiRadio.setOnCheckedChangeListener(connectionListener);
        CompoundButton.OnCheckedChangeListener labelSizeListener =
                (buttonView, isChecked) -> onLabelSizeChanged(buttonView, isChecked);
        label4x3Radio.setOnCheckedChangeListener(labelSizeListener);
        label5x3Radio.setOnCheckedChangeListener(labelSizeListener);
    }

    /**
     * Runs before bindListeners, so the setChecked calls inside fillForm do not trigger
     * onConnectionChanged or onLabelSizeChanged. Because of that, stored label sizes are not reset
     * to the driver defaults.
     */
    private void initForm() {
        headerText.setText(getResources().getString(R.string.add_printer));
        if (printer != null) {
            fillForm();
        } else {
            printer = new PrinterDevice();
            printOrderView.setText(App.getInstance().getString2(R.string.printer_order));
            showOrderLayout();
            isEditing = false;
            updateLabelFields();
        }
        sheetNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString();
            }
        });
    }

    /**
     * isEditing is set before the null check, so a printer without a connection type is still
     * updated rather than added, but none of its fields reach the form. A type other than "Usb" or
     * "Wifi" checks neither radio and shows neither layout.
     */
    private void fillForm() {
        isEditing = true;
        printType = printer.getType();
        connectionType = printer.getTypeConnected();
        if (connectionType == null)
            return;
        if (connectionType.equals("Usb")) {
            usbRadio.setChecked(true);
            showUsbLayout();
        } else if (connectionType.equals("Wifi")) {
            wifiRadio.setChecked(true);
            showWifiLayout();
            ipEdit.setText(printer.getIp());
            portEdit.setText(printer.getPort() + "");
        }

        printOrderEnabled = printer.isPrintOrderEnabled();

        AppLogger.logDebug(TAG, "PrintOrder: " + printOrderEnabled);

        // Without stored LabelInfo the delay, row, width and sheet fields keep their layout
        // defaults.
        LabelInfo labelInfo = printer.getExtraData();
        if (labelInfo != null) {
            delayEdit.setText(labelInfo.getTimeDelayCommand() + "");
            rowEdit.setText(labelInfo.getTotalFeedInDelay() + "");
            paperWidth = String.valueOf(labelInfo.getScreenWidth());
            sheetNumberEdit.setText(labelInfo.getSheetNumber() + "");

            if (printOrderEnabled) {
                if (printType.equals("PRINT_LABLE")) {
                    printOrderView.setText(App.getInstance().getString2(R.string.printer_label));
                    showLabelLayout();
                    labelSize = labelInfo.getSizeLabel();
                    // Any stored size other than "LABEL4x3" checks the 5x3 radio.
                    if (labelSize.equals("LABEL4x3")) {
                        label4x3Radio.setChecked(true);
                    } else {
                        label5x3Radio.setChecked(true);
                    }
                    labelWidth = labelInfo.getWSizeLabel();
                    labelHeight = labelInfo.getHSizeLabel();
                    gapEdit.setText(labelInfo.getGabLabel());
                    contentEdit.setText(labelInfo.getHeLabel());
                    updateLabelFields();
                    rotation = labelInfo.getRotatePaper();
                    // A stored rotation other than 0 or 180 leaves the checkbox unchanged but is
                    // still kept in rotation and saved back.
                    if (rotation == 0) {
                        rotationCheck.setChecked(false);
                    } else if (rotation == 180) {
                        rotationCheck.setChecked(true);
                    }

                } else {
                    printOrderView.setText(App.getInstance().getString2(R.string.printer_order));
                    showOrderLayout();
                }
            }
        }
    }

    /**
     * Hides the Wi-Fi fields and shows the USB search and list, then redraws the print type
     * section.
     */
    public void showUsbLayout() {
        wifiLayout.setVisibility(View.GONE);
        searchText.setVisibility(View.VISIBLE);
        printerList.setVisibility(View.VISIBLE);
        updatePrintTypeLayout(connectionType);
    }

    /**
     * Shows the IP and port fields and hides the USB search and list, then redraws the print type
     * section.
     */
    public void showWifiLayout() {
        wifiLayout.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);
        printerList.setVisibility(View.GONE);
        updatePrintTypeLayout(connectionType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_printer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initForm();
        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        loadUsbDevices();
        printerManager = PrinterDao.getInstance(activity);
        printerApi = RetrofitClient.getCloudRetrofit().create(PosClientApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every widget used by the other methods is looked up here, so onViewCreated and the
        // listeners depend on this having run.
        rootView = inflater.inflate(getLayoutId(), null);
        headerText = rootView.findViewById(R.id.header_text);
        backButton = rootView.findViewById(R.id.btn_icon1);
        addButton = rootView.findViewById(R.id.add_item);
        ipEdit = rootView.findViewById(R.id.ip_config);
        portEdit = rootView.findViewById(R.id.port_config);
        usbRadio = rootView.findViewById(R.id.radio_usb);
        wifiRadio = rootView.findViewById(R.id.radio_wifi);
        label4x3Radio = rootView.findViewById(R.id.radio_4x3);
        label5x3Radio = rootView.findViewById(R.id.radio_5x3);
        searchText = rootView.findViewById(R.id.search);
        printerList = rootView.findViewById(R.id.list_printer);
        wifiLayout = rootView.findViewById(R.id.layout_wifi);
        printOrderView = rootView.findViewById(R.id.check_print_order);
        printerTypeLine = rootView.findViewById(R.id.line_printer_type);
        sheetNumberEdit = rootView.findViewById(R.id.sheet_number);
        sizeLabelLayout = rootView.findViewById(R.id.lnlayout_size_label);
        labelLine = rootView.findViewById(R.id.line_label);
        sheetLayout = rootView.findViewById(R.id.layout_sheet_number);
        deviceCodeText = rootView.findViewById(R.id.device_code);
        rotationCheck = rootView.findViewById(R.id.rotation);
        widthText = rootView.findViewById(R.id.width_label);
        heightText = rootView.findViewById(R.id.heigth_label);
        gapEdit = rootView.findViewById(R.id.gap);
        contentEdit = rootView.findViewById(R.id.he_content_label);
        rowEdit = rootView.findViewById(R.id.row);
        delayEdit = rootView.findViewById(R.id.time_delay);
        return rootView;
    }

    /**
     * Called only after the server accepted the printer; it writes the same object locally as an
     * update or a new row, then leaves the screen.
     */
    private void onSaved(PrinterDevice printer, PrinterDeviceResponse response) {
        hideProgress();
        if (isEditing) {
            printerManager.update(printer);
        } else {
            printerManager.save(printer);
        }
        activity.onBackPressFinishHidenKey(rootView);
    }

    /**
     * The toast joins the localized network error text with the exception's message.
     */
    private void onSaveError(ApiException err) {
        hideProgress();
        String message = App.getInstance().getString2(R.string.error_network) + ": " + err.getMessage();
        ToastUtil
                .show(activity, message);
    }

    /**
     * The device is recorded both on the adapter, for highlighting, and on the fragment, for
     * saving; the whole list is then redrawn.
     */
    private void onUsbSelected(UsbDevice usbDevice) {
        usbAdapter.selectedDevice = usbDevice;
        selectedUsbDevice = usbDevice;
        usbAdapter.notifyDataSetChanged();
    }

    private void onBackClicked(View v) {
        activity.onBackPressFinishHidenKey(v);
    }

    private void onSaveClicked(View v) {
        savePrinter();
    }

    /**
     * A checked box means 180 degrees and an unchecked one means 0.
     */
    private void onRotationChanged(CompoundButton buttonView, boolean isChecked) {
        rotation = isChecked ? 180 : 0;
    }

    /**
     * Rescans USB devices and rebuilds the adapter so the list shows the current set.
     */
    private void onSearchClicked(View v) {
        loadUsbDevices();
        AppLogger.logDebug(TAG, "Check: " + usbDevices.size());
        showDeviceList();
    }

    /**
     * For a KDS connection the print type cannot be changed, so the menu is not shown.
     */
    private void onPrintOrderClicked(View v) {
        if (connectionType.equals("KDS")) {
            return;
        }
        showPrintOrderMenu();
    }

    /**
     * connectionType is set before the layout call so that both stay in step.
     */
    private void onConnectionChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            int id = buttonView.getId();
            if (id == R.id.radio_usb) {
                connectionType = "Usb";
                showUsbLayout();
            } else if (id == R.id.radio_wifi) {
                connectionType = "Wifi";
                showWifiLayout();
            }
        }
    }

    /**
     * Checking a size replaces the label width and height with that size's driver constants,
     * discarding manual edits, and resets the content field to "220".
     */
    private void onLabelSizeChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AppLogger.logDebug(TAG, "Check clickable");
            int id = buttonView.getId();
            if (id == R.id.radio_4x3) {
                labelSize = "LABEL4x3";
                labelWidth = BasePrinterDriver.defaultWidth;
                labelHeight = BasePrinterDriver.defaultHeight;
            } else if (id == R.id.radio_5x3) {
                labelSize = "LABEL5x3";
                labelWidth = BasePrinterDriver.defaultSpeed;
                labelHeight = BasePrinterDriver.defaultDensity;
            } else {
                return;
            }
            contentEdit.setText("220");
            updateLabelFields();
        }
    }

    /**
     * The tapped item is matched by its localized title, so an item whose title matches neither
     * string only changes the label text.
     */
    private boolean onPrintTypeSelected(MenuItem item) {
        printOrderView.setText(item.getTitle());
        if (item.getTitle().equals(App.getInstance().getString2(R.string.printer_order))) {
            showOrderLayout();
            printType = "PRINT_HS";
        } else if (item.getTitle().equals(App.getInstance().getString2(R.string.printer_label))) {
            printType = "PRINT_LABLE";// label
            showLabelLayout();
        }
        return false;
    }
}
