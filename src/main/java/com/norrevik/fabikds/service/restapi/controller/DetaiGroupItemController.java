/*
 * GET /v1/kds-dine/detail-item returns cooking items grouped by item. Each summary row carries the
 * list of individual cooking details for that item.
 */
package com.norrevik.fabikds.service.restapi.controller;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import java.util.ArrayList;

import response.OrderSaleDetailResponse;

import app.database.SaleDetailLog;

import ru.skornei.restserver.annotations.Produces;
import ru.skornei.restserver.annotations.RequiresAuthentication;
import ru.skornei.restserver.annotations.RestController;
import ru.skornei.restserver.annotations.methods.GET;
import ru.skornei.restserver.server.protocol.RequestInfo;
import ru.skornei.restserver.server.protocol.ResponseInfo;

@RestController("/v1/kds-dine/detail-group-item")
public class DetaiGroupItemController extends BaseController {
    private static final String TAG = "DetaiGroupItemController";


    @Produces("application/json")
    @RequiresAuthentication
    @GET
    public OrderSaleDetailResponse getDetailItem(ResponseInfo responseInfo, RequestInfo rq) {
        OrderSaleDetailResponse response = new OrderSaleDetailResponse();
        response.setData(loadDataSummary());
        return response;
    }


    /**
     * Fetches summary rows by name, then for each row runs a query by item id and valueDetail and
     * attaches the matching details. The cost is one query per summary row. An empty summary
     * yields an empty list with no further queries.
     */
    private ArrayList<OrderSaleDetail> loadDataSummary() {
        SaleDetailLog saleDetailLog = SaleDetailLog.getInstance(App.getInstance());
        ArrayList<OrderSaleDetail> listItemSummary = saleDetailLog.getCookingSummaryByName();
        for (OrderSaleDetail orderSaleDetail : listItemSummary) {
            double quantity = orderSaleDetail.getQuantity();
            ArrayList<OrderSaleDetail> listCookingDetail = saleDetailLog.getCookingByItemName(orderSaleDetail.getItemId(), orderSaleDetail.getValueDetail());
            orderSaleDetail.setListSaleDetail(listCookingDetail);
        }
        return listItemSummary;
    }

}
