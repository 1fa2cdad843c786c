/*
 * String constants naming the keys of values passed in Android Bundles; TokenCallback.onResult,
 * for one, reads a String token under KEY_TOKEN and an int result under KEY_RESULT_CODE, whose
 * values are listed in UaacErrorCode.
 */
package com.ralvalor.uaac.api;

/**
 * 关键字
 */
public class ParamKeywords {
    /**
     * Keys are compared as exact strings, so changing a value here breaks any side that still uses
     * the old text.
     */
    public static final String KEY_BINDER = "binder";
    public static final String KEY_BUNDLE = "bundle";

    public static final String KEY_PACKAGE_NAME = "packageName"; //调用方包名

    public static final String KEY_MESSAGE_ID = "messageId";     //消息ID

    public static final String KEY_VERSION = "version";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_ORG_ID = "orgId";
    public static final String KEY_NETWORK_AREA_CODE = "networkAreaCode";    //网络区域code

    /**
     * Holds an int from UaacErrorCode, where 0 means success and each negative number names a
     * failure.
     */
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_USER_CREDENTIAL = "userCredential";  // 用户凭据
    public static final String KEY_APP_CREDENTIAL = "appCredential";    // 应用凭据

    // 安全管家状态key
    public static final String KEY_SAFE_CLIENT_STATUS = "safeClientStatus";

    public static final String KEY_BILL_STR = "billStr";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_METHOD = "method";
    public static final String KEY_METHOD_TOKEN = "method_token";
    public static final String KEY_METHOD_CREDENTIAL = "method_credential";
}
