/*
 * Holds one trip's mutable state as plain strings: start and end kilometre readings and times, a
 * payment value, a status and a tips text, plus an open flag. Nothing is parsed or checked, so
 * callers own each string's format, and every field stays null until set.
 */
package com.talvizo.congtuo.dc.model;

public class BcFlow{
    private String proPay;
    private String endkm;
    private String endtime;
    private String stkm;
    private String sttime;
    private boolean isOpen;
    
    public String getProPay() {
        return proPay;
    }
    public void setProPay(String proPay) {
        this.proPay = proPay;
    }
    public String getEndkm() {
        return endkm;
    }
    public void setEndkm(String endkm) {
        this.endkm = endkm;
    }
    public String getEndtime() {
        return endtime;
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }
    public String getStkm() {
        return stkm;
    }
    public void setStkm(String stkm) {
        this.stkm = stkm;
    }
    public String getSttime() {
        return sttime;
    }
    public void setSttime(String sttime) {
        this.sttime = sttime;
    }
    /**
     * The boolean uses the isX/setX bean pattern, so bean-based mappers see the property as open,
     * not isOpen.
     */
    public boolean isOpen() {
        return isOpen;
    }
    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
    private String status;
    private String tips;
    
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getTips() {
        return tips;
    }
    public void setTips(String tips) {
        this.tips = tips;
    }
    
}
