/*
 * Font that measures text with an antialiased Android Paint, so it counts as loaded at
 * construction and widths work at once. When a downloaded font file becomes ready, initFontInfo
 * swaps in the typeface named by the first path; if none is found, the default typeface stays.
 */
package com.engine.openglesengine.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.tool.AssetsUtils;
import com.engine.openglesengine.tool.FileUtil;

import java.io.File;

public class FontFreeType extends Font {
    private Paint paint;

    public FontFreeType(){
        // Type 2 is passed to the resource download in load.
        this.type = 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        _loadFinish = true;
    }

    public Paint getPaint(){
        return paint;
    }

    @Override
    public int getStringWidth(String content) {
        if(!_loadFinish || content == null) {
            return 0;
        }
        return Math.round(paint.measureText(content));
    }

    @Override
    public void initFontInfo() {
        Typeface tf = null;
        String name = FileUtil.getInstance().getFontName(pathList[0]);
        // Assets are tried first under commonResPath; otherwise the file is read from disk, using
        // resPath when common resources come from assets and commonResPath when they don't.
        if(GlobalData.commonFromAssets && AssetsUtils.getInstance().checkFileExists(GlobalData.context, GlobalData.commonResPath+name)){
            tf = Typeface.createFromAsset(GlobalData.context.getAssets(), GlobalData.commonResPath+name);
        } else {
            String filePath;
            if(GlobalData.commonFromAssets){
                filePath = GlobalData.resPath + name;
            } else {
                filePath = GlobalData.commonResPath + name;
            }
            File file = new File(filePath);
            if(file.exists()){
                tf = Typeface.createFromFile(file);
            }
        }
        if (tf != null) {
            paint.setTypeface(tf);
        }
    }

    @Override
    public void release() {
        super.release();
        paint =null;
    }
}
