/*
 * GET /v1/kds-dine/detail-item-type returns the cooking items from SaleDetailLog grouped by type,
 * wrapped in OrderSaleDetailResponse.
 */
package com.norrevik.fabikds.service.restapi.controller;

import com.norrevik.fabikds.app.App;

import response.OrderSaleDetailResponse;

import app.database.SaleDetailLog;

import ru.skornei.restserver.annotations.Produces;
import ru.skornei.restserver.annotations.RequiresAuthentication;
import ru.skornei.restserver.annotations.RestController;
import ru.skornei.restserver.annotations.methods.GET;
import ru.skornei.restserver.server.protocol.RequestInfo;
import ru.skornei.restserver.server.protocol.ResponseInfo;

@RestController("/v1/kds-dine/detail-item-type")
public class DetaiGroupItemTypeController extends BaseController {
    private static final String TAG = "DetaiGroupItemTypeController";


    @Produces("application/json")
    @RequiresAuthentication
    @GET
    public OrderSaleDetailResponse getDetailItem(ResponseInfo responseInfo, RequestInfo rq) {
        OrderSaleDetailResponse response = new OrderSaleDetailResponse();
        SaleDetailLog saleDetailLog = SaleDetailLog.getInstance(App.getInstance());
        response.setData(saleDetailLog.getCookingItemsByType());
        return response;
    }


}
