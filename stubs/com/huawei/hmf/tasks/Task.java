/*
 * Stand-in for Huawei's HMS IAP SDK, which no registry here serves; IapClient tells how the
 * stand-in behaves. Only what HuaweiPaymentClient calls.
 */
package com.huawei.hmf.tasks;

/**
 * A finished task: it answers each listener at once, the success listeners with its result or the
 * failure listeners with its exception.
 */
public class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }
}
