/*
 * Carries one order's details as a serializable bean: order identifiers, passenger name and phone,
 * timing, place, product and car type, status, and charge items for distance, hours and extra
 * costs. It does no work beyond storing what setters put in and returning it, plus a toString that
 * joins every field. Text values, including the price, stay as strings, while charge amounts use
 * wrapper numbers that may be null.
 */
package com.talvizo.congtuo.dc.model;

import java.io.Serializable;

public class BcOrderDetail implements Serializable{
 
	/**
	 * An explicit serialVersionUID stops Java serialization from deriving one from the class
	 * shape, so adding a field keeps older serialized forms readable, with the new field coming
	 * back null; changing this number makes earlier streams fail to load with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -9126292563608861648L;
	private String orderCode;//订单号
    private String orderUuid;//订单标识
    private String paName;//乘客姓名
    private String paMobile;//乘客电话
    private String useTime;//使用时间
    /**
     * Price is a String, unlike the numeric charge fields below, so any arithmetic on it needs
     * parsing by the caller, and a non-numeric value fails only at that point.
     */
    private String price;//价格
    private String depart;
    private String departDetail;
    private String useDays;//用车天数
    private String productName;//产品名
    private String carTypeName;//车型名字
    private String stJw;//接经纬
    private String status;//状态
    private String beginTime;//开始时间
    private String endTime;//结束时间
    private String timeStatus;
    private String tipDriver;//打赏
    private String cancelReason;//取消原因
    private String packageDescription;//套餐详情
    /**
     * The charge fields are Integer rather than int, so an unset value is null and distinct from
     * 0; passing a getter's result where an int is expected unboxes it and throws
     * NullPointerException when it is null.
     */
    private Integer kilometres;//公里
    /**
     * Only hours is a Double, so a fractional value such as 1.5 is kept rather than truncated.
     */
    private Double hours;//小时
    private Integer nonOccupancySurcharge;//空驶费
    private Integer hotelExpense;//住宿费
    private Integer catering;//餐费
    private Integer overTime;//超时
    private Integer overKm;//超公里
    
    public String getOrderCode() {
        return orderCode;
    }
    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
    public String getOrderUuid() {
        return orderUuid;
    }
    public void setOrderUuid(String orderUuid) {
        this.orderUuid = orderUuid;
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
    public String getUseTime() {
        return useTime;
    }
    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getDepart() {
        return depart;
    }
    public void setDepart(String depart) {
        this.depart = depart;
    }
    public String getCarTypeName() {
        return carTypeName;
    }
    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }
    public String getStJw() {
        return stJw;
    }
    public void setStJw(String stJw) {
        this.stJw = stJw;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getBeginTime() {
        return beginTime;
    }
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getTimeStatus() {
        return timeStatus;
    }
    public void setTimeStatus(String timeStatus) {
        this.timeStatus = timeStatus;
    }
    public String getTipDriver() {
        return tipDriver;
    }
    public void setTipDriver(String tipDriver) {
        this.tipDriver = tipDriver;
    }
    public String getCancelReason() {
        return cancelReason;
    }
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
    public String getProductName() {
        return productName;
    }
    public void setProductName(String productName) {
        this.productName = productName;
    }
    public String getUseDays() {
        return useDays;
    }
    public void setUseDays(String useDays) {
        this.useDays = useDays;
    }
    /**
     * Returns whatever was last set, or null if the setter was never called; no default of 0 is
     * supplied.
     */
    public Integer getKilometres() {
        return kilometres;
    }
    public void setKilometres(Integer kilometres) {
        this.kilometres = kilometres;
    }
    public Double getHours() {
        return hours;
    }
    public void setHours(Double hours) {
        this.hours = hours;
    }
    public Integer getNonOccupancySurcharge() {
        return nonOccupancySurcharge;
    }
    public void setNonOccupancySurcharge(Integer nonOccupancySurcharge) {
        this.nonOccupancySurcharge = nonOccupancySurcharge;
    }
    public Integer getHotelExpense() {
        return hotelExpense;
    }
    public void setHotelExpense(Integer hotelExpense) {
        this.hotelExpense = hotelExpense;
    }
    public Integer getCatering() {
        return catering;
    }
    public void setCatering(Integer catering) {
        this.catering = catering;
    }
    public Integer getOverTime() {
        return overTime;
    }
    public void setOverTime(Integer overTime) {
        this.overTime = overTime;
    }
    public Integer getOverKm() {
        return overKm;
    }
    public void setOverKm(Integer overKm) {
        this.overKm = overKm;
    }
    public String getPackageDescription() {
        return packageDescription;
    }
    public void setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
    }
    public String getDepartDetail() {
        return departDetail;
    }
    public void setDepartDetail(String departDetail) {
        this.departDetail = departDetail;
    }
    /**
     * Builds the text by plain concatenation in declaration order, so null fields appear as the
     * word null; the passenger name and phone number are included, so any log line that prints
     * this object carries them too.
     */
    @Override
    public String toString() {
        return "BcOrderDetail [orderCode=" + orderCode + ", orderUuid=" + orderUuid + ", paName=" + paName
                + ", paMobile=" + paMobile + ", useTime=" + useTime + ", price=" + price + ", depart=" + depart
                + ", departDetail=" + departDetail + ", useDays=" + useDays + ", productName=" + productName
                + ", carTypeName=" + carTypeName + ", stJw=" + stJw + ", status=" + status + ", beginTime="
                + beginTime + ", endTime=" + endTime + ", timeStatus=" + timeStatus + ", tipDriver=" + tipDriver
                + ", cancelReason=" + cancelReason + ", packageDescription=" + packageDescription + ", kilometres="
                + kilometres + ", hours=" + hours + ", nonOccupancySurcharge=" + nonOccupancySurcharge
                + ", hotelExpense=" + hotelExpense + ", catering=" + catering + ", overTime=" + overTime
                + ", overKm=" + overKm + "]";
    }
     
}
