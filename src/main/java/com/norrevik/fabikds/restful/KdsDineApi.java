/*
 * Declares the calls this device makes to another KDS Dine device's REST server: five GETs for
 * different detail listings, all answered as OrderSaleDetailResponse, and one POST that sends done
 * items as a JSON body. The paths are relative, so they resolve under the host URL that
 * createRetrofitForHost builds.
 */
package com.norrevik.fabikds.restful;

import com.norrevik.fabikds.model.pda.DmPdaWrapKds;

import response.OrderSaleDetailResponse;
import response.StringResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The REST server of another KDS Dine device (service/restapi, port 8082), as the KDS View reads it.
 */
public interface KdsDineApi {

    @GET("v1/kds-dine/detail-item")
    Call<OrderSaleDetailResponse> getDetailItems();

    @GET("v1/kds-dine/detail-table")
    Call<OrderSaleDetailResponse> getDetailTables();

    @GET("v1/kds-dine/detail-item-type")
    Call<OrderSaleDetailResponse> getDetailItemTypes();

    @GET("v1/kds-dine/detail-group-item")
    Call<OrderSaleDetailResponse> getDetailGroupItems();

    @GET("v1/kds-dine/detail-over-time")
    Call<OrderSaleDetailResponse> getDetailOverTime();

    @POST("v1/kds-dine/kds-action-done")
    Call<StringResponse> submitDoneItems(@Body DmPdaWrapKds dmPdaWrapKds);
}
