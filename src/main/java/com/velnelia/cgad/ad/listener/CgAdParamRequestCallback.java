package com.velnelia.cgad.ad.listener;

/**
 * Asked by the host for values the reports carry.
 */
public interface CgAdParamRequestCallback {

    /**
     * Sent as $is_login_id.
     */
    int getLoginStatus();
}
