/*
 * Holds a server reply whose payload is a list, filled through public fields or setters; success
 * depends on code alone.
 */
package com.velnenex.framework.http;

import java.util.List;

/**
 * The server's envelope whose "data" is a list; code 0 is success.
 */
public class LgDataListWrapper<T> {

    /**
     * Starts at -1, so a reply with no code field counts as a failure.
     */
    public int code = -1;
    public String message;
    public List<T> data;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the same list as getData.
     */
    public List<T> getDataList() {
        return data;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
