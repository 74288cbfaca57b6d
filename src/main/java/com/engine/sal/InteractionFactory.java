/*
 * Declares the calls the engine makes into a host platform: login, payment, input, sharing, menus,
 * messaging, web views, collection and ad videos. Those that take an InteractCallback are given it
 * for reporting back; the others return JSONObject or String values directly or return nothing.
 */
package com.engine.sal;

import com.engine.openglesengine.base.InteractCallback;

import org.json.JSONObject;

public interface InteractionFactory {


    void SAL_Login(InteractCallback callback);


    void SAL_payMoney(int amount, JSONObject extradataJson, InteractCallback callback);
    void SAL_callInput(JSONObject obj, InteractCallback callback);


    JSONObject SAL_getGameInfo();

    void SAL_share(String type, String sharePath, InteractCallback callback);
    String SAL_getSign(String plainText);
    void SAL_openMenu(InteractCallback callback);
    void SAL_exit();
    void errorCatch(String msg);

    JSONObject SAL_getUserData();

    void SAL_recharge();

    void SAL_sendMessage(String message, InteractCallback callback);

    void SAL_openWebView(final String url, InteractCallback callback);
    void SAL_collect(String type, InteractCallback callback);

    /**
     * Both returns a String and takes a callback.
     */
    String SAL_showADVideo(String type, InteractCallback callback);
}
