/*
 * Declares callbacks for a watch success, a watch failure with a message, and a load failure.
 */
package com.velnelia.cgad.ad.listener;

public interface CgAdWatchListener {

    void watchAdSuccess(String advertising_info_code);

    void watchAdFail(String advertising_info_code, String msg);

    void loadFail(String networkFail);
}
