/*
 * Declares the calls to the POS's local server; the paths resolve under the base URL that
 * getLocalRetrofit builds. The two config reads send three ids each but under different query
 * names: ids for getPdaConfig and uids for getConfigs.
 */
package com.norrevik.fabikds.restful;

import response.PdaConfigResponse;
import response.SaleDetailListResponse;
import response.StringResponse;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The POS's local HTTP API (RetrofitClient.getLocalRetrofit): PDA settings, out-of-stock tracks,
 * daily item quantities and the order-control tickets.
 */
public interface PdaOrderApi {

    @GET("pda/config")
    Call<PdaConfigResponse> getPdaConfig(@Query("brand_id") String brandId,
                                         @Query("store_id") String storeId,
                                         @Query("device_id") String deviceId);

    @GET("pda/configs")
    Call<PdaConfigResponse> getConfigs(@Query("company_uid") String companyUid,
                                       @Query("brand_uid") String brandUid,
                                       @Query("store_uid") String storeUid);

    /**
     * Form-encoded, so item_id and quantity go as body fields rather than JSON. quantity is a
     * double and is sent in its string form, e.g. 2 is sent as "2.0".
     */
    @FormUrlEncoded
    @POST("pda/item-quantity")
    Call<StringResponse> changeItemQuantityPerDay(@Field("item_id") String itemId,
                                                  @Field("quantity") double quantity);

    @GET("kds/order-control")
    Call<SaleDetailListResponse> getKdsOrderControl();
}
