package com.tradplus.ads.network;

/**
 * Stand-in for the TradPlus ad service's listener: told whether a load filled the ad.
 */
public interface OnAllInterstatitialLoadedStatusListener {
    void onLoadStatus(boolean isSuccess, String errormsg);
}
