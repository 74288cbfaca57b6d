/*
 * Declares one callback, homeClick, taking a string and an application number.
 */
package com.velnelia.cgad.ad.listener;

public interface CgAdHomeListener {
    void homeClick(String http, int applicationNo);
}
