// Stand-in (stubs/wechat) for the WeChat open SDK: its served build (wechat-sdk-android) has class files
// the Robolectric host cannot load, and no WeChat app exists here. Only the members the app calls.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_COMM = -1;

        private ErrCode() {
        }
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
