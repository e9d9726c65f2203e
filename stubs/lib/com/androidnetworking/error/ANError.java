// Stand-in for Fast Android Networking's request error (com.androidnetworking.error.ANError).
package com.androidnetworking.error;

public class ANError extends Exception {

    private int errorCode;

    public ANError(Throwable cause) {
        super(cause);
    }

    /**
     * The error body is kept only inside this message; the library's ANError also stores it apart
     * and returns it from getErrorBody().
     */
    public ANError(int errorCode, String errorBody) {
        super("HTTP " + errorCode + ": " + errorBody);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
