package com.tradplus.ads.mobileads;

/**
 * Stand-in for the TradPlus ad service's load error.
 */
public class TradPlusErrorCode {
    private final String mErrormessage;

    public TradPlusErrorCode(String errormessage) {
        mErrormessage = errormessage;
    }

    public String getErrormessage() {
        return mErrormessage;
    }
}
