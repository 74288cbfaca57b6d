/*
 * Base for fonts loaded from downloaded resources. load starts a download whose callback flags
 * completion, and a later update call runs initFontInfo once the download is done, marks the font
 * loaded and calls the script callback with the shared null-parameter argument. Subclasses
 * override initFontInfo and getStringWidth, and type is passed to the download to choose the
 * resource kind.
 */
package com.engine.openglesengine.font;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;

import org.json.JSONArray;

public class Font {
    private boolean _srcDownloadFinish = false;
    protected boolean _loadFinish = false;
    private V8Function callback = null;
    protected int type = 1;
    private EngineCallback downCB = new EngineCallback(new InnerCallback() {
        @Override
        public void callback(JSONArray obj) {
            // A missing or non-numeric first value defaults to 1, so only an explicit other number
            // leaves the download unfinished.
            if(obj.optDouble(0,1)==1)
                _srcDownloadFinish = true;
        }
    });
    protected String[] pathList;

    public int getStringWidth(String content) {
        return 0;
    }

    public boolean isLoadFinish() {
        return _loadFinish;
    }

    public void load(String[]path) {
        if(path == null)
            return;
        pathList = path;
        _loadFinish = false;
        _srcDownloadFinish = false;
        GlobalData.downloadRes(path,downCB,type);
    }

    public void release() {
        if(callback != null){
            callback.close();
            callback = null;
        }
        if(downCB !=null) {
            downCB.dispose();
            downCB = null;
        }
    }

    public void initFontInfo() {

    }

    public void setCallBack(V8Function callback) {
        this.callback =callback;
    }

    public void update() {
        if(_srcDownloadFinish && _loadFinish == false) {
            initFontInfo();
            _loadFinish = true;
            if(callback !=null) {
                callback.call(callback,GlobalData.callBackParamNull);
            }
        }
    }
}
