/*
 * Two POSTs to the cloud tracking service, each sending its record as the JSON body: a TrackItem
 * to sync-controller and a HubUpdate to order-status.
 */
package com.norrevik.fabikds.restful;

import i3.HubUpdate;
import response.StringResponse;
import response.TrackingResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import tracklog.TrackItem;

/**
 * The cloud's tracking API (RetrofitClient.getCloudRetrofitAlt): completion records and order
 * hub status changes queued in DM_DATA_LOG.
 */
public interface KdsSyncApi {

    @POST("v1/kds/sync-controller")
    Call<TrackingResponse> syncController(@Body TrackItem trackItem);

    @POST("v1/kds/order-status")
    Call<StringResponse> changeOrderStatus(@Body HubUpdate hubUpdate);
}
