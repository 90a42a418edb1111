/*
 * One goods as Gson fills it from the backend's answers. There are no setters, so values stay as
 * parsed. The string fields are null when their key is absent, while monthSales and yunfeixian
 * default to 0.
 */
package beans;

import java.io.Serializable;

/**
 * One goods as the backend lists and details it. Serializable, so DetailActivity can hand it to
 * ShareGoodsActivity in an Intent.
 */
public class ReturnData implements Serializable {
    /**
     * Gson matches JSON keys to these field names, so renaming a field stops that key from being
     * read.
     */
    private String goodsid;
    private String title;
    private String desc;
    private String mainPic;
    private String item_url;
    private String shopType;
    private String actualPrice;
    private String couponPrice;
    private String brokerage;
    private String goodsTkl;
    private int monthSales;
    private int yunfeixian;

    public String getGoodsid() {
        return goodsid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getMainPic() {
        return mainPic;
    }

    public String getItem_url() {
        return item_url;
    }

    public String getShopType() {
        return shopType;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public String getBrokerage() {
        return brokerage;
    }

    public String getGoodsTkl() {
        return goodsTkl;
    }

    public int getMonthSales() {
        return monthSales;
    }

    public int getYunfeixian() {
        return yunfeixian;
    }
}
