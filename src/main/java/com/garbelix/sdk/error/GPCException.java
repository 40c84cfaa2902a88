/*
 * Builds SDK errors only through static factories, because the constructor is private. The
 * occurred flag separates real errors from noneException, which callbacks receive on success. The
 * shorter exception overloads fill in an empty message, an empty type and no cause. suggestion()
 * sets a field on the instance and returns it, so it can be chained onto a factory call.
 */
package com.garbelix.sdk.error;

/**
 * The SDK's error: a code, a message, a type, an optional cause and a suggestion for the user.
 * noneException() stands for "no error".
 */
public class GPCException extends Exception {

    private final boolean occurred;
    private final String code;
    private final String type;
    /**
     * This is the only mutable field. It stays null until suggestion() is called, and toString
     * then prints it as "null".
     */
    private String suggestion;

    private GPCException(boolean occurred, String code, String message, String type, GPCException cause) {
        super(message, cause);
        this.occurred = occurred;
        this.code = code;
        this.type = type;
    }

    public static GPCException noneException() {
        // Uses code "0" and empty text. PaymentCore tells success apart by isOccurred(), not by
        // the code.
        return new GPCException(false, "0", "", "", null);
    }

    public static GPCException exception(String code) {
        return exception(code, "");
    }

    public static GPCException exception(String code, String message) {
        return exception(code, message, "", null);
    }

    public static GPCException exception(String code, String message, String type, GPCException cause) {
        return new GPCException(true, code, message, type, cause);
    }

    public GPCException suggestion(String suggestion) {
        this.suggestion = suggestion;
        return this;
    }

    public String getCode() {
        return code;
    }

    public boolean isOccurred() {
        return occurred;
    }

    @Override
    public String toString() {
        return "GPCException{code=" + code + ", type=" + type + ", message=" + getMessage() + ", suggestion=" + suggestion + "}";
    }
}
