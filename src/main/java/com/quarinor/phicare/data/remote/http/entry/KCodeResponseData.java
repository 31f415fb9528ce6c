package com.quarinor.phicare.data.remote.http.entry;

/**
 * Result of a K-code activation: code "0000" activated, otherwise message says why not.
 */
public class KCodeResponseData {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "KCodeResponseData{code=" + code + ", message=" + message + "}";
    }
}
