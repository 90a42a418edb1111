/*
 * One search hit as Gson fills it from a result page's mapData. Field names match the JSON keys,
 * and every value, prices included, stays a string.
 */
package beans;

/**
 * One search hit.
 */
public class OptionalBack {
    private String item_id;
    private String title;
    private String pict_url;
    private String zk_final_price;
    private String coupon_amount;
    private String brokerage;

    public String getItem_id() {
        return item_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPict_url() {
        return pict_url;
    }

    public String getZk_final_price() {
        return zk_final_price;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public String getBrokerage() {
        return brokerage;
    }
}
