package com.ralvalor.uaac.api;

/**
 * @Description: 错误码
 **/
class ErrorCode {
    /**
     * token 未获取
     */
    static final int TOKEN_CREDENTIAL_NOT_EXISTS = -5;
    /**
     * 统一认证未安装或版本号过低
     */
    static final int UAAC_NOT_INSTALLED = -7;
    /**
     * 关联启动权限未开启
     */
    static final int UAAC_CORRELATION_START_NOT_ENABLED = -8;
}
