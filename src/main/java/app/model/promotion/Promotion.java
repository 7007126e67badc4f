/*
 * Represents a promotion package with its ids, names, prices, images and a nested
 * CustomizationData, filled by Gson or through setters. The package detail crosses a JSON string
 * boundary: setPackageDetail parses a string with the app's Gson, and getPackageDetailJson
 * serializes it back. Three checks decide availability at call time: isExpired compares the date
 * range with the system clock, while isValidWeekday and isValidHour test the current day and hour
 * against bit masks, where 0 means no restriction.
 */
package app.model.promotion;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.customization.CustomizationData;

import java.io.Serializable;
import java.util.Calendar;

import com.google.gson.annotations.SerializedName;

/**
 * Promotion record mapped by the keys in the SerializedName annotations; dates are compared against epoch
 * milliseconds.
 */
public class Promotion implements Serializable {

    @SerializedName("company_uid")
    private String companyUid;

    @SerializedName("brand_uid")
    private String brandUid;

    @SerializedName("store_uid")
    private String storeUid;

    @SerializedName("package_id")
    private String packageId;

    @SerializedName("promotion_uid")
    private String promotionUid;

    @SerializedName("promotion_id")
    private String promotionId;

    @SerializedName("id")
    private String id;

    @SerializedName("package_detail")
    private CustomizationData packageDetail;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("promotion_name")
    private String promotionName;

    @SerializedName("from_date")
    private long fromDate;

    @SerializedName("to_date")
    private long toDate;

    @SerializedName("type")
    private String type;

    @SerializedName("ta_value")
    private double taValue;

    @SerializedName("ots_value")
    private double otsValue;

    @SerializedName("sort")
    private int sortOrder;

    /**
     * The image paths default to empty strings, but their setters store whatever they are given,
     * including null.
     */
    @SerializedName("image_path_thumb")
    private String imagePathThumb = "";
    @SerializedName("image_path")
    private String imagePath = "";

    @SerializedName("description")
    private String description;

    @SerializedName("created_by")
    private String createdBy;

    @SerializedName("updated_by")
    private String updatedBy;

    @SerializedName("active")
    private int active;

    @SerializedName("package_color")
    private String packageColor = "";

    /**
     * Bit mask over hours of the day, with bit n for hour n; 0 allows every hour.
     */
    @SerializedName("time_sale_hour_day")
    private int timeSaleHourDay;

    /**
     * Bit mask over Calendar day-of-week values, with bit n for day n, so bit 0 is never tested; 0
     * allows every day.
     */
    @SerializedName("time_sale_date_week")
    private int timeSaleDateWeek;

    @SerializedName("include_item_custom")
    private int includeItemCustom;

    public void setActive(int active) {
        this.active = active;
    }

    public void setBrandUid(String brandUid) {
        this.brandUid = brandUid;
    }

    public void setCompanyUid(String companyUid) {
        this.companyUid = companyUid;
    }

    public void setPackageDetail(String packageDetail) {
        try {
            // Parses with the app's shared Gson; if parsing throws, the trace is printed and
            // packageDetail keeps its previous value. A null or empty string gives null from Gson
            // without an exception.
            this.packageDetail = App.getInstance().getGson().fromJson(packageDetail, CustomizationData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFromDate(long fromDate) {
        this.fromDate = fromDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageColor(String packageColor) {
        this.packageColor = packageColor;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImagePathThumb(String imagePathThumb) {
        this.imagePathThumb = imagePathThumb;
    }

    public void setOtsValue(double otsValue) {
        this.otsValue = otsValue;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setPromotionUid(String promotionUid) {
        this.promotionUid = promotionUid;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStoreUid(String storeUid) {
        this.storeUid = storeUid;
    }

    public void setTaValue(double taValue) {
        this.taValue = taValue;
    }

    public void setTimeSaleDateWeek(int timeSaleDateWeek) {
        this.timeSaleDateWeek = timeSaleDateWeek;
    }

    public void setTimeSaleHourDay(int timeSaleHourDay) {
        this.timeSaleHourDay = timeSaleHourDay;
    }

    public void setToDate(long toDate) {
        this.toDate = toDate;
    }

    public int getActive() {
        return active;
    }

    public String getBrandUid() {
        return brandUid;
    }

    public String getCompanyUid() {
        return companyUid;
    }

    public String getDescription() {
        return description;
    }

    public CustomizationData getPackageDetail() {
        return packageDetail;
    }

    public long getFromDate() {
        return fromDate;
    }

    public String getId() {
        return id;
    }

    public String getPackageColor() {
        // Returns an empty string whenever packageColor is null, including after
        // setPackageColor(null).
        return packageColor == null ? "" : packageColor;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImagePathThumb() {
        return imagePathThumb;
    }

    public String getPackageDetailJson() {
        // Serializes with the app's shared Gson, so a null packageDetail gives the text null.
        return App.getInstance().getGson().toJson(packageDetail);
    }

    public double getOtsValue() {
        return otsValue;
    }

    public String getPackageIdValue() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionUid() {
        return promotionUid;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getStoreUid() {
        return storeUid;
    }

    public double getTaValue() {
        return taValue;
    }

    public int getTimeSaleDateWeek() {
        return timeSaleDateWeek;
    }

    public int getTimeSaleHourDay() {
        return timeSaleHourDay;
    }

    public long getToDate() {
        return toDate;
    }

    public boolean isExpired() {
        // Example: with fromDate 1000 and toDate 2000, a current time of 1500 gives false, 2500 or
        // 500 gives true, and exactly 2000 still gives false.
        long currentTime = System.currentTimeMillis();
        // Returns true once toDate is before now or while the promotion has not yet started.
        return toDate < currentTime || currentTime < fromDate;
    }

    public boolean isValidWeekday() {
        // Zero means no weekday restriction, so the promotion is valid every day.
        if (timeSaleDateWeek == 0) {
            return true;
        }
        final Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the default time zone.
        int currentDateWeek = calendar.get(Calendar.DAY_OF_WEEK);
        final long flag = (long) Math.pow(2, currentDateWeek);

        // Example: mask 6 (binary 110) sets bits 1 and 2, so only Sunday and Monday pass; on
        // Tuesday the flag is 8, and 6 & 8 = 0.
        return (timeSaleDateWeek & flag) > 0;
    }

    public boolean isValidHour() {
        if (timeSaleHourDay == 0) {
            return true;
        }

        final Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23, so every flag fits in the int mask.
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        long flag = (long) Math.pow(2, currentHour);
        // Example: mask 1536 is 512 + 1024, bits 9 and 10, so the promotion is valid from 9:00 to
        // 10:59 and false at 11:00, because 1536 & 2048 = 0.
        return (timeSaleHourDay & flag) > 0;
    }
}
