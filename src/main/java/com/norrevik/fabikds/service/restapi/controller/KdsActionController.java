/*
 * POST /v1/kds-dine/kds-action-done receives a DmPdaWrapKds body. Each OrderSaleDetail is marked
 * done in SaleDetailLog and reported through KdsStatusSender. Each SaleDetail2 is marked done as
 * an item.
 */
package com.norrevik.fabikds.service.restapi.controller;

import app.tracking.KdsStatusSender;

import app.database.SaleDetailLog;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.pda.DmPdaWrapKds;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;

import java.util.ArrayList;

import response.StringResponse;

import ru.skornei.restserver.annotations.Produces;
import ru.skornei.restserver.annotations.RequiresAuthentication;
import ru.skornei.restserver.annotations.RestController;
import ru.skornei.restserver.annotations.methods.POST;
import ru.skornei.restserver.server.protocol.RequestInfo;
import ru.skornei.restserver.server.protocol.ResponseInfo;

@RestController("/v1/kds-dine/kds-action-done")
public class KdsActionController extends BaseController {
    private static final String TAG = "KdsDineController";

    /**
     * Marks the given details and items as done; always answers "1".
     */
    @Produces("application/json")
    @RequiresAuthentication
    @POST
    public StringResponse updateSale(RequestInfo requestInfo, ResponseInfo responseInfo, DmPdaWrapKds dmPdaWrap) {
        StringResponse response = new StringResponse();
        SaleDetailLog saleDetailLog = SaleDetailLog.getInstance(App.getInstance());
        // Either list may be null or empty; the two are handled independently.
        final ArrayList<OrderSaleDetail> orderSaleDetails = dmPdaWrap.getListOrderSaleDetails();
        final ArrayList<SaleDetail2> saleDetails = dmPdaWrap.getListSaleDetails();
        if (orderSaleDetails != null && !orderSaleDetails.isEmpty()) {

            for (OrderSaleDetail orderSaleDetail : orderSaleDetails) {
                /**
                 * Cap nhat lai trang thai cook trong log
                 */
                saleDetailLog.markDetailDone(orderSaleDetail);
                // Tracking follows the log update for each detail, one at a time.
                KdsStatusSender.trackItem(orderSaleDetail);
            }

        }
        if (saleDetails != null && !saleDetails.isEmpty()) {
            for (SaleDetail2 saleDetail : saleDetails) {
                /**
                 * Cap nhat lai trang thai complete trong log
                 */
                saleDetailLog.markItemDone(saleDetail);
            }
        }
        response.setData("1");
        return response;
    }

}
