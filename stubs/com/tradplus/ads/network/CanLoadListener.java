package com.tradplus.ads.network;

/**
 * Stand-in for the TradPlus ad service's listener: told when the ad's config allows loading.
 */
public interface CanLoadListener {
    void canLoad();
}
