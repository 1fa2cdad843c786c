package com.ralvalor.uaac.api;

import android.os.Bundle;

/**
 * 接收获取凭证结果的回调
 */
public interface CredentialCallback {

    /**
     * Callback {@link Bundle}:
     * key:{@link ParamKeywords#KEY_RESULT_CODE}, value: int, see {@link UaacErrorCode}.
     *
     * @param result
     */
    void onResult(Bundle result);
}
