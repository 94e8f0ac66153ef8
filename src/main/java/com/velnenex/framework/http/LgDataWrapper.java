/*
 * Holds a server reply with one payload value, filled through public fields or setters; success
 * depends on code alone.
 */
package com.velnenex.framework.http;

/**
 * The server's envelope {"code":0,"message":"...","data":...}; code 0 is success.
 */
public class LgDataWrapper<T> {

    /**
     * Starts at -1, so a reply with no code field counts as a failure, never as success.
     */
    public int code = -1;
    public String message;
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
