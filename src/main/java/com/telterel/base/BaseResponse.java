package com.telterel.base;

/**
 * Base of every REST response. A response built with an error is not valid, and the error's
 * localized message is what the screens show. Subclasses parcel their own data only.
 */
public class BaseResponse {

    private Throwable error;

    public BaseResponse() {
    }

    public BaseResponse(Throwable error) {
        this.error = error;
    }

    public boolean isValidResponse() {
        return error == null;
    }

    public String getMessageLocalized() {
        return error != null ? error.getLocalizedMessage() : null;
    }
}
