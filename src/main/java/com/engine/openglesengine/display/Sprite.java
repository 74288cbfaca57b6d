/*
 * Loads one image texture for a display object from a path. If the file is not yet local it is
 * downloaded first. The object is then sized to the texture, and success or failure is reported
 * through the inherited callbacks.
 */
package com.engine.openglesengine.display;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import org.json.JSONArray;

public class Sprite extends DisplayObject {
	public String url = null;
	private String loadedUrl = null;


	/**
	 * Frees the previous texture before adding the new one. loadedUrl is set only when a texture
	 * was obtained, so a failed path is tried again on the next load call. On failure the size
	 * becomes zero. Only a non-empty path reports failure, so an empty path just clears the
	 * sprite.
	 */
	private void loadTexture() {
		if (texture != null)
			TextureUtil.getInstance().deleteTexture(texture);
		texture = TextureUtil.getInstance().addTextureMap(url);
		loadedUrl = texture != null ? url : null;
		if (texture == null) {
			width = 0;
			height = 0;
		} else {
			width = texture.width;
			height = texture.height;
		}
		// Reapplies the mirror setting and rebuilds the vertices after width and height have
		// changed.
		setMirrorType(mirrorType);
		forceRefreshVertex();
		if (texture != null)
			successCallback();
		else if (url.length() > 0)
			failCallback();
	}

	public void load(final String path) {
		// Loading the same path again skips the reload once its texture exists, and a non-empty
		// path still reports success.
		if (path.equals(url) && path.equals(loadedUrl)) {
            if(path.length() > 0)
                successCallback();
			return;
        }

		url = path;

		// an empty path is loaded directly without downloading
		boolean isLocal = true;
		if (path.length() > 0) {
			isLocal = FileUtil.getInstance().checkResDownloaded(url);
		}
		if (!isLocal) {
			GlobalData.downloadRes(new String[]{url}, new EngineCallback(new InnerCallback() {
				public void callback(JSONArray arr) {
					// A download can finish after the sprite is destroyed, or after a newer load
					// call has replaced url; in either case the stale result is dropped.
					if (isDestroyed)
						return ;
					if (path.equals(url))
						loadTexture();
				}
			}), 1);
		} else {
			loadTexture();
		}
	}
}
