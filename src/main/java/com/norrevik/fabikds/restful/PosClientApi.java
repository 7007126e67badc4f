/*
 * Declares the cloud endpoints, resolved under the base URL from getCloudRetrofit. Device calls
 * look up, register, update or activate this device. Auth calls log staff in and fetch or refresh
 * a token. Store-data GETs take company, brand and store uids plus a limit. The order of those
 * query parameters differs between methods: getItems takes brand before store, while getAreas
 * takes company first, so arguments must be passed by position with care.
 */
package com.norrevik.fabikds.restful;

import app.model.config.DeviceInfo;
import auth.LoginRequest;
import printer.model.PrinterDevice;
import response.BillTemplateResponse;
import response.ItemCatalogResponse;
import response.ItemDetailResponse;
import response.ItemListResponse;
import response.ItemResponse;
import response.ItemTypeListResponse;
import response.PrinterDeviceListResponse;
import response.PrinterDeviceResponse;
import response.RevisionCustomizationResponse;
import response.RevisionDataResponse;
import response.RevisionEntityResponse;
import response.PromotionListResponse;
import response.RevisionItemResponse;
import response.RevisionListResponse;
import response.PromotionListResponse;
import response.SourceListResponse;
import response.StringResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The cloud API (RetrofitClient.getCloudRetrofit): devices, staff login and the store's data,
 * each list with its revision.
 */
public interface PosClientApi {

    /**
     * Looks the device up by an id sent as a query parameter; the reply is a single-item
     * ItemResponse.
     */
    @GET("v1/devices/info")
    Call<ItemResponse> getDeviceInfo(@Query("device_id") String deviceId);

    /**
     * Register, update and activate all post the whole DeviceInfo as JSON and share one reply
     * type, so they differ only in their path.
     */
    @POST("v1/devices/register")
    Call<ItemResponse> registerDevice(@Body DeviceInfo deviceInfo);

    @POST("v1/devices/update")
    Call<ItemResponse> updateDevice(@Body DeviceInfo deviceInfo);

    @POST("v1/devices/activate")
    Call<ItemResponse> activateDevice(@Body DeviceInfo deviceInfo);

    /**
     * Arguments go type, store, brand, company, which is the reverse of the order getAreas uses.
     */
    @GET("v1/devices")
    Call<RevisionItemResponse> getDevicesByType(@Query("type") String type,
                                                @Query("store_uid") String storeUid,
                                                @Query("brand_uid") String brandUid,
                                                @Query("company_uid") String companyUid);

    /**
     * limit is an int, so it is always sent in the query, 0 included.
     */
    @GET("v1/devices/revisions")
    Call<RevisionEntityResponse> getDeviceRevisions(@Query("brand_uid") String brandUid,
                                                    @Query("company_uid") String companyUid,
                                                    @Query("store_uid") String storeUid,
                                                    @Query("limit") int limit);

    /**
     * login and refreshToken post the same LoginRequest body; login is answered with an item
     * detail, refreshToken with a string.
     */
    @POST("v1/auth/login")
    Call<ItemDetailResponse> login(@Body LoginRequest request);

    @POST("v1/auth/refresh-token")
    Call<StringResponse> refreshToken(@Body LoginRequest request);

    /**
     * Takes no parameters; the only identity it carries is the Authorization header the client
     * interceptor adds when a token is stored.
     */
    @GET("v1/auth/token")
    Call<StringResponse> getToken();

    @GET("v1/areas")
    Call<RevisionDataResponse> getAreas(@Query("company_uid") String companyUid,
                                        @Query("brand_uid") String brandUid,
                                        @Query("store_uid") String storeUid,
                                        @Query("limit") int limit);

    @GET("v1/tables")
    Call<RevisionListResponse> getTables(@Query("company_uid") String companyUid,
                                         @Query("brand_uid") String brandUid,
                                         @Query("store_uid") String storeUid,
                                         @Query("limit") int limit);

    @GET("v1/sources")
    Call<SourceListResponse> getSources(@Query("company_uid") String companyUid,
                                        @Query("brand_uid") String brandUid,
                                        @Query("store_uid") String storeUid,
                                        @Query("limit") int limit);

    @GET("v1/customizations")
    Call<RevisionCustomizationResponse> getCustomization(@Query("company_uid") String companyUid,
                                                         @Query("brand_uid") String brandUid,
                                                         @Query("store_uid") String storeUid,
                                                         @Query("limit") int limit);

    /**
     * The only store-data read here without a limit parameter.
     */
    @GET("v1/bill-templates")
    Call<BillTemplateResponse> getBillTemplates(@Query("company_uid") String companyUid,
                                                @Query("brand_uid") String brandUid,
                                                @Query("store_uid") String storeUid);

    /**
     * Packages come back as PromotionListResponse, the same reply type as getPromotions. Store
     * comes before brand here, unlike getAreas.
     */
    @GET("v1/packages")
    Call<PromotionListResponse> getPackages(@Query("company_uid") String companyUid,
                                         @Query("store_uid") String storeUid,
                                         @Query("brand_uid") String brandUid,
                                         @Query("limit") int limit);

    @GET("v1/item-types")
    Call<ItemTypeListResponse> getItemTypes(@Query("brand_uid") String brandUid,
                                            @Query("store_uid") String storeUid,
                                            @Query("company_uid") String companyUid,
                                            @Query("limit") int limit);

    /**
     * mode is passed through as a plain query value; a null mode leaves the parameter out of the
     * URL.
     */
    @GET("v1/items")
    Call<ItemListResponse> getItems(@Query("brand_uid") String brandUid,
                                    @Query("store_uid") String storeUid,
                                    @Query("company_uid") String companyUid,
                                    @Query("mode") String mode,
                                    @Query("limit") int limit);

    @GET("v1/promotions")
    Call<PromotionListResponse> getPromotions(@Query("store_uid") String storeUid,
                                          @Query("brand_uid") String brandUid,
                                          @Query("company_uid") String companyUid,
                                          @Query("limit") int limit);

    /**
     * Sends both company_uid and company_id as separate parameters.
     */
    @GET("v1/store")
    Call<ItemCatalogResponse> getStore(@Query("store_uid") String storeUid,
                                       @Query("brand_uid") String brandUid,
                                       @Query("company_uid") String companyUid,
                                       @Query("company_id") String companyId,
                                       @Query("limit") int limit);

    /**
     * Printer calls take no store ids. getPrinters lists the printers, and savePrinter posts one
     * PrinterDevice as JSON.
     */
    @GET("v1/printers")
    Call<PrinterDeviceListResponse> getPrinters();

    @POST("v1/printers")
    Call<PrinterDeviceResponse> savePrinter(@Body PrinterDevice printer);

    /**
     * The id is placed in the path and URL-encoded by Retrofit, e.g. id p1 gives
     * v1/printers/p1/delete.
     */
    @POST("v1/printers/{id}/delete")
    Call<PrinterDeviceResponse> deletePrinter(@Path("id") String printerDeviceId);
}
