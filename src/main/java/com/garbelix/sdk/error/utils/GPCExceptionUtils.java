package com.garbelix.sdk.error.utils;

import com.garbelix.sdk.error.GPCException;

public class GPCExceptionUtils {

    /**
     * An exception of the given code and type.
     */
    public static GPCException instantiatedException(String code, String type) {
        return GPCException.exception(code, "", type, null);
    }
}
