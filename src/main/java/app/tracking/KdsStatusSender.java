/*
 * Records kitchen completions of single order lines or whole orders as TrackItem entries in
 * DataLogDao, then starts the sync service so they get uploaded. The item path runs trackItemById
 * or trackItemByIdWithQuantity, which look up the line, through trackItem into
 * trackItemWithQuantity. After storing the track entry, that method prints the line only if
 * TrackingLogDb has not recorded it yet, through printOrderItem. trackOrder builds one order entry
 * holding an item log per sale detail through buildTrackItem and never prints. saveTrackRecord
 * only stores a HubUpdate and starts no sync.
 */
package app.tracking;

import app.database.DataLogDao;
import app.database.SaleDetailLog;
import app.model.config.DeviceInfo;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.OrderNumberGenerator;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.service.SynService;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.ModelConverter;
import com.norrevik.fabikds.util.SyncServiceLauncher;

import session.UserSession;

import i3.HubUpdate;

import tracklog.TrackItem;
import tracklog.TrackItemLog;
import tracklog.TrackOrder;

import printer.model.PrintJob;

import analytics.EventLogger;

import storage.TrackingLogDb;

import java.util.ArrayList;

public class KdsStatusSender {
    /**
     * Builds a one-line Sale that copies the header fields from item, gives it a fresh order
     * number and hands it to SynService as a PRINT_ORDER job. It then stores a copy of item as a
     * done sale and starts the sync service.
     */
    private static void printOrderItem(OrderSaleDetail item, double quantity, long updateTime) {
        if (item == null) return;

        // The skip tests the stored line's quantity, not the quantity argument: a line stored with
        // -1 is never printed, even when 2 is passed.
        if (item.getQuantity() < 0) {
            return;
        }
        Sale sale = Sale.newInstance();
        sale.setTranId(item.getTranId());
        sale.setTableName(item.getTableName());
        sale.setSourceDeli(item.getSourceId());
        sale.setEmployeeName(item.getEmployeeName());
        sale.setDeviceCode(item.getDeviceCode());
        sale.setFoodbookOrderId(item.getFoodbookOrderId());
        sale.setStartDate(item.getTranDateSale());
        sale.setTranDate(updateTime);


        SaleDetail2 sd = ModelConverter.toInvoice(item);
        // Replaces the line's own quantity, so a line of 3 completed with amount 1 prints as 1.
        sd.setQuantity(quantity);
        sale.getSaleDetails().add(sd);
        // Each printed line gets its own new order number, even for lines of the same transaction.
        String invoiceNo = new OrderNumberGenerator(App.getInstance()).nextOrderNo();
        sale.setOrderNo(invoiceNo);
        PrintJob pj = new PrintJob(sale, "PRINT_ORDER");
        SynService.startSyncWith(App.getInstance(), pj);
        DataLogDao.getInstance(App.getInstance()).insertDoneSale(ModelConverter.copyOrder(item));
        SynService.startSyncService(App.getInstance());
    }

    public static void saveTrackRecord(HubUpdate trackRecord) {
        DataLogDao.getInstance(App.getInstance()).insertHubUpdate(trackRecord);
    }

    public static void trackItem(OrderSaleDetail item) {
        // Uses the whole stored quantity; a null item throws here before anything is logged.
        trackItemWithQuantity(item, item.getQuantity());
    }

    public static void trackItemWithQuantity(OrderSaleDetail item, double amount) {
        AppLogger.logVerbose("ParentTracking", "addProcesTrackItem 4 " + item + "/ " + amount + "/ " + item.getStatus());

        EventLogger.logEvent("KDS_DONE_ITEM");
        TrackItemLog trackLog = new TrackItemLog();
        trackLog.setTranNo(item.getTranNo());
        trackLog.setTranId(item.getTranId());

        trackLog.setTableName(item.getTableName());
        trackLog.setTableId(item.getTableId());
        trackLog.setItemId(item.getItemId());
        trackLog.setItemName(item.getName());
        trackLog.setIdDetailOrder(item.getIdDetailOrder());
        trackLog.setCreatedAt(item.getCreatedAt());
        trackLog.setUpdatedAt(System.currentTimeMillis());
        trackLog.prepare();
        trackLog.setQuantity(amount); // so luong mon an
        UserSession session = App.getInstance().getAppConfig();

        // Without a logged-in session the user id and name stay unset on the entry.
        if (session.isLoggedIn()) {
            trackLog.setUserId(session.getUserId());
            trackLog.setUserName(session.getUserName());
        }

        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        trackLog.setBrandId(deviceInfo.getBrandId());
        trackLog.setStoreId(deviceInfo.getMdStoreId());
        trackLog.setCompanyId(deviceInfo.getCompanyId());

        DataLogDao dataStore = DataLogDao.getInstance(App.getInstance());
        TrackItem trackItem = new TrackItem();
        trackItem.setData(trackLog);
        trackItem.setType(TrackItem.TYPE_ITEM);

        // The entry is saved and the sync started before the duplicate check, so repeated
        // completions of a line are still uploaded even though they are not printed again.
        dataStore.insertTrackItem(trackItem);

        SyncServiceLauncher.startSyncService();

        TrackingLogDb trackingLogDb = TrackingLogDb.getInstance();
        // A count above zero means this line was already handled, so the method returns after
        // tracking and prints nothing.
        if (trackingLogDb.countBySaleDetailId(item.getIdSaleDetail()) > 0) {
            AppLogger.logVerbose("ParentTracking", "ko in tra nhung van call log, de biet");
            return;
        }

        // The id is recorded before printing, so a second completion of the same line takes the
        // early return above.
        trackingLogDb.saveDetailOrderId(item.getIdDetailOrder());

        // The track log's track time becomes the printed sale's transaction date.
        printOrderItem(item, amount, trackLog.getTrackTime());
    }

    /**
     * The order amount comes from sale.sumDetailAmount(), and each detail gets its full quantity;
     * no print job is created on this path.
     */
    public static void trackOrder(Sale sale) {

        EventLogger.logEvent("KDS_DONE_ORDER");
        TrackOrder trackOrder = new TrackOrder();
        trackOrder.setTranId(sale.getTranId());
        trackOrder.setTranNo(sale.getTranNo());
        trackOrder.setTableName(sale.getTableName());
        trackOrder.setTableId(sale.getTableId());
        trackOrder.setAreaId(sale.getAreaId());
        trackOrder.setAmount(sale.sumDetailAmount());
        trackOrder.setSourceDeli(sale.getSourceDeli());
        trackOrder.setTranDate(sale.getTranDate());
        // One timestamp is shared by the order entry and every item log built below.
        long currentTimeMillis = System.currentTimeMillis();
        trackOrder.setUpdatedAt(currentTimeMillis);
        trackOrder.prepare();
        UserSession session = App.getInstance().getAppConfig();
        if (session.isLoggedIn()) {
            trackOrder.setUserId(session.getUserId());
            trackOrder.setUserName(session.getUserName());
        }

        ArrayList<TrackItemLog> itemLogs = new ArrayList<>();
        for (SaleDetail2 item : sale.getSaleDetails()) {
            TrackItemLog itemLog = buildTrackItem(item, sale, currentTimeMillis);
            // buildTrackItem leaves the table and transaction fields empty, so they are filled
            // from the sale here.
            itemLog.setTableName(sale.getTableName());
            itemLog.setTableId(sale.getTableId());
            itemLog.setTranNo(sale.getTranNo());
            itemLog.setTranId(sale.getTranId());

            itemLogs.add(itemLog);
        }

        trackOrder.setItems(itemLogs);

        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        trackOrder.setBrandId(deviceInfo.getBrandId());
        trackOrder.setStoreId(deviceInfo.getMdStoreId());
        trackOrder.setCompanyId(deviceInfo.getCompanyId());

        DataLogDao dataStore = DataLogDao.getInstance(App.getInstance());
        TrackItem trackItem = new TrackItem();
        trackItem.setData(trackOrder);
        trackItem.setType(TrackItem.TYPE_ORDER);

        dataStore.insertTrackItem(trackItem);

        SyncServiceLauncher.startSyncService();
    }

    /**
     * An unknown detail id is ignored without tracking or logging.
     */
    public static void trackItemById(String orderId) {
        SaleDetailLog dataStore = SaleDetailLog.getInstance(App.getInstance());
        OrderSaleDetail item = dataStore.findByDetailId(orderId);
        if (item == null) return;
        trackItem(item);
    }

    public static void trackItemByIdWithQuantity(String orderId, double amount) {
        SaleDetailLog dataStore = SaleDetailLog.getInstance(App.getInstance());
        OrderSaleDetail item = dataStore.findByDetailId(orderId);
        if (item == null) return;
        trackItemWithQuantity(item, amount);
    }

    /**
     * createdAt is the order's transaction date rather than the line's creation time, and no table
     * or transaction fields are set.
     */
    private static TrackItemLog buildTrackItem(SaleDetail2 item, Sale order, long updateTime) {
        TrackItemLog trackLog = new TrackItemLog();
        trackLog.setItemId(item.getItemId());
        trackLog.setItemName(item.getItemName());
        trackLog.setCreatedAt(order.getTranDate());
        trackLog.setUpdatedAt(updateTime);
        trackLog.prepare();
        trackLog.setQuantity(item.getQuantity()); // so luong mon an
        UserSession session = App.getInstance().getAppConfig();

        if (session.isLoggedIn()) {
            trackLog.setUserId(session.getUserId());
            trackLog.setUserName(session.getUserName());
        }

        DeviceInfo deviceInfo = App.getInstance().getDataStore();
        trackLog.setBrandId(deviceInfo.getBrandId());
        trackLog.setStoreId(deviceInfo.getMdStoreId());
        trackLog.setCompanyId(deviceInfo.getCompanyId());

        return trackLog;
    }
}
