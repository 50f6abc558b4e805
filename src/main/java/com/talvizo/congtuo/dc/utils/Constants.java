/*
 * Gathers app-wide values in one static holder: message codes passed to handlers, service base
 * addresses, screen-transition request codes, push message types, and a few mutable static fields
 * holding a token string, an order identifier and a Driver object for the whole process.
 */
package com.talvizo.congtuo.dc.utils;

import com.talvizo.congtuo.dc.model.Driver;

/**
 * 静态类
 */
public class Constants {
   
    // Handler message codes
    public static final int HANDLER_CODE_SERVICE_FAIL = 250;
    /**
     * Each handler code here has a different value, so a receiver switching on them can tell every
     * outcome apart.
     */
    public static final int HANDLER_CODE_SERVICE_SUCCESS = 666;
    public static final int HANDLER_CODE_APP_CHECK_SUCCESS = 1666;
    public static final int HANDLER_CODE_APP_DOWNLOAD_FAIL = 444;
    public static final int HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER = 679;
    
    public static final int HANDLER_CODE_SERVICE_SUCCESS_DETAIL = 678;
    public static final int HANDLER_CODE_SERVICE__BC_SUCCESS_DETAIL = 677;
    public static final int HANDLER_CODE_MODIFYPASS_SUCCESS = 123;
    /* 改单确认 */
    public static final int HANDLER_CODE_ORDER_UPDATE_SUCCESS = 288;

    // API host
    public static final String API_SERVICE_HOST = "http://host.example/dc/api/";
    // Service host
    public static final String SERVICE_HOST = "http://host.example/dc/";
    
    public static final String SERVICE_RESPONSE_BODY = "responseBody";
    public static final float ACC = 5500F;
    public static final int APP_VERSION = 11103;

    /**
     * These statics are not final and start as empty strings; whatever code assigns them changes
     * the value every reader in the process sees, with no synchronization.
     */
    public static String TOKEN_KEY = "";
    public static String INDO_ORDER_UUID = "";

    /*-**********************************intent to**********************************-*/
    public static final int INTENT_HALL2DETAIL = 1110;
    public static final int INTENT_MYORDER2DETAIL = 3488;
    /* JPush message types */
    public static final int JPUSH_TYPE_ORDER_NEW = 10;
    public static final int JPUSH_TYPE_ORDER_CANCEL = 11;
    public static final int JPUSH_TYPE_ORDER_REASS = 12;
    public static final int JPUSH_TYPE_ORDER_UPDATE = 13;
    public static final int JPUSH_TYPE_TIPS_ORTHER = 21;

    /**
     * DRIVER_INFO, cs and ps start as null until some code assigns them.
     */
    public static Driver DRIVER_INFO;

    public static String cs;
    public static String ps;

}
