package com.velnelia.cgad.ad.data;

/**
 * Envelope of every ad server response, parsed by Gson: a success flag, a message and the data.
 */
public class CgAdBaseResult<T> {

    public boolean success;
    public String message;
    public T data;

    public CgAdBaseResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
