/*
 * Int result codes carried under KEY_RESULT_CODE; zero marks success and each failure has its own
 * distinct negative value.
 */
package com.ralvalor.uaac.api;

public class UaacErrorCode {
    /**
     * Every other code here is negative, so a result below zero marks a failure.
     */
    public static final int SUCCESS                    =  0;  // 成功
    public static final int TOKEN_INFO_EMPTY           = -1;  // token字段为空
    public static final int LIMITS_DENIED              = -2;  // 权限被拒绝
    public static final int APP_INFO_ERROR             = -3;  // 应用信息错误
    public static final int USER_LOGIN_CANCELED        = -4;  // 取消登录
    public static final int TOKEN_CREDENTIAL_NOT_EXIST = -5;  // token凭据不存在
    public static final int UAAC_NOT_EXIST             = -6;  // uaac不存在
}
