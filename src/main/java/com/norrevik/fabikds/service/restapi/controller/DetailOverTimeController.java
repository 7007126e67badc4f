package com.norrevik.fabikds.service.restapi.controller;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;

import app.model.config.ViewConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import response.OrderSaleDetailResponse;

import app.database.SaleDetailLog;

import ru.skornei.restserver.annotations.Produces;
import ru.skornei.restserver.annotations.RequiresAuthentication;
import ru.skornei.restserver.annotations.RestController;
import ru.skornei.restserver.annotations.methods.GET;
import ru.skornei.restserver.server.protocol.RequestInfo;
import ru.skornei.restserver.server.protocol.ResponseInfo;

@RestController("/v1/kds-dine/detail-over-time")
public class DetailOverTimeController extends BaseController {
    private static final String TAG = "DetailItemController";


    @Produces("application/json")
    @RequiresAuthentication
    @GET
    public OrderSaleDetailResponse getDetailItem(ResponseInfo responseInfo, RequestInfo rq) {
        OrderSaleDetailResponse response = new OrderSaleDetailResponse();
        response.setData(loadDataOverTime());
        return response;
    }


    private void initMapDataOverTime(ArrayList<OrderSaleDetail> listNotDone, ArrayList<OrderSaleDetail> list) {
        HashMap<String, OrderSaleDetail> hashMap = new HashMap<>();
        for (OrderSaleDetail obj : listNotDone) {
            mapDataOverTime(obj, hashMap, list);
        }

    }


    private ArrayList<OrderSaleDetail> loadDataOverTime() {
        ArrayList<OrderSaleDetail> list = new ArrayList<>();
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        SaleDetailLog saleDetailLog = SaleDetailLog.getInstance(App.getInstance());
        ArrayList<OrderSaleDetail> listSale = saleDetailLog.getCookingItems();
        ArrayList<OrderSaleDetail> listNotDone = new ArrayList<>();
        for (OrderSaleDetail obj : listSale) {
            /**
             * Kiem tra neu thoi gian het han chay over time
             * theo TimeCooking trong detailSale
             */
            long valueTime = System.currentTimeMillis() - obj.getTranDateSale();
            long time = valueTime / 1000 / 60;
            if (obj.getTimeCooking() > 0) {
                if (valueTime >= obj.getTimeCooking()) {
                    listNotDone.add(obj);
                }
            } else {
                if (time >= viewConfig.getTimeWarningRed()) {
                    listNotDone.add(obj);
                }
            }

        }
        initMapDataOverTime(listNotDone, list);
        return list;
    }

    private void mapDataOverTime(OrderSaleDetail obj, Map<String, OrderSaleDetail> hashMap, ArrayList<OrderSaleDetail> list) {
        OrderSaleDetail sale1 = hashMap.get(obj.getItemId());
        if (sale1 == null) {
            sale1 = obj;
            hashMap.put(sale1.getItemId(), obj);
            list.add(sale1);
        } else {
            sale1.setQuantity(sale1.getQuantity() + obj.getQuantity());
        }
    }

}
