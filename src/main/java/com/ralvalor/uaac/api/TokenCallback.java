package com.ralvalor.uaac.api;

import android.os.Bundle;

/**
 * The result code is one of the UaacErrorCode values, where zero means success.
 */
public interface TokenCallback {

    /**
     * Callback {@link Bundle}:
     * key:{@link ParamKeywords#KEY_TOKEN}, value: String.
     * key:{@link ParamKeywords#KEY_RESULT_CODE}, value: int, see {@link UaacErrorCode}.
     *
     * @param result
     */
    void onResult(Bundle result);

    /**
     * 获取「token」成功
     *
     * @param token            「token」
     * @param safeClientStatus true when the provider answers a safeClientStatus of 0
     */
    void onSuccess(String token, boolean safeClientStatus);

    /**
     * 获取「token」失败
     *
     * @param message 错误信息
     */
    void onError(String message);
}
