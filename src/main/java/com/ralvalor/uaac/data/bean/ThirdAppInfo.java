/*
 * Holds six strings that a third-party app supplies, each stored by its own setter. Being
 * Serializable lets the whole object travel as one Intent extra; the tests find it under
 * ParamKeys.KEY_THIRD_APP_INFO on the login screen's Intent.
 */
package com.ralvalor.uaac.data.bean;

import java.io.Serializable;

/**
 * 第三方应用传递的参数，作为 Intent 的附加数据交给登录界面
 */
public class ThirdAppInfo implements Serializable {
    /**
     * Each field stays null until its setter runs, and setters store the argument with no check.
     */
    private String messageId;
    private String packageName;
    private String appId;
    private String orgId;
    private String networkAreaCode;
    private String version;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setNetworkAreaCode(String networkAreaCode) {
        this.networkAreaCode = networkAreaCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
