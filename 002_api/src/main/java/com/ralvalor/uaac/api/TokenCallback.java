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
}
