/*
 * Bitmap font built from a glyph table keyed by string and one texture per page image. When the
 * download is done, initFontInfo turns each path in pathList into a texture in order, so list
 * index matches a glyph's page. init then computes each glyph's normalized texture coordinates and
 * the tallest glyph height. Widths and page textures are served only after loading, and release
 * deletes the textures.
 */
package com.engine.openglesengine.font;

import android.graphics.Bitmap;

import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FontBitmap extends Font {
    private HashMap<String,FontData> fontInfoHash;
    private List<TextureInfo> textureHash;
    private int characterHeight;

    public FontBitmap(HashMap<String,FontData>fontInfo) {
        fontInfoHash = fontInfo;
        textureHash = new ArrayList<TextureInfo>();
        characterHeight = 0;
    }

    private void init() {
        TextureInfo textureInfo;
        Iterator iter = fontInfoHash.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            FontData fontData = fontInfoHash.get(key);
            // characterHeight keeps the maximum glyph height across the table.
            if (fontData.height > characterHeight) {
                characterHeight = fontData.height;
            }
            textureInfo = textureHash.get(fontData.page);
            // The pixel rectangle is divided by the page size; for example, x=32 and width=16 on a
            // 256-wide page give left 0.125 and right 0.1875.
            float left = fontData.x * 1.0f / textureInfo.width;
            float top = fontData.y * 1.0f / textureInfo.height;
            float right = (fontData.x + fontData.width) * 1.0f / textureInfo.width;
            float bottom = (fontData.y + fontData.height) * 1.0f / textureInfo.height;
            // Fills four (u,v) pairs: indices 0-3 are (left,top),(right,top) and 4-7 are
            // (left,bottom),(right,bottom).
            for (int i = 0; i < 8; i++) {
                int temp = i % 4;
                if (temp == 0) {
                    fontData.coordinate[i] = left;
                } else if (temp == 2) {
                    fontData.coordinate[i] = right;
                } else {
                    if (i < 4) {
                        fontData.coordinate[i] = top;
                    } else {
                        fontData.coordinate[i] = bottom;
                    }
                }
            }
        }
    }

    public FontData getCharInfo(String key) {
        FontData data = fontInfoHash.get(key);
        return data;
    }

    public int getFontCharHeight(){
        return characterHeight;
    }

    /**
     * Returns -1 before loading; afterwards pageId indexes the texture list built in path order.
     */
    public int getPageTexture(byte pageId){
        if(_loadFinish == false) {
            return -1;
        }
        return textureHash.get(pageId).ID;
    }
    @Override
    public int getStringWidth(String content) {
        // The whole string is looked up as one glyph key, so only content matching a table key
        // yields a width; unknown keys are logged and return 0.
        if(_loadFinish == false || content == null) {
            return 0;
        }
        FontData fontInfo = getCharInfo(content);
        if(fontInfo == null) {
            System.out.println("sal, bitmap font missing: "+content);
            return 0;
        }
        return fontInfo.width;
    }

    @Override
    public void initFontInfo() {
        Bitmap bitmap;
        for(byte i=0;i<pathList.length; i++) {
            bitmap = FileUtil.getInstance().getBitmap(pathList[i],false);
            textureHash.add(TextureInfo.createTextureInfo(bitmap));
        }
        init();
    }

    @Override
    public void release() {
        super.release();
        if(fontInfoHash !=null) {
            fontInfoHash.clear();
            fontInfoHash = null;
        }
        if(textureHash != null) {
            // Each non-null texture is deleted by its ID before the list is dropped.
            for(byte i=0;i<textureHash.size();i++) {
                TextureInfo textureInfo = textureHash.get(i);
                if(textureInfo !=null) {
                    TextureUtil.getInstance().deleteTexture(textureInfo.ID);
                }
            }
            textureHash.clear();
            textureHash =null;
        }

    }
}
