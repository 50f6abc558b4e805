/*
 * One row of the order list, held as nine plain strings that each pass through a getter and setter
 * with no checks. Several order kinds share this shape. orderType is the only field here that
 * tells them apart, so how termini is read depends on it.
 */
package com.talvizo.congtuo.dc.model;

/**
 * 订单列表的一行. For a charter, termini holds its use days.
 */
public class OrderList{
    private String orderUuid;//订单标识
    /**
     * Read this before termini: charter rows and other rows fill that same slot with different
     * things, so termini alone cannot say which it holds.
     */
    private String orderType;//订单类型
    private String price;//价格
    private String useTime;//使用时间
    private String carTypeName;//车型名字
    private String depart;//出发地
    private String termini;//目的地
    private String productName;//产品名
    /**
     * Kept as text like price, so any comparison with a status code is a string comparison.
     */
    private String status;//状态

    public String getOrderUuid() {
        return orderUuid;
    }
    public void setOrderUuid(String orderUuid) {
        this.orderUuid = orderUuid;
    }
    public String getOrderType() {
        return orderType;
    }
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getUseTime() {
        return useTime;
    }
    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }
    public String getCarTypeName() {
        return carTypeName;
    }
    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }
    public String getDepart() {
        return depart;
    }
    public void setDepart(String depart) {
        this.depart = depart;
    }
    public String getTermini() {
        return termini;
    }
    public void setTermini(String termini) {
        this.termini = termini;
    }
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}
