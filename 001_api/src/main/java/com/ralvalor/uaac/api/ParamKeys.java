package com.ralvalor.uaac.api;

/**
 * Keys shared with the provider and the login screen. The string values are the names on both
 * sides, so renaming one breaks the exchange unless the other side changes too.
 */
class ParamKeys {
    // 请求参数键（客户端向服务内容提供者传参使用）
    static final String KEY_PACKAGE_NAME = "packageName";       // 包名

    static final String KEY_MESSAGE_ID = "messageId";           // 消息 ID
    static final String KEY_VERSION = "version";                // 业务版本
    static final String KEY_APP_ID = "appId";                       // appid
    static final String KEY_ORG_ID = "orgId";                       // orgid
    static final String KEY_NETWORK_AREA_CODE = "networkAreaCode";  // networkAreaCode

    // 返回结果键
    static final String KEY_RESULT_CODE = "resultCode";         // 返回码
    static final String KEY_MESSAGE = "message";                // 返回消息

    static final String KEY_SAFE_CLIENT_STATUS = "safeClientStatus";    // safeclient状态
    static final String KEY_BILL_STR = "billStr";               // token

    /**
     * Used only as an Intent extra name for the login screen, not as a provider column.
     */
    static final String KEY_THIRD_APP_INFO = "third_app_info";       // 第三方传递的参数值
    static final String KEY_THIRD_APP_PACKAGE_NAME = "third_app_package_name";       // 第三方传递的包名
}
