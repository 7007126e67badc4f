/*
 * Passes done-item reports on to KdsStatusSender, sending either the whole detail or only its id.
 * Nothing else happens in between.
 */
package app.event;

import app.tracking.KdsStatusSender;

import com.norrevik.fabikds.model.sale.OrderSaleDetail;

/**
 * Reports items that SaleDetailLog marked done to the completion tracking (TRACK_ITEM rows).
 */
public class ItemDoneNotifier {

    public static void notifyDone(OrderSaleDetail detail) {
        KdsStatusSender.trackItem(detail);
    }

    /**
     * For callers that have only the detail's id and not the object.
     */
    public static void notifyDoneById(String detailId) {
        KdsStatusSender.trackItemById(detailId);
    }
}
