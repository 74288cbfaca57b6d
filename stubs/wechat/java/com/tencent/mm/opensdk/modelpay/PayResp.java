// Stand-in (stubs/wechat) for the WeChat open SDK: its served build (wechat-sdk-android) has class files
// the Robolectric host cannot load, and no WeChat app exists here. Only the members the app calls.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
