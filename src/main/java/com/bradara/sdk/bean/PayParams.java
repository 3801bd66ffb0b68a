/*
 * Plain holder with getters and setters and no checks. openPay sends price, server name, product
 * name, extension, order id, order_ctype, aid, cps_id and sUid as query keys.
 */
package com.bradara.sdk.bean;

// Order handed from XYSdk.pay to GameSDK; openPay reads the fields sent to the pay page
public class PayParams {
    /**
     * openPay formats this with String.valueOf, so 600 is sent as "600".
     */
    private int price;
    private String serverName;
    private String productName;
    private String productDesc;
    private String extension;
    private String orderID;
    /**
     * Sent unchanged as the order_ctype query key.
     */
    private String order_ctype;
    private String aid;
    /**
     * Sent unchanged as the cps_id query key.
     */
    private String cps_id;
    /**
     * Sent as the uid query key.
     */
    private String sUid;
    private String channelId;
    private String sAppChannelName;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrder_ctype() {
        return order_ctype;
    }

    public void setOrder_ctype(String order_ctype) {
        this.order_ctype = order_ctype;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCps_id() {
        return cps_id;
    }

    public void setCps_id(String cps_id) {
        this.cps_id = cps_id;
    }

    public String getsUid() {
        return sUid;
    }

    public void setsUid(String sUid) {
        this.sUid = sUid;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setsAppChannelName(String sAppChannelName) {
        this.sAppChannelName = sAppChannelName;
    }
}
