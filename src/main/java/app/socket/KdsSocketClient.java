package app.socket;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.NotificationHelper;
import com.norrevik.fabikds.bussiness.SaleCache;
import com.norrevik.fabikds.model.SourceInfo;
import com.norrevik.fabikds.model.sale.KdsOrder;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;
import com.norrevik.fabikds.util.ModelConverter;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

import app.database.CancelSaleDao;
import app.database.OrderLogDao;
import app.database.ReturnSaleDao;
import app.database.SaleDetailLog;
import app.database.SourceDao;
import app.model.config.DeviceInfo;
import broadcast.BroadcastActions;
import message.KdsMessage;
import printer.model.PrintJob;
import printer.model.PrinterDevice;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class KdsSocketClient extends WebSocketClient {
    /**
     * Used by the one-argument constructor and by the fallback URI in buildUri.
     */
    public static int DEFAULT_PORT = 8887;
    /**
     * Static, so it is shared by all instances; connect sets 1, onOpen 2, close and onClose 0, and
     * isConnected tests for 2. The last instance to change it wins.
     */
    public static int connectionState = 0;
    private static final String TAG = "r3.d";
    private String host = "";
    protected Gson gson = App.getInstance().getGson();
    private Handler handler;
    private SaleCache kdsTableManager;
    private OrderLogDao saleRepository;
    private SaleDetailLog printerRepository;
    private CancelSaleDao kdsRepository;
    private ReturnSaleDao tableRepository;
    /**
     * Volatile because onClose runs on the socket's thread while close and connect are called from
     * elsewhere.
     */
    private volatile boolean closedByCaller = false;

    public KdsSocketClient(String host) {
        super(buildUri(host, DEFAULT_PORT));
        this.retryTask = () -> retry();
        this.host = host;
        // The no-argument Handler binds to the constructing thread's Looper, so retries run on
        // that thread; constructing on a thread without a Looper throws.
        this.handler = new Handler();
        this.kdsTableManager = new SaleCache();
        saleRepository = OrderLogDao.getInstance(App.getInstance());
        printerRepository = SaleDetailLog.getInstance(App.getInstance());
        kdsRepository = CancelSaleDao.getInstance(App.getInstance());

        tableRepository = ReturnSaleDao.getInstance(App.getInstance());

        // A connection silent for 30 s is considered lost and closed.
        setConnectionLostTimeout(30);
        AppLogger.logVerbose(TAG, "Create WSclient " + host);
    }

    /**
     * Example: orderNo "A12", tranId "T9", totalAmountText "150" give "A12_T9_150". The same key
     * goes on the order record and each of its detail records, and printOrder looks it up to spot
     * repeats.
     */
    private String orderKey(Sale sale) {
        return sale.getOrderNo() + "_" + sale.getTranId() + "_" + sale.getTotalAmountText();
    }

    /**
     * Mutates the sale: an empty source id is replaced with a fixed default before lookup. With no
     * orderNo the transaction suffix is appended, e.g. table "B3" and suffix "0042" give "B3 -
     * #0042"; with orderNo and tranNo the invoice number is appended; with orderNo but no tranNo
     * the name is returned as is.
     */
    public static String buildTitle(Sale currentSale) {
        String tableName = currentSale.getTableName();
        if (TextUtils.isEmpty(tableName)) {
            if (TextUtils.isEmpty(currentSale.getSourceDeli())) {
                currentSale.setSourceDeli("10000171");
            }
            // If the source is not found, the raw source id becomes the name.
            SourceInfo sf = SourceDao.getInstance(App.getInstance()).getSource(currentSale.getSourceDeli());
            if (sf != null) {
                tableName = sf.getSourceName();
            }else{
                tableName = currentSale.getSourceDeli();
            }
        }
        if (TextUtils.isEmpty(currentSale.getOrderNo())) {
            tableName = tableName + " - #" + currentSale.getTranIdSuffix();
        } else if (!TextUtils.isEmpty(currentSale.getTranNo())) {
            tableName = tableName + " - HĐ." + currentSale.getTranNo();
        }
        return tableName;
    }

    private static URI buildUri(String host, int port) {
        try {
            return new URI("ws://" + host + ":" + port);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // The fallback ignores the port argument and always uses DEFAULT_PORT.
            return URI.create("ws://localhost:" + DEFAULT_PORT);
        }
    }

    /**
     * The whole sale is kept as data alongside the copied key fields.
     */
    private KdsOrder toSaleRecord(Sale sale) {
        KdsOrder record = new KdsOrder();
        record.setData(sale);
        record.setTranId(sale.getTranId());
        record.setSourceId(sale.getSourceDeli());
        record.setTableId(sale.getTableId());
        record.setFoodbookOrderId(sale.getFoodbookOrderId());
        record.setIdOrder(orderKey(sale));
        return record;
    }

    /**
     * idDetailOrder is orderNo, stripped detail id and quantity joined by "_", e.g. "A12_D7_2",
     * and it is written back onto the input item as well. valueDetail is the hashCode text of the
     * item id with note plus topping ids, so lines with the same item, note and toppings get the
     * same value.
     */
    private OrderSaleDetail toSaleItem(SaleDetail2 item, Sale sale) {
        OrderSaleDetail record = new OrderSaleDetail();
        record.setName(item.getItemName());
        record.setQuantity(item.getQuantity());
        record.setItemId(item.getItemId());
        record.setItemTypeId(item.getItemTypeId());
        record.setItemTypeName(item.getItemTypeName());
        record.setOrderNo(sale.getOrderNo());
        record.setTranNo(sale.getTranNo());
        record.setTranDateSale(sale.getStartDate());
        record.setTableName(sale.getTableName());
        record.setEmployeeName(sale.getEmployeeName());
        record.setSourceId(sale.getSourceDeli());
        record.setDeviceCode(sale.getDeviceCode());
        record.setTableId(sale.getTableId());
        record.setIdSaleDetail(item.getIdSaleDetailStripped());
        record.setStatus(item.getStatus());
        record.setFoodbookOrderId(sale.getFoodbookOrderId());
        record.setTimeCooking(item.getTimeCooking());
        String detailOrder = sale.getOrderNo() +"_" + item.getIdSaleDetailStripped() + "_" + item.getQuantity();
        record.setIdDetailOrder(detailOrder);
        item.setIdDetailOrder(detailOrder);
        record.setValueDetail((item.getItemIdWithNote() + item.buildToppingIdText()).hashCode() +"");
        record.setData(item);
        record.setTranId(sale.getTranId());
        record.setIdOrder(orderKey(sale));
        return record;
    }

    /**
     * Marks each detail done in the SaleCache by transaction id and item id; nothing is written to
     * the database.
     */
    private void releaseTableItems(Sale sale) {
        Iterator<SaleDetail2> iterator = sale.getSaleDetails().iterator();
        while (iterator.hasNext()) {
            SaleDetail detail = iterator.next();
            this.kdsTableManager.markSaleDetailDone(sale.getTranId(), detail.getItemId());
        }

    }




    /**
     * Overwrites the sale's table name with buildTitle first, so records carry the composed title.
     * Returns true when the insert gives an id above zero, which also posts a notification, or
     * when an order with the same key already exists, so a repeat still gets a reply; false
     * suppresses the reply in handleAction.
     */
    private boolean printOrder(Sale sale) {
        sale.setTableName(buildTitle(sale));
        KdsOrder record = toSaleRecord(sale);
        ArrayList<OrderSaleDetail> details = new ArrayList();
        Iterator<SaleDetail2> iterator = sale.getSaleDetails().iterator();

        while (iterator.hasNext()) {
            SaleDetail2 item = iterator.next();
            AppLogger.logVerbose(TAG, "Item Sale detail. " + item.getItemName() + " / "  + item.getQuantityDone()  + "/ " + item.getQuantity() + "/ " + item.getStatus()
                    + "/" + item.getIdSaleDetailStripped() + "/" + item.getIdDetailOrder());
            // Tách thành một dòng RETURN và một dòng CANCEL
            if(item.getQuantityDone() > 0 && item.getQuantityDone() <= Math.abs(item.getQuantity())){
                // Copies keep the original item's quantity and status intact while each split line
                // is built.
                SaleDetail2 returnOrderDetail = ModelConverter.deepCopyInvoice(item);
                returnOrderDetail.setQuantity(item.getQuantityDone());
                returnOrderDetail.setStatus("RETURN");
                OrderSaleDetail returnOrderSaleDetail = toSaleItem(returnOrderDetail, sale);
                details.add(returnOrderSaleDetail);

                SaleDetail2 cancelOrderDetail = ModelConverter.deepCopyInvoice(item);
                cancelOrderDetail.setQuantityDone(0);
                cancelOrderDetail.setQuantity(item.getQuantity());
                cancelOrderDetail.setStatus("CANCEL");
                OrderSaleDetail orderSaleDetail = toSaleItem(cancelOrderDetail, sale);
                details.add(orderSaleDetail);
            }else{
                OrderSaleDetail orderSaleDetail = toSaleItem(item, sale);
                details.add(orderSaleDetail);
            }
        }
        long id = this.saleRepository.insertOrder(record, details);
        AppLogger.logVerbose(TAG, "Value print orer " + id + "/ " + record.getIdOrder());
        if (id > 0L) {
            AppLogger.logVerbose(TAG, "Inser succes");
            new NotificationHelper(App.getInstance())
                    .sendStatusNotification(App.getInstance().getString2(R.string.thongbao),
                            App.getInstance().getString2(R.string.order_request));
            return true;
        } else if (this.saleRepository.getOrderById(record.getIdOrder()) != null) {
            AppLogger.logVerbose(TAG, "already exists");
            return true;
        } else {
            return false;
        }
    }

    public static boolean isConnected() {
        return connectionState == 2;
    }

    /**
     * Runs from retryTask on the Handler's thread.
     */
    private void retry() {
        AppLogger.logVerbose(TAG, "Retry Run " + host);
        reconnect();
    }


    /**
     * The message's data is re-parsed as a PrintJob from its string form. A job is handled only
     * when the printer's ip field equals this device's code; a null printer returns without a
     * reply. PRINTER_TEST and PRINT_ORDER reply only if printOrder succeeds, while every other
     * action, including unknown ones and the no-op ping, always replies.
     */
    private void handleAction(KdsMessage data) {
        PrintJob printJob = App.getInstance().getGson().fromJson(data.getData().toString(), PrintJob.class);
        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        PrinterDevice printer = printJob.getPrinter();
        if (printer == null) {
            return;
        }
        boolean print = false;
        if (deviceInfo.getDeviceCode().equals(printer.getIp())) {
            AppLogger.logVerbose(TAG, "ACtion " + printJob.getAction());
            AppLogger.logVerbose(TAG, "IDaction " + printJob.getCreatedTime());
            if ("PRINTER_TEST".equals(printJob.getAction())) {
                // A self-test is a fresh sale with one named item, sent through the same insert
                // path as a real order.
                Sale selftest = Sale.newInstance();
                SaleDetail2 selSaleDetail = new SaleDetail2();
                selSaleDetail.setItemName("Sefltest - This is print sefltest ");
                selftest.getSaleDetails().add(selSaleDetail);
                print = printOrder(selftest);
            } else if ("PRINT_ORDER".equals(printJob.getAction())) {
                print = printOrder(printJob.getSaleSnapshot());
            } else {
                if ("PRINTER_SWITCH_TABLE".equals(printJob.getAction())) {
                    printSwitchTable(printJob.getSaleSnapshot());
                } else if (PrintJob.SPLIT_ORDER.equals(printJob.getAction())) {
                    printTableSale(printJob.getSaleSnapshot());
                } else if ("PRINTER_REQUEST_DELETE".equals(printJob.getAction())) {
                    handleRequestDelete(printJob.getSaleSnapshot());
                } else if ("PUSH_SALE_ON_TOP".equals(printJob.getAction())) {
                    Sale sale = printJob.getSaleSnapshot();
                    kdsTableManager.markSaleDone(sale.getTranId());
                    App.getInstance().getPrinterManager().playSound(R.raw.hotline);
                }else if("PUSH_SALEDETAIL_ON_TOP".equals(printJob.getAction())){
                    releaseTableItems(printJob.getSaleSnapshot());
                    App.getInstance().getPrinterManager().playSound(R.raw.hotline);
                }else if("PRING_PING".equals(printJob.getAction())){
                }
                print = true;
            }
            if (print) {
                // The incoming message object is reused as the reply envelope; its data becomes a
                // PrintJob holding only the original action and created time.
                data.reset();

                PrintJob replyJob =  new PrintJob(printJob.getAction());
                replyJob.setCreatedTime(printJob.getCreatedTime());
                data.setData(gson.toJson(replyJob));
                this.send(gson.toJson(data));
                AppLogger.logVerbose(TAG, "response process");
                // After replying, two local broadcasts are sent.
                AppUtils.sendBroadcast(BroadcastActions.REFRESH_ACTION, "REFRESH_TAB");

                AppUtils.sendBroadcast(BroadcastActions.DATA_CHANGED_ACTION, "");


            }
        }
    }



    /**
     * The same Runnable instance must be used for posting and removeCallbacks; a new lambda would
     * not match and could not be cancelled.
     */
    private Runnable retryTask;

    /**
     * Removing first collapses repeated closes into a single retry 2000 ms after the latest one.
     */
    private void scheduleRetry() {
        AppLogger.logVerbose(TAG, "Remove and Call");
        this.handler.removeCallbacks(retryTask);
        this.handler.postDelayed(retryTask, 2000L);
    }


    /**
     * Carries the current int state under KEY_DATA with action WSCLIENT.
     */
    public static void broadcastState() {
        Intent intent = new Intent();
        intent.setAction("WSCLIENT");
        intent.putExtra("KEY_DATA", connectionState);
        App.getInstance().sendLocalBroadcast(intent);
    }



    /**
     * Carries the raw text under KEY_DATA; SocketManager also uses it for not-connected replies.
     */
    public static void broadcastMessage(String data) {
        Intent intent = new Intent();
        intent.setAction("ACTION_LOCAL_SERVICE");
        intent.putExtra("KEY_DATA", data);
        App.getInstance().sendLocalBroadcast(intent);
    }

    /**
     * Unlike a split, a table switch does not rebuild the title before the update.
     */
    private void printSwitchTable(Sale sale) {
        printerRepository.updateOrderTable(sale);
    }

    private void printTableSale(Sale sale) {
        sale.setTableName(buildTitle(sale));
        printerRepository.updateSplitOrder(sale);
    }


    /**
     * Every detail is stored with status REQUEST, then the snapshot's detail list is cleared
     * before saveAll and the notification.
     */
    private void handleRequestDelete(Sale sale) {
        sale.setTableName(buildTitle(sale));
        ArrayList<OrderSaleDetail> cancelOrderSaleDetails = new ArrayList<OrderSaleDetail>();
        Iterator<SaleDetail2> iterator = sale.getSaleDetails().iterator();
        while (iterator.hasNext()) {
            SaleDetail2 item = iterator.next();
            OrderSaleDetail orderSaleDetail = toSaleItem(item, sale);
            orderSaleDetail.setStatus("REQUEST");
            cancelOrderSaleDetails.add(orderSaleDetail);
        }
        sale.getSaleDetails().clear();
        this.kdsRepository.saveAll(cancelOrderSaleDetails);
        new NotificationHelper(App.getInstance())
                .sendStatusNotification(App.getInstance().getString2(R.string.thongbao),
                        App.getInstance().getString2(R.string.request_del_item));
    }

    /**
     * A deliberate close cancels pending retries; onClose still runs but does not reschedule
     * until connect is called again.
     */
    @Override
    public void close() {
        // Set before super.close so the onClose this triggers sees it and skips the retry; state
        // is set to 0 here without waiting for onClose.
        closedByCaller = true;
        super.close();
        setState(0);
        handler.removeCallbacks(retryTask);
    }

    @Override
    public void connect() {
        // Cleared so that later unexpected closes retry again; state 1 is set before
        // super.connect, which returns before the handshake finishes.
        closedByCaller = false;
        setState(1);
        super.connect();
    }

    /**
     * Any close sets state 0; a close not requested by the caller schedules a reconnect.
     */
    @Override
    public void onClose(int code, String reason, boolean remote) {
        AppLogger.logDebug(TAG, "Closed " + reason);
        setState(0);
        if (!closedByCaller) {
            scheduleRetry();
        }
    }

    @Override
    public void onError(Exception ex) {
        AppLogger.logDebug(TAG, "Error " + ex.getMessage());
    }

    /**
     * Every message is broadcast locally before parsing, even one that fails to parse. Any
     * exception in parsing or dispatch is answered with code 520, the message's idAction (empty if
     * parsing failed) and the exception text; the inner try keeps a failed send from escaping.
     */
    @Override
    public void onMessage(String message) {
        AppLogger.logVerbose(TAG, "Message recei " + message);
        broadcastMessage(message);
        String idAction = "";
        try {
            KdsMessage data = gson.fromJson(message, KdsMessage.class);
            idAction = data.getIdAction();
            dispatch(data);
        } catch (Exception e) {
            try {
                e.printStackTrace();
                KdsMessage res = new KdsMessage();
                res.setCode(520);
                res.setIdAction(idAction);
                res.setData(e.getMessage());
                send(gson.toJson(res));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


    }


    /**
     * Marks the state open, announces itself with a CONNECT action, then calls
     * SynService.sendMessage with an empty string.
     */
    @Override
    public void onOpen(ServerHandshake h) {
        AppLogger.logDebug(TAG, "Opened");
        setState(2);
        KdsMessage response = new KdsMessage();
        response.setAction(KdsMessage.CONNECT_ACTION);
        String sendMes = gson.toJson(response);
        this.send(sendMes);
        SynService.sendMessage("");
    }


    /**
     * Never returns null; the two-argument constructor leaves host empty.
     */
    public String getHost() {
        return host == null ? "" : host;
    }


    /**
     * Only SEND_PRINT_KDS is handled; other actions are ignored. Protected, so a subclass can
     * extend it.
     */
    protected void dispatch(KdsMessage data) {
        if ("SEND_PRINT_KDS".equals(data.getAction())) {
            AppLogger.logVerbose(TAG, "KDS DATA ");
            handleAction(data);
        }
    }

    /**
     * Writes the shared static field and broadcasts on every call, even when the value is
     * unchanged.
     */
    public void setState(int ready) {
        AppLogger.logVerbose(TAG, "state connect " + this.connectionState +" => " + ready);
        connectionState = ready;
        broadcastState();
    }

    /**
     * This constructor leaves host empty and skips the lost-connection
     * timeout.
     * printOrder, releaseTableItems and PUSH_SALE_ON_TOP use the SaleCache created here.
     */
    public KdsSocketClient(String host, int port) {
        super(buildUri(host, port));
        this.retryTask = () -> retry();
        this.handler = new Handler();
        this.kdsTableManager = new SaleCache();
        saleRepository = OrderLogDao.getInstance(App.getInstance());
        printerRepository = SaleDetailLog.getInstance(App.getInstance());
        kdsRepository = CancelSaleDao.getInstance(App.getInstance());
        tableRepository = ReturnSaleDao.getInstance(App.getInstance());
    }

}
