// Stand-in (stubs/wechat) for the WeChat open SDK: its served build (wechat-sdk-android) has class files
// the Robolectric host cannot load, and no WeChat app exists here. Only the members the app calls.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
