/*
 * Holds one period's order figures (date, amount, count) together with the overall totals. All
 * values are strings kept exactly as set. Nothing here parses, sums or checks them, so a total
 * need not match its rows, and a field that is never set stays null.
 */
package com.talvizo.congtuo.dc.model;

/**
 * 我的订单统计: one row a day or a month, and the totals.
 */
public class CountMyOrder{
    private String itemDate;//日期
    private String itemMoney;//金额
    private String itemNum;//单数
    private String totalMoney;//总金额
    private String totalNum;//总单数

    public String getItemDate() {
        return itemDate;
    }
    public void setItemDate(String itemDate) {
        this.itemDate = itemDate;
    }
    public String getItemMoney() {
        return itemMoney;
    }
    public void setItemMoney(String itemMoney) {
        this.itemMoney = itemMoney;
    }
    public String getItemNum() {
        return itemNum;
    }
    public void setItemNum(String itemNum) {
        this.itemNum = itemNum;
    }
    public String getTotalMoney() {
        return totalMoney;
    }
    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }
    public String getTotalNum() {
        return totalNum;
    }
    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }
}
