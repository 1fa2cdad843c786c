package com.ralvalor.uaac.api;

/**
 * @Description: 错误信息
 **/
class ErrorMessage {
    /**
     * 统一认证未安装或版本号过低
     */
    static final String UAAC_NOT_INSTALLED = "统一认证未安装或版本过低！";
    /**
     * 关联启动权限未开启
     */
    static final String UAAC_CORRELATION_START_NOT_ENABLED = "统一认证关联启动权限未开启！";
    /**
     * 登录界面启动失败
     */
    static final String UAAC_LOGIN_ACTIVITY_START_FAILED = "统一认证登录界面启动失败！";
}
