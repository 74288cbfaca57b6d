package com.velnelia.cgad.ad.listener;

/**
 * Result of CgAdSdk.init. initFail also reports an auth that could not be built.
 */
public interface CgAdInitListener {

    void initSuccess();

    void initFail(String msg);
}
