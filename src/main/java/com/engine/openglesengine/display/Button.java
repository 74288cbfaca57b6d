/*
 * A sprite that shows one of two textures, a normal one and a pressed one, with a text caption
 * centred on top. load() records the two image paths and the caption, and downloads any path not
 * yet present through GlobalData.downloadRes. loadTexture() then builds both textures, sizes the
 * button and fires the success or fail callback. Each update() swaps to the pressed texture while
 * the button is touched, claiming the shared GlobalData.hasButtonActive flag, then re-centres and
 * updates the caption. The caption is not a child in the display tree: its parent is copied from
 * the button on every update, and it is drawn right after the button.
 */
package com.engine.openglesengine.display;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.font.Font;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * description：按钮
 */
public class Button extends Sprite {
    /**
     * Caption renderer, drawn and updated by this button rather than by a container; it is null
     * after destroy(), which is why most text setters check it.
     */
    private TextField _text;

    /**
     * Textures for the normal and pressed states, owned by this button; they are released in
     * loadTexture() when replaced and in destroy().
     */
    private TextureInfo commonTextureInfo = null;
    private TextureInfo activeTextureInfo = null;

    private String _commonPath = "";  //普通
    private String _activePath = "";  //按下
    private String _showText = "";

    public Button(boolean isNetwork, boolean isJpg) {
        _text = new TextField(isNetwork, isJpg);
    }

    private void loadTexture() {
        TextureInfo newCommonTextureInfo = TextureUtil.getInstance().addTextureMap(_commonPath);
        TextureInfo newActiveTextureInfo = TextureUtil.getInstance().addTextureMap(_activePath);

        if (commonTextureInfo != null) {
            TextureUtil.getInstance().deleteTexture(commonTextureInfo);
        }
        if (activeTextureInfo != null) {
            TextureUtil.getInstance().deleteTexture(activeTextureInfo);
        }

        commonTextureInfo = newCommonTextureInfo;
        activeTextureInfo = newActiveTextureInfo;

        // The normal texture is shown first, even when it is null and only the pressed one loaded.
        setTexture(commonTextureInfo);

        // A positive target size wins. Otherwise the button takes the normal texture's pixel size,
        // e.g. a 120x40 image gives a 120x40 button, and with no normal texture it collapses to
        // 0x0.
        if (_targetWidth > 0 && _targetHeight > 0) {
            setSize(_targetWidth, _targetHeight);
        } else {
            if (commonTextureInfo != null) {
                setSize(commonTextureInfo.width, commonTextureInfo.height);
            } else {
                setSize(0, 0);
            }
        }

        // Mirroring and vertices are reapplied because the texture and size just changed;
        // setMirrorType also passes the mode on to the caption.
        setMirrorType(mirrorType);

        forceRefreshVertex();

        // Success needs only one of the two textures. Fail fires only when both are null and at
        // least one path was non-empty, so two empty paths report nothing.
        if (commonTextureInfo != null || activeTextureInfo != null) {
            successCallback();
        } else {
            if (commonTextureInfo == null && _commonPath.length() > 0 ||
                    activeTextureInfo == null && _activePath.length() > 0) {
                failCallback();
            }
        }
    }

    private void updateTextPosition() {
        // There is nothing to centre until a texture is loaded and the caption is non-empty.
        if (texture == null || _showText == null || _showText.length() <= 0) {
            return;
        }

        int[] textSize = _text.getTextSize();
        // Centres the caption with integer division, e.g. a 200-wide button and 120-wide text give
        // an offset of 40. The button's own x and y are added because the caption shares the
        // button's parent rather than being its child.
        int textX = (getWidth() - textSize[0]) / 2;
        int textY = (getHeight() - textSize[1]) / 2;

        _text.setPosition(textX + this.x, textY + this.y);
    }


    @Override
    public void destroy() {
        // The texture field holds one of the two state textures, which are released explicitly
        // below; clearing it first means super.destroy() sees no texture.
        texture = null;

        super.destroy();

        if (_text != null) {
            _text.destroy();
            _text = null;
        }

        if (commonTextureInfo != null) {
            TextureUtil.getInstance().deleteTexture(commonTextureInfo);
            commonTextureInfo = null;
        }

        if (activeTextureInfo != null) {
            TextureUtil.getInstance().deleteTexture(activeTextureInfo);
            activeTextureInfo = null;
        }
    }

    @Override
    public void draw() {
        // Without a loaded texture neither the button nor its caption is drawn; the caption is
        // drawn after the sprite so it sits on top.
        if (texture == null) {
            return;
        }

        super.draw();

        if (_text != null) {
            _text.draw();
        }
    }

    /**
     * description：判断用户是否点在可视图形区域
     *
     * @param pointX x坐标
     * @param pointY y坐标
     * @return boolean
     */
    @Override
    public boolean isPointIn(int pointX, int pointY) {
        // Transparency filtering is switched off for the base check so super.isPointIn() tests
        // only the bounds; the alpha test below replaces it, and the flag is restored at the end.
        boolean filterTransparency = isFilterTransparency();
        setFilterTransparency(false);
        boolean result = super.isPointIn(pointX, pointY);

        if (result && filterTransparency && texture != null) {
            float curPosX = getCurPosX();
            float curPosY = getCurPosY();

            // Maps the touch from screen pixels to texture pixels. For example, a 128-wide texture
            // shown 64 wide at scale 1 gives a factor of 2, so a touch 10 pixels right of the left
            // edge samples texture x 20.
            float scaleX = texture.width / (width * getScaleX());
            float scaleY = texture.height / (height * getScaleY());

            int fboX = (int) ((pointX - curPosX) * scaleX);
            int fboY = (int) ((pointY - curPosY) * scaleY);

            // A hit inside the bounds now counts only if the sampled pixel passes the alpha test
            // on the normal texture or, failing that, on the pressed one.
            result = false;

            if (commonTextureInfo != null) {
                result = TextureUtil.getInstance().bindTextureAlphaFBO(commonTextureInfo.ID, fboX, fboY);
            }

            if (!result && activeTextureInfo != null) {
                result = TextureUtil.getInstance().bindTextureAlphaFBO(activeTextureInfo.ID, fboX, fboY);
            }
        }

        if (filterTransparency) {
            setFilterTransparency(true);
        }

        return result;
    }

    public void load(String commonPath, String activePath, String showText) {
        // When all three arguments are unchanged and a texture was loaded (or no path is given),
        // nothing reloads, but success is reported again unless all three are empty.
        if (_commonPath.equals(commonPath) && _activePath.equals(activePath) && _showText.equals(showText)
                && (commonTextureInfo != null || activeTextureInfo != null || commonPath.length() == 0 && activePath.length() == 0)) {
            if (commonPath.length() > 0 || activePath.length() > 0 || showText.length() > 0) {
                successCallback();
            }
            return;
        }

        _commonPath = commonPath;
        _activePath = activePath;
        // Only the caption goes through its setter here; the textures are rebuilt below once their
        // files are present.
        setShowText(showText);

        boolean hasLoadCommon = true;
        boolean hasLoadActive = true;

        // An empty path needs no download and counts as available.
        if (_commonPath.length() > 0) {
            hasLoadCommon = FileUtil.getInstance().checkResDownloaded(_commonPath);
        }

        if (_activePath.length() > 0) {
            hasLoadActive = FileUtil.getInstance().checkResDownloaded(_activePath);
        }

        if (hasLoadCommon && hasLoadActive) {
            loadTexture();
        } else {
            List<String> needLoadPathList = new ArrayList<>();
            // Collects only the paths still missing; a pressed path identical to the normal one is
            // skipped so the same file is not requested twice.
            if (_commonPath.length() > 0 && !FileUtil.getInstance().checkResDownloaded(_commonPath)) {
                needLoadPathList.add(_commonPath);
            }

            if (!_commonPath.equals(_activePath) && _activePath.length() > 0 && !FileUtil.getInstance().checkResDownloaded(_activePath)) {
                needLoadPathList.add(_activePath);
            }

            int size = needLoadPathList.size();
            if (size > 0) {
                String[] pathList = new String[size];
                for (int i = 0; i < size; i++) {
                    pathList[i] = needLoadPathList.get(i);
                }
                GlobalData.downloadRes(pathList, new EngineCallback(new InnerCallback() {
                    @Override
                    public void callback(JSONArray data) {
                        // The download completes later, so a button destroyed in the meantime must
                        // not build textures.
                        if (isDestroyed) {
                            return;
                        }

                        // The first element is read as a ratio, defaulting to 1 when missing;
                        // textures are built only when it equals exactly 1.
                        double ratio = data.optDouble(0, 1);
                        if (ratio == 1) {
                            loadTexture();
                        }
                    }
                }), 1);
            }
        }
    }

    public void setCharacterSpace(int left, int letf) {
        if (_text != null) {
            _text.setCharacterSpace(left, letf);
        }
    }

    public void setFont(Font font) {
        if (_text != null) {
            _text.setFont(font);
        }
    }

    /**
     * description：设置镜像类型
     *
     * @param value 镜像类型
     */
    @Override
    public void setMirrorType(int value) {
        super.setMirrorType(value);

        if (_text != null) {
            _text.setMirrorType(value);
        }
    }

    /**
     * description：设置显示的文字
     *
     * @param value 显示文字
     */
    public void setShowText(String value) {
        // Unchanged text is ignored. A new value is stored only while the caption exists, so after
        // destroy() the stored text stays as it was.
        if (_showText != null && _showText.equals(value)) {
            return;
        }

        if (_text != null) {
            _showText = value;
            _text.setShowText(value);
        }
    }

    public void setStyle(int index, int start, int end) {
        // Styles apply only once a texture is loaded and there is caption text to style.
        if (texture == null || _showText == null || _showText.length() <= 0) {
            return;
        }

        _text.setStyle(index, start, end);
    }

    /**
     * description：设置文字颜色
     *
     * @param rgb 颜色RGB
     */
    public void setTextColor(int rgb) {
        if (_text != null) {
            _text.setTextColor(rgb);
        }
    }

    /**
     * description：设置文字大小
     *
     * @param value 文字大小
     */
    public void setTextFontSize(int value) {
        if (_text != null) {
            _text.setTextFontSize(value);
        }
    }

    /**
     * description：切换字体类型
     *
     * @param value 字体类型
     */
    @Override
    public void switchFontType(Font value) {
        if (_text != null) {
            _text.switchFontType(value);
        }
    }

    @Override
    public void update() {
        if ((activeTextureInfo != null || commonTextureInfo != null)) {
            TextureInfo cur = null;
            // Container.update() walks children from the top of the z-order down, so the topmost
            // touched button claims the shared flag first. Other touched buttons under it stay in
            // their normal state while the flag is set.
            if (!GlobalData.hasButtonActive && isTouchOn()) {
                GlobalData.hasButtonActive = true;
                cur = activeTextureInfo;
            } else {
                cur = commonTextureInfo;
            }

            if (cur != null && texture != cur) {
                setTexture(cur);
                // Switching state resets width and height to the new texture's pixel size, not to
                // the target size set for the button.
                width = texture.width;
                height = texture.height;
                forceRefreshVertex();
            }
        }

        // Captured before super.update() so the caption is re-centred for vertex changes or
        // running actions present at the start of this update.
        boolean flag = _needRefreshVertex || isRunningAction();

        super.update();

        if (_text != null) {
            if (flag || _text._needRefreshVertex) {
                updateTextPosition();
            }

            // The caption is positioned in the parent's space, so it must follow the button when
            // the button moves to another container.
            if (this.parent != _text.parent) {
                _text.parent = this.parent;
            }

            _text.update();
        }
    }
}
