/*
 * Lays out a string as wrapped lines and renders it in one of two ways: drawn with an Android
 * Paint from a FontFreeType font into a single bitmap texture, or as textured quads cut from the
 * pages of a bitmap font. Setters only record values and raise _needAnalyzeText and
 * _needBuildText. analyseText turns the text into measured LineInfo rows plus the inherited width
 * and height. update() then calls buildText, which either paints the bitmap or fills per-page
 * index and texture-coordinate buffers. For bitmap fonts, updateVertex places each quad on screen,
 * and draw() binds any parent viewport and calls drawText. The iterator bi, the size fields and
 * the per-page lists are shared by all these steps.
 */
package com.engine.openglesengine.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.data.BaseInfo;
import com.engine.openglesengine.font.Font;
import com.engine.openglesengine.font.FontBitmap;
import com.engine.openglesengine.font.FontData;
import com.engine.openglesengine.font.FontFreeType;
import com.engine.openglesengine.tool.TextureUtil;
import com.engine.openglesengine.tool.ToolsUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字类
 */
public class TextField extends DisplayObject {

    /**
     * Per-instance bitmap font; every lookup prefers it over GlobalData.font when it is non-null.
     */
    private FontBitmap font;
    /**
     * Chooses the render path at run time; setFont can change it.
     */
    private boolean _useBitmapFont;
    /**
     * The constructor's choice, kept so that setFont(null) can return to it.
     */
    private boolean _isBitmapFont;
    private String _showText;
    private int _fontColor;
    /**
     * Wrapped lines and their pixel widths, filled by analyseText and read by the build, vertex
     * and draw steps.
     */
    private List<LineInfo> _textLine;
    private int _fontSize;
    private int _characterSpace;
    private int _lineSpace;
    /**
     * A positive value overrides getHeight; it is not used in layout.
     */
    private int _showHeight;
    /**
     * A positive value is both the wrap limit in analyseText and the value returned by getWidth.
     */
    private int _showWidth;
    /**
     * Stroke width and shadow offset for the system font; values of 0 or less are treated as 1,
     * and the underline then falls back to _fontSize / 15.
     */
    private int _styleWeight;
    private boolean _needAnalyzeText;
    private boolean _needBuildText;
    /**
     * Distinct bitmap-font page ids used by the current text, in first-seen order; index i here
     * lines up with index i in every coordinate, vertex and index list below.
     */
    private List<Byte> textureList;
    /**
     * Texture coordinates per page, 8 floats per quad (four corners with two values each).
     */
    private List<FloatBuffer> coordinateList;
    private List<FloatBuffer> vertexList;
    /**
     * Six indices per quad, forming two triangles over four vertices.
     */
    private List<short[]> indicesList;
    /**
     * One direct buffer shared by all pages; drawText refills it before each page is drawn, so it
     * must hold the longest index array.
     */
    private ShortBuffer indexBuffer;
    /**
     * System-font drawing tests bits 2 to 16 separately but outlines only when the value is
     * exactly 1; the bitmap-font path reacts only to exactly 1 or exactly 2.
     */
    private int _style;//0正常 1描边 2阴影 4加粗 8下划线 16斜体
    private int _styleColor;//样式颜色
    /**
     * Style copies of the glyph quads: four per glyph for the outline, one per glyph for the
     * shadow.
     */
    private List<FloatBuffer> styleCoordinateList;
    private List<FloatBuffer> styleVertexList;
    private List<short[]> styleIndicesList;
    private FontFreeType ttf;
    /**
     * Character (grapheme) iterator shared by every method; each loop calls setText first, so two
     * loops must never interleave.
     */
    private BreakIterator bi;
    /**
     * When false, switchFontType ignores requests.
     */
    private boolean enableFontControl;

    /**
     * 构造函数
     */
    public TextField(boolean useBitmapFont, boolean enableFontControl) {
        // Text does not receive touches.
        setEnableTouch(false);
        _useBitmapFont = useBitmapFont;
        _isBitmapFont = useBitmapFont;
        font = null;
        _showText = "";
        // Opaque white in ARGB.
        _fontColor = 0xFFFFFFFF;
        _textLine = new ArrayList<>();
        _fontSize = 20;
        _characterSpace = 0;
        _lineSpace = 0;
        _showHeight = 0;
        _showWidth = 0;
        _needAnalyzeText = false;
        _needBuildText = false;
        textureList = new ArrayList<>();
        coordinateList = new ArrayList<>();
        vertexList = new ArrayList<>();
        indicesList = new ArrayList<>();
        indexBuffer = null;
        _style = 0;
        _styleColor = 0x00000000;
        styleCoordinateList = new ArrayList<>();
        styleVertexList = new ArrayList<>();
        styleIndicesList = new ArrayList<>();
        this.enableFontControl = enableFontControl;
        ttf = GlobalData.defaultTTF;
        bi = BreakIterator.getCharacterInstance();
    }

    /**
     * 分析需要绘制的文字
     */
    private void analyseText() {
        // Layout is lazy: the size getters call this freely, and it does work only after a setter
        // has raised the flag.
        if (!_needAnalyzeText) {
            return;
        }
        _needAnalyzeText = false;
        _textLine.clear();
        // String.split drops trailing empty pieces, and an empty middle line adds no LineInfo and
        // no height because of the length check further down, so blank lines take no space.
        String[] lines = _showText.split("\n");
        // These are the inherited size fields, rebuilt from zero here.
        height = 0;
        width = 0;
        int lineStart;
        int charStart;
        int lineEnd;
        int lineWidth;
        String lineText;
        int curWidth;
        int charHeight = getCharacterHeight();
        //每一行都分析一下
        for (int i = 0; i < lines.length; i++) {
            lineStart = 0;
            bi.setText(lines[i]);
            // charStart and lineEnd bracket one grapheme cluster, so surrogate pairs and combining
            // marks are measured as one unit.
            charStart = bi.first();
            lineEnd = bi.next();
            lineWidth = 0;
            while (lineEnd != BreakIterator.DONE) {
                curWidth = getCharWidth(lines[i].substring(charStart, lineEnd));
                //超出宽度则结算换行
                if (_showWidth > 0 && _showWidth < lineWidth + curWidth) {
                    //如果发现无法换行，则不绘制
                    if (charStart == lineStart) {
                        // Reached when a single cluster is wider than _showWidth. Layout stops
                        // here: lines already added are kept, the final line-space and style
                        // adjustments are skipped, and the flag is already cleared, so no retry
                        // happens until a setter runs.
                        System.out.println("even one word out of range");
                        return;
                    }
                    // Wrap example: _showWidth 50, clusters 20 wide, spacing 2. After two clusters
                    // lineWidth is 44, and 44 + 20 > 50, so the first two clusters become a line
                    // of width 42. The third cluster is not consumed and is measured again on the
                    // new line.
                    lineText = lines[i].substring(lineStart, charStart);
                    if (lineWidth > 0) {
                        // Spacing is only counted between characters, so the trailing spacing is
                        // removed.
                        lineWidth -= _characterSpace;
                    }
                    _textLine.add(new LineInfo(lineText, lineWidth));
                    if (width < lineWidth) {
                        width = lineWidth;
                    }
                    lineStart = charStart;
                    // Each emitted line adds one line spacing plus the character height.
                    height += _lineSpace + charHeight;
                    lineWidth = 0;
                } else {
                    lineWidth += curWidth;
                    lineWidth += _characterSpace;
                    charStart = lineEnd;
                    lineEnd = bi.next();
                }
            }
            // Whatever remains after the loop becomes the last row of this source line.
            lineText = lines[i].substring(lineStart);
            if (lineText.length() > 0) {
                if (lineWidth > 0) {
                    lineWidth -= _characterSpace;
                }
                _textLine.add(new LineInfo(lineText, lineWidth));
                if (width < lineWidth) {
                    width = lineWidth;
                }
                height += _lineSpace + charHeight;
            }
        }
        // Spacing belongs between rows, so the one added after the last row is removed.
        height -= _lineSpace;
        // The system-font outline or shadow is padded by the weight (at least 1) in both
        // directions, so the stroke or offset shadow fits inside the bitmap.
        if ((_style == 1 || _style == 2) && !_useBitmapFont) {
            int weight = Math.max(1, _styleWeight);
            width += weight;
            height += weight;
        }
    }

    /**
     * 构建位图字体
     */
    private void buildBitmapFontText() {
        int[] textureMapping = null;
        FontBitmap usingBitmapFont = null;
        // Lookup order: the instance font wins, otherwise the global one.
        if (GlobalData.font != null) {
            usingBitmapFont = GlobalData.font;
        }
        if (font != null) {
            usingBitmapFont = font;
        }
        // If no font is loaded yet, _needBuildText stays true and the next update tries again.
        if (usingBitmapFont != null && usingBitmapFont.isLoadFinish()) {
            FontData fd;
            int texturePosition;
            int quadPosition;
            int quadCount;
            clearListInfo();
            // Called for its side effect of running analyseText if it is pending.
            getTextSize();
            List<Integer> textureCountList = new ArrayList<Integer>();
            LineInfo line;
            int lineStart;
            int lineEnd;
            //统计在不同图片里会有几张需要画的四边形
            for (int i = 0; i < _textLine.size(); i++) {
                line = _textLine.get(i);
                lineStart = 0;
                bi.setText(line.text);
                // first() returns 0 and next() gives the end of the first cluster.
                lineEnd = bi.first();
                lineEnd = bi.next();
                while (lineEnd != BreakIterator.DONE) {
                    fd = usingBitmapFont.getCharInfo(line.text.substring(lineStart, lineEnd));
                    lineStart = lineEnd;
                    lineEnd = bi.next();
                    // Glyphs missing from the font are skipped in both passes, so the counts and
                    // the filled slots stay equal.
                    if (fd == null) {
                        continue;
                    }
                    // List<Byte> compares boxed values with equals, so contains and indexOf match
                    // pages by value.
                    if (!textureList.contains(fd.page)) {
                        textureList.add(fd.page);
                        textureCountList.add(1);
                    } else {
                        texturePosition = textureList.indexOf(fd.page);
                        textureCountList.set(texturePosition, textureCountList.get(texturePosition) + 1);
                    }
                }
            }
            int textureCount = textureList.size();
            textureMapping = new int[textureCount];
            int maxIndicesLength = 0;
            //创建坐标系统
            for (int i = 0; i < textureCount; i++) {
                textureMapping[i] = 0;
                indicesList.add(new short[textureCountList.get(i) * 6]);
                // 8 floats of 4 bytes each per quad.
                coordinateList.add(ByteBuffer.allocateDirect(textureCountList.get(i) * 8 * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer());
                vertexList.add(ByteBuffer.allocateDirect(textureCountList.get(i) * 8 * 4)
                        .order(ByteOrder.nativeOrder()).asFloatBuffer());
                if (maxIndicesLength < textureCountList.get(i) * 6) {
                    maxIndicesLength = textureCountList.get(i) * 6;
                }
                // The outline needs four offset copies of every glyph, so every style array is
                // four times the plain size.
                if (_style == 1) {
                    styleIndicesList.add(new short[textureCountList.get(i) * 6 * 4]);
                    styleCoordinateList.add(ByteBuffer.allocateDirect(textureCountList.get(i) * 8 * 4 * 4)
                            .order(ByteOrder.nativeOrder()).asFloatBuffer());
                    styleVertexList.add(ByteBuffer.allocateDirect(textureCountList.get(i) * 8 * 4 * 4)
                            .order(ByteOrder.nativeOrder()).asFloatBuffer());
                } else if (_style == 2) {
                    styleIndicesList.add(new short[textureCountList.get(i) * 6]);
                    styleCoordinateList.add(ByteBuffer.allocateDirect(textureCountList.get(i) * 8 * 4)
                            .order(ByteOrder.nativeOrder()).asFloatBuffer());
                    styleVertexList.add(ByteBuffer.allocateDirect(textureCountList.get(i) * 8 * 4)
                            .order(ByteOrder.nativeOrder()).asFloatBuffer());
                }
            }
            // Sized for the longest array any page can need, including the fourfold outline case;
            // for example, 10 glyphs on one page need 60 indices, 240 with the outline.
            updateIndexBufferSize(maxIndicesLength * 4);
            //逐个填入数据
            for (int i = 0; i < _textLine.size(); i++) {
                line = _textLine.get(i);
                lineStart = 0;
                bi.setText(line.text);
                lineEnd = bi.first();
                lineEnd = bi.next();
                while (lineEnd != BreakIterator.DONE) {
                    fd = usingBitmapFont.getCharInfo(line.text.substring(lineStart, lineEnd));
                    lineStart = lineEnd;
                    lineEnd = bi.next();
                    if (fd == null) {
                        continue;
                    }
                    texturePosition = textureList.indexOf(fd.page);
                    // The next free quad slot on this glyph's page; textureMapping counts upward
                    // per page.
                    quadPosition = textureMapping[texturePosition];
                    // Quad q uses vertices 4q to 4q+3 with triangles (0,1,2) and (2,1,3); for q =
                    // 3 this gives 12,13,14,14,13,15.
                    indicesList.get(texturePosition)[quadPosition * 6] = (short) (quadPosition * 4);
                    indicesList.get(texturePosition)[quadPosition * 6 + 1] = (short) (quadPosition * 4 + 1);
                    indicesList.get(texturePosition)[quadPosition * 6 + 2] = (short) (quadPosition * 4 + 2);
                    indicesList.get(texturePosition)[quadPosition * 6 + 3] = (short) (quadPosition * 4 + 2);
                    indicesList.get(texturePosition)[quadPosition * 6 + 4] = (short) (quadPosition * 4 + 1);
                    indicesList.get(texturePosition)[quadPosition * 6 + 5] = (short) (quadPosition * 4 + 3);
                    // Jump to this quad's 8-float slot before writing, because glyphs from
                    // different pages interleave.
                    coordinateList.get(texturePosition).position(textureMapping[texturePosition] * 8);
                    coordinateList.get(texturePosition).put(fd.coordinate);
                    if (_style == 1) {
                        // Copy j of quad q uses vertices 16q+4j to 16q+4j+3 and indices from
                        // 24q+6j; for q = 1 and j = 2 the indices start at 36 and cover vertices
                        // 24 to 27.
                        for (int j = 0; j < 4; j++) {
                            quadCount = textureMapping[texturePosition];
                            styleIndicesList.get(texturePosition)[quadCount * 6 * 4 + j * 6] = (short) (quadCount * 4 * 4 + j * 4);
                            styleIndicesList.get(texturePosition)[quadCount * 6 * 4 + j * 6 + 1] = (short) (quadCount * 4 * 4 + j * 4 + 1);
                            styleIndicesList.get(texturePosition)[quadCount * 6 * 4 + j * 6 + 2] = (short) (quadCount * 4 * 4 + j * 4 + 2);
                            styleIndicesList.get(texturePosition)[quadCount * 6 * 4 + j * 6 + 3] = (short) (quadCount * 4 * 4 + j * 4 + 2);
                            styleIndicesList.get(texturePosition)[quadCount * 6 * 4 + j * 6 + 4] = (short) (quadCount * 4 * 4 + j * 4 + 1);
                            styleIndicesList.get(texturePosition)[quadCount * 6 * 4 + j * 6 + 5] = (short) (quadCount * 4 * 4 + j * 4 + 3);
                        }
                        // All four copies sample the same glyph image; only their positions
                        // differ, and updateBitmapVertex sets those.
                        styleCoordinateList.get(texturePosition).position(textureMapping[texturePosition] * 8 * 4);
                        styleCoordinateList.get(texturePosition).put(fd.coordinate);
                        styleCoordinateList.get(texturePosition).put(fd.coordinate);
                        styleCoordinateList.get(texturePosition).put(fd.coordinate);
                        styleCoordinateList.get(texturePosition).put(fd.coordinate);
                    } else if (_style == 2) {
                        // The shadow has one copy per glyph, so its indices equal the plain ones.
                        System.arraycopy(indicesList.get(texturePosition), quadPosition * 6, styleIndicesList.get(texturePosition), quadPosition * 6, 6);
                        styleCoordinateList.get(texturePosition).position(textureMapping[texturePosition] * 8 * 1);
                        styleCoordinateList.get(texturePosition).put(fd.coordinate);
                    }
                    textureMapping[texturePosition]++;
                }
            }
            // Rewind so GL reads each buffer from the start.
            for (int i = 0; i < textureCount; i++) {
                coordinateList.get(i).position(0);
                if (_style == 1 || _style == 2) {
                    styleCoordinateList.get(i).position(0);
                }
            }
            // The vertex buffers were just allocated empty, so positions must be recomputed by
            // updateBitmapVertex.
            forceRefreshVertex();
            _needBuildText = false;
        }
    }

    /**
     * 构建system字体
     */
    private void buildSystemFontText() {
        // Returning here leaves _needBuildText set, so building retries once the font has loaded.
        if (ttf == null || !ttf.isLoadFinish()) {
            return;
        }
        //计算位置和范围
        int[] maxSize = getTextSize();
        _needBuildText = false;
        LineInfo line;
        // A zero width or height, as with empty text or an unloaded measure, goes to the else
        // branch, which drops the texture.
        if (maxSize[0] > 0 && maxSize[1] > 0) {
            //绘制
            Paint paint = ttf.getPaint();
            Paint.FontMetricsInt fontMetrics;
            // The Paint belongs to the shared font object, so state left by earlier drawing is
            // reset first.
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            Bitmap bitmap = Bitmap.createBitmap(
                    maxSize[0],
                    maxSize[1],
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            paint.setTextSize(_fontSize);
            fontMetrics = paint.getFontMetricsInt();
            int charHeight = getCharacterHeight();
            int styleWeight = Math.max(1, _styleWeight);
            // Example: _fontSize 30 and weight 0 give an underline 2 px thick.
            int underlineWeight = _styleWeight <= 0 ? _fontSize / 15 : _styleWeight;
            // Example: style 10 (2 | 8) gives a shadow and an underline.
            boolean shadow = ((_style >> 1) & 1) == 1;
            boolean bold = ((_style >> 2) & 1) == 1;
            boolean underline = ((_style >> 3) & 1) == 1;
            boolean italic = ((_style >> 4) & 1) == 1;
            if (bold) {
                paint.setFakeBoldText(true);
            }
            if (italic) {
                paint.setTextSkewX(-0.2f);
            }
            int lineStart, lineEnd, curWidth;
            for (int i = 0; i < _textLine.size(); i++) {
                curWidth = 0;
                line = _textLine.get(i);
                // Ascent is negative, so the baseline is the row top plus the ascent height; with
                // charHeight 24, _lineSpace 4 and ascent -19, row 2 has baseline 28*2 + 19 = 75.
                int baseLine = (_lineSpace + charHeight) * i - fontMetrics.ascent;
                //先绘制描边
                if (_style == 1) {
                    // The outline is drawn first so the fill pass paints over its inner half.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(_styleColor);
                    paint.setStrokeWidth(styleWeight);
                    lineStart = 0;
                    bi.setText(line.text);
                    lineEnd = bi.first();
                    lineEnd = bi.next();
                    while (lineEnd != BreakIterator.DONE) {
                        String curWord = line.text.substring(lineStart, lineEnd);
                        canvas.drawText(curWord, curWidth, baseLine, paint);
                        // Advances by the truncated measured width plus spacing, the same rule
                        // getCharWidth and analyseText use, so drawing matches the laid-out
                        // widths.
                        curWidth += ((int) paint.measureText(curWord)) + _characterSpace;
                        lineStart = lineEnd;
                        lineEnd = bi.next();
                    }
                    // Resets x so the fill pass starts at the row's left edge again.
                    curWidth = 0;
                }
                //绘制下划线
                paint.setStyle(Paint.Style.FILL);
                // The bar ends at the bottom of the row's character height and spans the row's
                // measured width.
                if (underline) {
                    paint.setColor(_styleColor);
                    canvas.drawRect(0, (charHeight + _lineSpace) * i + charHeight - underlineWeight,
                            line.width, (charHeight + _lineSpace) * i + charHeight, paint);
                }
                //绘制阴影
                if (shadow) {
                    // The shadow layer stays on the Paint for the rest of this build; it is
                    // cleared only at the start of the next build.
                    paint.setShadowLayer(1, (int) styleWeight, (int) styleWeight, _styleColor);
                }
                //绘制正常的字
                paint.setColor(_fontColor);
                lineStart = 0;
                bi.setText(line.text);
                lineEnd = bi.first();
                lineEnd = bi.next();
                while (lineEnd != BreakIterator.DONE) {
                    String curWord = line.text.substring(lineStart, lineEnd);
                    canvas.drawText(curWord, curWidth, baseLine, paint);
                    curWidth += ((int) paint.measureText(curWord)) + _characterSpace;
                    lineStart = lineEnd;
                    lineEnd = bi.next();
                }
            }
            if (texture != null) {
                // The old GL texture is deleted before it is replaced.
                TextureUtil.getInstance().deleteTexture(texture.ID);
            }
            texture = TextureInfo.createTextureInfo(bitmap);
            // Re-applies the current mirrorType to the new texture.
            setMirrorType(mirrorType);
            forceRefreshVertex();
        } else {
            if (_showText.length() > 0) {
                // Logs text that produced no drawable size.
                System.out.println("cur text: " + _showText);
            }
            clearTextureInfo();
        }
    }

    /**
     * 构建自己需要的内容
     */
    private void buildText() {
        // Nothing is rebuilt unless a setter raised the flag.
        if (!_needBuildText) {
            return;
        }
        if (!_useBitmapFont) {
            buildSystemFontText();
        } else {
            buildBitmapFontText();
        }
    }

    /**
     * 清空所有图片数据
     */
    private void clearListInfo() {
        textureList.clear();
        coordinateList.clear();
        vertexList.clear();
        indicesList.clear();
        styleCoordinateList.clear();
        styleVertexList.clear();
        styleIndicesList.clear();
    }

    /**
     * 自身绘制文字
     */
    private void drawText() {
        FontBitmap usingBitmapFont = null;
        if (GlobalData.font != null) {
            usingBitmapFont = GlobalData.font;
        }
        if (font != null) {
            usingBitmapFont = font;
        }
        // The system-font path draws the single baked texture.
        if (!_useBitmapFont) {
            if (texture != null) {
                TextureUtil.getInstance().drawTexture(texture, getVertex(), getCoordinate(), opacity, null, null, null);
            }
        } else if (usingBitmapFont != null && usingBitmapFont.isLoadFinish()) {
            int textureCount = 0;
            if (textureList != null) {
                textureCount = textureList.size();
            }
            byte i;
            int indicesCount;
            // Style quads are drawn before the glyphs so the glyphs end up on top, tinted with
            // _styleColor.
            if (_style == 1 || _style == 2) {
                for (i = 0; i < textureCount; i++) {
                    indicesCount = styleIndicesList.get(i).length;
                    // The shared index buffer is refilled for every page before its draw call.
                    ToolsUtil.getInstance().bindShortData(indexBuffer, styleIndicesList.get(i));
                    TextureUtil.getInstance().drawFont(usingBitmapFont.getPageTexture(textureList.get(i)),
                            styleVertexList.get(i), styleCoordinateList.get(i),
                            _styleColor, indexBuffer, indicesCount, opacity);
                }
            }
            // Plain glyphs, tinted per draw with _fontColor, which is why setTextColor needs no
            // rebuild here.
            for (i = 0; i < textureCount; i++) {
                indicesCount = indicesList.get(i).length;
                ToolsUtil.getInstance().bindShortData(indexBuffer, indicesList.get(i));
                TextureUtil.getInstance().drawFont(usingBitmapFont.getPageTexture(textureList.get(i)),
                        vertexList.get(i), coordinateList.get(i),
                        _fontColor, indexBuffer, indicesCount, opacity);
            }
        }
    }

    /**
     * 获取文字的宽度
     */
    private int getCharWidth(String text) {
        FontBitmap usingBitmapFont = null;
        if (GlobalData.font != null) {
            usingBitmapFont = GlobalData.font;
        }
        if (font != null) {
            usingBitmapFont = font;
        }
        // Bitmap metrics are used only when a bitmap font exists; otherwise measuring falls back
        // to the TTF even when _useBitmapFont is set.
        if (_useBitmapFont && (font != null || GlobalData.font != null)) {
            return (usingBitmapFont != null ? usingBitmapFont : GlobalData.font).getStringWidth(text);
        }
        int width = 0;
        if (ttf != null && ttf.isLoadFinish()) {
            Paint paint = ttf.getPaint();
            paint.setTextSize(_fontSize);
            // Bold and italic change the advance, so they are applied before measuring to match
            // drawing.
            boolean bold = ((_style >> 2) & 1) == 1;
            boolean italic = ((_style >> 4) & 1) == 1;
            paint.setFakeBoldText(bold);
            paint.setTextSkewX(italic ? -0.2f : 0);
            // Truncated to int; 0 is returned when the TTF is not ready.
            width = (int) paint.measureText(text);
        }
        return width;
    }

    /**
     * 获取文字高度
     */
    private int getCharacterHeight() {
        FontBitmap usingBitmapFont = null;
        if (GlobalData.font != null) {
            usingBitmapFont = GlobalData.font;
        }
        if (font != null) {
            usingBitmapFont = font;
        }
        if (_useBitmapFont && (font != null || GlobalData.font != null)) {
            return (usingBitmapFont != null ? usingBitmapFont : GlobalData.font).getFontCharHeight();
        }
        int height = 0;
        if (ttf != null && ttf.isLoadFinish()) {
            Paint paint = ttf.getPaint();
            paint.setTextSize(_fontSize);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            // Ascent is negative, so the height is their span; ascent -19 and descent 5 give 24.
            height = fontMetrics.descent - fontMetrics.ascent;
        }
        return height;
    }

    /**
     * 更新位图字体的坐标
     */
    private void updateBitmapVertex() {
        // Nothing has been built yet.
        if (_textLine == null || textureList.size() <= 0) {
            return;
        }
        FontBitmap usingBitmapFont = null;
        if (GlobalData.font != null) {
            usingBitmapFont = GlobalData.font;
        }
        if (font != null) {
            usingBitmapFont = font;
        }
        if (usingBitmapFont == null || !usingBitmapFont.isLoadFinish()) {
            return;
        }
        // Screen position and zoom of this object.
        BaseInfo baseInfo = getBaseInfo();
        float startX = baseInfo.x;
        float startY = baseInfo.y;
        float zoomX = baseInfo.zoomX;
        float zoomY = baseInfo.zoomY;
        int charHeight = getCharacterHeight();
        int lineStart, lineEnd;
        int[] textureMapping = null;
        TextureInfo viewPortInfo = null;
        // Inside a parent viewport, positions are normalised against that viewport's size instead
        // of the game size.
        if (null != parent) {
            viewPortInfo = parent.getViewportInfo();
        }
        // Spacing is scaled by the zoom and truncated to whole pixels.
        int characterSpace = (int) (_characterSpace * zoomX);
        int styleOffset = 0;
        //描边要吧所有数据都铺开了再存进描边
        if (_style == 1) {
            // The outline copies reach 1 px left and up, so the whole block shifts by 1 to keep
            // them inside the object's origin.
            styleOffset = 1;
        }
        int textureCount;
        float[] position = new float[4];
        FontData fontData;
        LineInfo line;
        int texturePosition;
        textureCount = textureList.size();
        textureMapping = new int[textureCount];
        int gameWidth = GlobalData.gameWidth;
        int gameHeight = GlobalData.gameHeight;
        if (viewPortInfo != null) {
            gameWidth = viewPortInfo.width;
            gameHeight = viewPortInfo.height;
        }
        float tempX;
        float tempY;
        for (int i = 0; i < textureCount; i++) {
            textureMapping[i] = 0;
        }
        for (int i = 0; i < _textLine.size(); i++) {
            line = _textLine.get(i);
            //描边要吧所有数据都铺开了再存进描边
            tempY = startY + styleOffset + (_lineSpace + charHeight) * i * zoomY;
            bi.setText(line.text);
            lineStart = 0;
            lineEnd = bi.first();
            lineEnd = bi.next();
            tempX = startX + styleOffset;
            while (lineEnd != BreakIterator.DONE) {
                fontData = usingBitmapFont.getCharInfo(line.text.substring(lineStart, lineEnd));
                lineStart = lineEnd;
                lineEnd = bi.next();
                if (fontData == null) {
                    continue;
                }
                texturePosition = textureList.indexOf(fontData.page);
                // A glyph whose page is not in textureList is skipped and does not advance x.
                if (texturePosition >= 0) {
                    //描边像素的更新
                    if (_style == 1) {
                        // Four copies offset by (-1,-1), (+1,-1), (-1,+1) and (+1,+1); their
                        // offsets of slot*32 + 8j match the index layout made in
                        // buildBitmapFontText.
                        position[0] = tempX - 1;
                        position[1] = position[0] + fontData.width * zoomX;
                        position[2] = tempY - 1;
                        position[3] = position[2] + fontData.height * zoomY;
                        ToolsUtil.getInstance().setCoordinateArray(styleVertexList.get(texturePosition),
                                textureMapping[texturePosition] * 8 * 4, position, gameWidth, gameHeight);
                        position[0] = tempX + 1;
                        position[1] = position[0] + fontData.width * zoomX;
                        position[2] = tempY - 1;
                        position[3] = position[2] + fontData.height * zoomY;
                        ToolsUtil.getInstance().setCoordinateArray(styleVertexList.get(texturePosition),
                                textureMapping[texturePosition] * 8 * 4 + 8, position, gameWidth, gameHeight);
                        position[0] = tempX - 1;
                        position[1] = position[0] + fontData.width * zoomX;
                        position[2] = tempY + 1;
                        position[3] = position[2] + fontData.height * zoomY;
                        ToolsUtil.getInstance().setCoordinateArray(styleVertexList.get(texturePosition),
                                textureMapping[texturePosition] * 8 * 4 + 8 * 2, position, gameWidth, gameHeight);
                        position[0] = tempX + 1;
                        position[1] = position[0] + fontData.width * zoomX;
                        position[2] = tempY + 1;
                        position[3] = position[2] + fontData.height * zoomY;
                        ToolsUtil.getInstance().setCoordinateArray(styleVertexList.get(texturePosition),
                                textureMapping[texturePosition] * 8 * 4 + 8 * 3, position, gameWidth, gameHeight);
                    } else if (_style == 2) {
                        // The shadow copy is offset by a fixed 1 px down and right, whatever the
                        // weight.
                        position[0] = tempX + 1;
                        position[1] = position[0] + fontData.width * zoomX;
                        position[2] = tempY + 1;
                        position[3] = position[2] + fontData.height * zoomY;
                        ToolsUtil.getInstance().setCoordinateArray(styleVertexList.get(texturePosition),
                                textureMapping[texturePosition] * 8, position, gameWidth, gameHeight);
                    }

                    //字体像素的更新
                    position[0] = tempX;
                    // position holds left, right, top and bottom in pixels, scaled by the zoom.
                    position[1] = position[0] + fontData.width * zoomX;
                    position[2] = tempY;
                    position[3] = position[2] + fontData.height * zoomY;
                    ToolsUtil.getInstance().setCoordinateArray(vertexList.get(texturePosition),
                            textureMapping[texturePosition] * 8, position, gameWidth, gameHeight);

                    textureMapping[texturePosition]++;
                    // Advance uses the glyph's own width, not getStringWidth.
                    tempX += fontData.width * zoomX + characterSpace;
                }
            }
        }

        // Rewind for GL after the positioned writes.
        for (int i = 0; i < textureCount; i++) {
            vertexList.get(i).position(0);
            if (_style == 1 || _style == 2) {
                styleVertexList.get(i).position(0);
            }
        }
        // Inherited flag; clearing it marks the vertices as current.
        _needRefreshVertex = false;
    }

    /**
     * 更新索引数据缓冲
     */
    private void updateIndexBufferSize(int bufferSize) {
        // The buffer only grows; bufferSize counts shorts, at 2 bytes each.
        if (indexBuffer == null || indexBuffer.capacity() < bufferSize) {
            ByteBuffer indicesBuffer = ByteBuffer.allocateDirect(bufferSize * 2);
            indicesBuffer.order(ByteOrder.nativeOrder());
            indexBuffer = indicesBuffer.asShortBuffer();
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Empties and drops every list and buffer, and the TTF reference.
        super.destroy();
        if (_textLine != null) {
            _textLine.clear();
            _textLine = null;
        }
        if (textureList != null) {
            textureList.clear();
            textureList = null;
        }
        if (coordinateList != null) {
            coordinateList.clear();
            coordinateList = null;
        }
        if (vertexList != null) {
            vertexList.clear();
            vertexList = null;
        }
        if (indicesList != null) {
            indicesList.clear();
            indicesList = null;
        }
        if (styleCoordinateList != null) {
            styleCoordinateList.clear();
            styleCoordinateList = null;
        }
        if (styleVertexList != null) {
            styleVertexList.clear();
            styleVertexList = null;
        }
        if (styleIndicesList != null) {
            styleIndicesList.clear();
            styleIndicesList = null;
        }
        indexBuffer = null;
        ttf = null;
    }

    /**
     * 绘制
     */
    public void draw() {
        if (!isVisible() || opacity <= 0 || !needDraw()) {
            return;
        }
        // The field is replaced by getOpacity() while drawing and restored at the end.
        float tempOpacity = opacity;
        opacity = getOpacity();
        // Clipping applies only when the parent is a ContainerLogic that asks for it.
        boolean needScissor = (null != parent) ? (parent instanceof ContainerLogic) && ((ContainerLogic) parent).needScissor() : false;
        TextureInfo viewPortInfo = null;
        if (null != parent) {
            viewPortInfo = parent.getViewportInfo();
        }
        if (viewPortInfo != null) {
            // An ID of -1 changes only the viewport, without binding a framebuffer.
            if (viewPortInfo.ID != -1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, viewPortInfo.ID);
            }
            GLES20.glViewport(0, 0, viewPortInfo.width, viewPortInfo.height);
        }
        if (needScissor) {
            openScissor();
        }
        drawText();
        if (needScissor) {
            closeScissor();
        }
        if (viewPortInfo != null) {
            // Restores the default framebuffer and the global viewport scaled by globalZoom.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY,
                    (int) (GlobalData.gameWidth * GlobalData.globalZoom),
                    (int) (GlobalData.gameHeight * GlobalData.globalZoom));
        }
        opacity = tempOpacity;
    }

    /**
     * 获取高度
     */
    public int getHeight() {
        // An explicit size wins; otherwise any pending layout runs first so the inherited height
        // is current.
        if (_showHeight > 0) {
            return _showHeight;
        }
        analyseText();
        return super.getHeight();
    }

    /**
     * 获取宽高
     */
    public int[] getTextSize() {
        // Returns a new array each call, with width and height including any style padding.
        analyseText();
        return new int[]{width, height};
    }

    /**
     * 获取宽度
     */
    public int getWidth() {
        if (_showWidth > 0) {
            return _showWidth;
        }
        analyseText();
        return super.getWidth();
    }

    /**
     * 设置文字间距和行间距
     */
    public void setCharacterSpace(int characterSpace, int lineSpace) {
        // Unchanged values skip the relayout.
        if (_characterSpace == characterSpace && _lineSpace == lineSpace) {
            return;
        }
        _characterSpace = characterSpace;
        _lineSpace = lineSpace;
        _needAnalyzeText = true;
        _needBuildText = true;
    }

    /**
     * 修改字体库
     */
    public void setFont(Font font) {
        _needAnalyzeText = true;
        _needBuildText = true;
        // A null font returns to the constructor's choice; a FontFreeType turns the bitmap path
        // off but keeps the stored bitmap font.
        _useBitmapFont = font == null && _isBitmapFont;
        if (font instanceof FontFreeType) {
            this.ttf = (FontFreeType) font;
        } else if (font instanceof FontBitmap) {
            this.font = (FontBitmap) font;
            _useBitmapFont = true;
        } else if (!_useBitmapFont) {
            this.ttf = GlobalData.defaultTTF;
        }
    }

    /**
     * 设置需要显示的内容
     */
    public void setShowText(String showText) {
        // Identical text skips the relayout.
        if (_showText.equals(showText)) {
            return;
        }
        _showText = showText;
        _needAnalyzeText = true;
        _needBuildText = true;
    }

    /**
     * 设置宽高
     */
    public void setSize(int width, int height) {
        // No equality check, so every call forces layout and a rebuild.
        _showWidth = width;
        _showHeight = height;
        _needAnalyzeText = true;
        _needBuildText = true;
    }

    /**
     * 文字样式
     *
     * @param style 0正常 1描边 2阴影 4加粗 8下划线 16斜体
     */
    public void setStyle(int style, int color, int weight) {
        // Style, colour and weight must all match to skip a rebuild.
        if (_styleColor == color && _style == style && _styleWeight == weight) {
            return;
        }
        _style = style;
        _styleColor = color;
        _styleWeight = weight;
        _needAnalyzeText = true;
        _needBuildText = true;
    }

    /**
     * 修改颜色
     */
    public void setTextColor(int color) {
        _fontColor = color;
        // Bitmap fonts are tinted when drawn; the system path bakes colour into its texture, so it
        // must rebuild.
        if (!_useBitmapFont) {
            _needBuildText = true;
        }
    }

    /**
     * 修改字体大小
     */
    public void setTextFontSize(int size) {
        // Bitmap-font metrics come from the font itself, so the size matters only to the TTF path.
        if (_fontSize == size) {
            return;
        }
        _fontSize = size;
        _needAnalyzeText = true;
        _needBuildText = true;
    }

    /**
     * 转换字体
     */
    public void switchFontType(Font font) {
        // Calls are ignored unless enabled in the constructor.
        if (!enableFontControl) {
            return;
        }
        setFont(font);
    }

    /**
     * 更新
     */
    public void update() {
        // Pending rebuilds happen before the inherited update.
        buildText();
        super.update();
    }

    /**
     * 更新坐标
     */
    protected void updateVertex() {
        // The TTF path is one textured quad handled by the base class; bitmap fonts position every
        // glyph quad themselves.
        if (!_useBitmapFont) {
            super.updateVertex();
        } else {
            updateBitmapVertex();
        }
    }
}
