/*
 * Mutable holder for the driver profile that the login answer fills. Every value is a string that
 * passes through its getter and setter unchanged and unchecked. LoginTest reads the name and
 * password back from Constants.DRIVER_INFO after logging in, so a filled object of this class ends
 * up there.
 */
package com.talvizo.congtuo.dc.model;

/**
 * 登录返回的司机信息. password is the SHA1 of the driver's password as the server keeps it.
 */
public class Driver{
    private String driverName;//司机姓名
    private String driverMobile;//手机号
    /**
     * The plate is held in two parts and nothing here joins carNoArea and carNo, so a full plate
     * has to be built from both.
     */
    private String carNoArea;//车牌地区
    private String carNo;//车牌号
    private String carTypeName;//车型名字
    private String carTypeId;//车型
    private String colorName;//车身颜色
    private String companyName;//公司
    private String password;//密码SHA1

    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    public String getDriverMobile() {
        return driverMobile;
    }
    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
    }
    public String getCarNoArea() {
        return carNoArea;
    }
    public void setCarNoArea(String carNoArea) {
        this.carNoArea = carNoArea;
    }
    public String getCarNo() {
        return carNo;
    }
    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }
    public String getCarTypeName() {
        return carTypeName;
    }
    public void setCarTypeName(String carTypeName) {
        this.carTypeName = carTypeName;
    }
    public String getCarTypeId() {
        return carTypeId;
    }
    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }
    public String getColorName() {
        return colorName;
    }
    public void setColorName(String colorName) {
        this.colorName = colorName;
    }
    public String getCompanyName() {
        return companyName;
    }
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
    public String getPassword() {
        return password;
    }
    /**
     * Stores the value as given, with no hashing, so callers pass the server's stored form;
     * LoginTest expects it to equal the server's password field exactly.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}
