/*
 * GET /v1/kds-dine/detail-over-time returns cooking items that have run past their time limit,
 * merged per item id. Each item is measured from its sale time to now. Items with a positive
 * cooking time are checked against that time. The rest are checked against the red-warning minutes
 * from the view config. Matches are then merged, keeping the first entry per item id and summing
 * quantities.
 */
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


    /**
     * The map is local to each call, so grouping starts fresh for every request.
     */
    private void initMapDataOverTime(ArrayList<OrderSaleDetail> listNotDone, ArrayList<OrderSaleDetail> list) {
        HashMap<String, OrderSaleDetail> detailsByItemId = new HashMap<>();
        for (OrderSaleDetail orderSaleDetail : listNotDone) {
            mapDataOverTime(orderSaleDetail, detailsByItemId, list);
        }

    }


    private ArrayList<OrderSaleDetail> loadDataOverTime() {
        ArrayList<OrderSaleDetail> list = new ArrayList<>();
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        SaleDetailLog saleDetailLog = SaleDetailLog.getInstance(App.getInstance());
        ArrayList<OrderSaleDetail> listSale = saleDetailLog.getCookingItems();
        ArrayList<OrderSaleDetail> listNotDone = new ArrayList<>();
        for (OrderSaleDetail orderSaleDetail : listSale) {
            /**
             * Kiem tra neu thoi gian het han chay over time
             * theo TimeCooking trong detailSale
             */
            long elapsedMillis = System.currentTimeMillis() - orderSaleDetail.getTranDateSale();
            // Integer division truncates, so 179,999 ms counts as 2 minutes.
            long elapsedMinutes = elapsedMillis / 1000 / 60;
            if (orderSaleDetail.getTimeCooking() > 0) {
                // The item's own cooking time is compared with the elapsed time in milliseconds.
                if (elapsedMillis >= orderSaleDetail.getTimeCooking()) {
                    listNotDone.add(orderSaleDetail);
                }
            } else {
                // With no positive cooking time, only whole minutes count: with a red threshold of
                // 15, an item qualifies after 15 full minutes.
                if (elapsedMinutes >= viewConfig.getTimeWarningRed()) {
                    listNotDone.add(orderSaleDetail);
                }
            }

        }
        initMapDataOverTime(listNotDone, list);
        return list;
    }

    /**
     * The first entry seen for an item id becomes that group's entry and is modified in place;
     * later ones only add their quantity. For example, quantities 2 and 3 for one id give one
     * entry of 5. Output order follows first appearance.
     */
    private void mapDataOverTime(OrderSaleDetail orderSaleDetail, Map<String, OrderSaleDetail> detailsByItemId, ArrayList<OrderSaleDetail> list) {
        OrderSaleDetail groupedDetail = detailsByItemId.get(orderSaleDetail.getItemId());
        if (groupedDetail == null) {
            groupedDetail = orderSaleDetail;
            detailsByItemId.put(groupedDetail.getItemId(), orderSaleDetail);
            list.add(groupedDetail);
        } else {
            groupedDetail.setQuantity(groupedDetail.getQuantity() + orderSaleDetail.getQuantity());
        }
    }

}
