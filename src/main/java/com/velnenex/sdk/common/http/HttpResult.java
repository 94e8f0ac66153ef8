/*
 * Carries one request's outcome from HttpClient to its callers. HttpClient fills success, code,
 * result and entry, and adds errorCode and errorMessage only on an HTTP failure. The type
 * parameter lets a later step swap the body text for a parsed value, while copyFrom carries the
 * other fields across.
 */
package com.velnenex.sdk.common.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * The outcome of one request: success (HTTP 2xx), the result (the body text, or a parsed value),
 * the code and error of a failure, and the raw answer (entry).
 */
public class HttpResult<T> {
    private boolean success;
    private T result;
    private int code;
    private int errorCode;
    private String errorMessage;
    private Entry entry;

    /** The raw answer: status, headers and body. */
    public static class Entry {
        public int statusCode;
        /** Header names are matched case-insensitively, as HTTP does. */
        public Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public String body;
    }

    public static boolean isSuccess(HttpResult result) {
        // Null-tolerant: a null result counts as a failure.
        return result != null && result.isSuccess();
    }

    /** Copies every field but the result from one result into another (target first). */
    public static void copyFrom(HttpResult to, HttpResult from) {
        // Either argument being null makes the call a no-op.
        if (to == null || from == null) {
            return;
        }
        to.success = from.success;
        to.code = from.code;
        to.errorCode = from.errorCode;
        to.errorMessage = from.errorMessage;
        // The entry is shared, not cloned, so both results point to the same header map and body.
        to.entry = from.entry;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /** The answer's own "code" field when it has one, else the HTTP status. */
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** 0 on success; otherwise the code of the failure. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** On failure: the answer's body, or the reason no answer came. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the same value as getErrorMessage.
     */
    public String getErrorMsg() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    @Override
    public String toString() {
        // Prints the result through its own toString and leaves out the entry.
        return "HttpResult{success=" + success + ", code=" + code + ", errorCode=" + errorCode
                + ", errorMessage=" + errorMessage + ", result=" + result + "}";
    }
}
