/*
 * A LitePal table row for one visited goods. Each save stores the fields copied in through the
 * setters, and nothing in this class updates or merges existing rows.
 */
package model;

import org.litepal.crud.LitePalSupport;

/**
 * One visited goods; time is the text from CommonUtil.getDateTime, so it sorts as text.
 */
public class History extends LitePalSupport {
    /**
     * There is no setter. LitePal assigns the id when the row is saved, so it reads 0 before that.
     */
    private long id;
    private String goodid;
    private String title;
    private String couponPrice;
    private String actualPrice;
    /**
     * The prices and this value are kept as the strings they were given.
     */
    private String money;
    private String imgurl;
    /**
     * Holds text such as "2000-01-01 00:00:00". Because the format is fixed-width with the largest
     * unit first, ordering by "time desc" lists the newest visit first.
     */
    private String time;
    private int monthSales;

    public long getId() {
        return id;
    }

    public String getGoodid() {
        return goodid;
    }

    public void setGoodid(String goodid) {
        this.goodid = goodid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getMonthSales() {
        return monthSales;
    }

    public void setMonthSales(int monthSales) {
        this.monthSales = monthSales;
    }
}
