/*
 * Package-private string constants naming shared parameters such as package name, message id,
 * version, app and org ids, result code and message, bill string, third-party app info and login
 * and logout times.
 */
package com.ralvalor.uaac.api;

/**
 * 公共参数Key
 **/
class ParamKeys {
    static final String KEY_PACKAGE_NAME = "packageName";

    static final String KEY_MESSAGE_ID = "messageId";

    static final String KEY_VERSION = "version";

    static final String KEY_APP_ID = "appId";

    static final String KEY_ORG_ID = "orgId";

    static final String KEY_NETWORK_AREA_CODE = "networkAreaCode";

    static final String KEY_RESULT_CODE = "resultCode";

    static final String KEY_MESSAGE = "message";

    /**
     * 安全端状态
     */
    static final String KEY_SAFE_CLIENT_STATUS = "safeClientStatus";

    /**
     * 账单字符串
     */
    static final String KEY_BILL_STR = "billStr";

    /**
     * Unlike the camelCase keys above, this key and the three after it use snake_case strings, so
     * any code that reads or writes them must match that exact spelling.
     */
    static final String KEY_THIRD_APP_INFO = "third_app_info";

    static final String KEY_THIRD_APP_PACKAGE_NAME = "third_app_package_name";

    static final String KEY_LOGIN_TIME = "login_time";

    static final String KEY_LOGOUT_TIME = "logout_time";
}
