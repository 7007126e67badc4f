/*
 * Builds the item popup on top of TableDetailDialog and supplies its listener, so both saving and
 * clicking end by calling onClosed.
 */
package com.norrevik.fabikds.fragment.dialog;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

import app.database.SaleDetailLog;
import app.tracking.KdsStatusSender;

/**
 * Item popup of the maker board: the cooking rows of one summary item in a TableDetailDialog. The
 * rows ticked there are completed on save, then the caller is told the dialog closed.
 */
public class ItemDetailDialog {

    public static TableDetailDialog newInstance(OrderSaleDetail item, Runnable onClosed) {
        return TableDetailDialog.newInstance(item, true, new TableDetailDialog.TableDetailListener() {
            @Override
            public void onItemsSaved(ArrayList items) {
                // The list arrives untyped and is cast to OrderSaleDetail; rows not marked done
                // are skipped.
                for (OrderSaleDetail detail : (ArrayList<OrderSaleDetail>) items) {
                    if (detail.isDone()) {
                        // Each done row is written to the local sale detail log before its status
                        // is sent.
                        SaleDetailLog.getInstance(App.getInstance()).markDetailDone(detail);
                        KdsStatusSender.trackItem(detail);
                    }
                }
                onClosed.run();
            }

            @Override
            public void onItemClick(OrderSaleDetail orderSaleDetail) {
                // An item click closes the popup without saving any row.
                onClosed.run();
            }
        });
    }
}
