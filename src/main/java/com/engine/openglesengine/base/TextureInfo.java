/*
 * Wraps a texture ID with its size, a counter that starts at 1 and a drawing offset. The bitmap
 * factories upload through TextureUtil and then recycle the bitmap, so callers must not use it
 * afterwards; a null bitmap yields null.
 */
package com.engine.openglesengine.base;

import android.graphics.Bitmap;

import com.engine.openglesengine.tool.TextureUtil;

public class TextureInfo
{
    // texture ID
    public int    ID;
    // texture width
    public int    width;
    // texture height
    public int    height;
    public int    ref;
    public int    offX;
    public int    offY;

	private TextureInfo(int IDIn, int widthIn, int heightIn)
    {
        ID = IDIn;
        width = widthIn;
        height = heightIn;
        ref = 1;
        offX = offY = 0;
    }

    public static TextureInfo createTextureInfo(int ID, int width, int height) {
        return new TextureInfo(ID, width, height);
    }

    public static TextureInfo createTextureInfo(Bitmap bitmap)
    {
		return createTextureInfo(bitmap, false);
    }

	public static TextureInfo createTextureInfo(Bitmap bitmap, boolean enableMipMap)
	{
		TextureInfo textureInfo = null;
		if(null != bitmap)
		{
			// The ID of -1 and the zero size are placeholders that resetTexture overwrites.
			textureInfo = new TextureInfo(-1, 0, 0);
			textureInfo.resetTexture(bitmap, enableMipMap);
		}
		return textureInfo;
	}

    public void setOffset(int offX, int offY)
    {
        this.offX = offX;
        this.offY = offY;
    }

    public void resetTexture(Bitmap bitmap, boolean enableMipMap)
    {
        // A null bitmap leaves the existing ID and size unchanged.
        if(bitmap == null)
        {
            return;
        }
        ID = TextureUtil.getInstance().loadTexture(bitmap, enableMipMap);
        width = bitmap.getWidth();
	    height = bitmap.getHeight();
	    bitmap.recycle();
    }
    
}
