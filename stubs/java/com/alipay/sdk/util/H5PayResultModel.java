package com.alipay.sdk.util;

/** Stand-in for the Alipay SDK's H5 pay result: 9000 paid, 6001 cancelled. */
public class H5PayResultModel {
    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
