/*
 * Declares the app-scoped JPush message permission name as a string constant.
 */
package com.talvizo.congtuo.dc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.talvizo.congtuo.dc.permission.JPUSH_MESSAGE";
    }
}
