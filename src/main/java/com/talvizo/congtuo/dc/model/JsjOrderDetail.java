/*
 * Carries one airport pickup or drop-off order from the list to the detail and flow screens. It is
 * Serializable so that the whole object can ride in an Intent extra and be rebuilt on the
 * receiving side with all twenty string fields. Every field is set and read through a plain getter
 * and setter without checks. Prices, coordinates and statuses therefore stay text, and any parsing
 * is left to the code that reads them.
 */
package com.talvizo.congtuo.dc.model;

import java.io.Serializable;

/**
 * 接送机订单详情, passed to the detail and flow screens in an Intent.
 */
public class JsjOrderDetail implements Serializable{
    /**
     * A fixed serialization version: as long as this number is kept, objects written before fields
     * are added or removed still deserialize, with new fields left null and dropped ones ignored.
     */
    private static final long serialVersionUID = 1L;
    private String orderUuid;//订单标识
    private String orderCode;//订单号
    private String useTime;//使用时间
    private String carTypeName;//车型名字
    private String depart;//出发地
    private String departDetail;
    private String termini;//目的地
    private String terminiDetail;
    private String flightNo;//航班号
    private String tipFlight;
    private String tipDriver;//打赏
    /**
     * Kept as text, so "35" and "35.0" stay different strings; parse the value before comparing or
     * adding amounts.
     */
    private String price;//价格
    /**
     * Each of stJw and endJw holds a whole coordinate pair in a single string; this class does not
     * fix the separator or the order of latitude and longitude.
     */
    private String stJw;//接经纬
    private String endJw;//送经纬
    private String paName;//乘客姓名
    private String paMobile;//乘客电话
    private String productName;//产品名
    /**
     * Only one reason string is kept, and it is not cleared when status changes, since every
     * setter works on its own field.
     */
    private String cancelReason;//取消原因
    private String status;//状态
    /**
     * Set separately from status, and nothing here derives one from the other, so whoever builds
     * the object must fill both.
     */
    private String timeStatus;

    public String getOrderUuid() {
        return orderUuid;
    }
    public void setOrderUuid(String orderUuid) {
        this.orderUuid = orderUuid;
    }
    public String getOrderCode() {
        return orderCode;
    }
    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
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
    public String getDepartDetail() {
        return departDetail;
    }
    public void setDepartDetail(String departDetail) {
        this.departDetail = departDetail;
    }
    public String getTermini() {
        return termini;
    }
    public void setTermini(String termini) {
        this.termini = termini;
    }
    public String getTerminiDetail() {
        return terminiDetail;
    }
    public void setTerminiDetail(String terminiDetail) {
        this.terminiDetail = terminiDetail;
    }
    public String getFlightNo() {
        return flightNo;
    }
    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }
    public String getTipFlight() {
        return tipFlight;
    }
    public void setTipFlight(String tipFlight) {
        this.tipFlight = tipFlight;
    }
    public String getTipDriver() {
        return tipDriver;
    }
    public void setTipDriver(String tipDriver) {
        this.tipDriver = tipDriver;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getStJw() {
        return stJw;
    }
    public void setStJw(String stJw) {
        this.stJw = stJw;
    }
    public String getEndJw() {
        return endJw;
    }
    public void setEndJw(String endJw) {
        this.endJw = endJw;
    }
    public String getPaName() {
        return paName;
    }
    public void setPaName(String paName) {
        this.paName = paName;
    }
    public String getPaMobile() {
        return paMobile;
    }
    public void setPaMobile(String paMobile) {
        this.paMobile = paMobile;
    }
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getCancelReason() {
        return cancelReason;
    }
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getTimeStatus() {
        return timeStatus;
    }
    public void setTimeStatus(String timeStatus) {
        this.timeStatus = timeStatus;
    }
}
