/*
 * Stand-in for the engine's GLES2 renderer (tool/TextureUtil), which is not in the repository; a renderer is not
 * rebuilt here. The texture bookkeeping the engine reads back is real: the URL to TextureInfo map with reference
 * counts, the texture count and texture memory for the debug overlay, and textures, framebuffers and buffers created
 * and deleted through GLES20. Drawing stays plain: one program each for textures, fonts, shapes, particles and video,
 * built from base/ShaderDefine, with no effects, masks, blend modes or spine shading.
 */
package com.engine.openglesengine.tool;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.ShaderDefine;
import com.engine.openglesengine.base.ShaderObject;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.data.MaterialData;
import com.engine.openglesengine.display.BaseObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextureUtil {
    private static TextureUtil instance;

    // url -> shared texture; ref counts the users
    private final HashMap<String, TextureInfo> textureMap = new HashMap<>();
    // GL texture id -> bytes of its storage
    private final HashMap<Integer, Long> textureMemory = new HashMap<>();
    // texture ids whose last user let go, deleted in updateTexture
    private final List<Integer> deleteList = new ArrayList<>();
    private final List<Integer> fboList = new ArrayList<>();
    private final List<Integer> bufferList = new ArrayList<>();

    private ShaderObject spriteShader, fontShader, graphicShader, videoShader, yuvShader, weatherShader;

    public static TextureUtil getInstance() {
        if (instance == null) {
            instance = new TextureUtil();
        }
        return instance;
    }

    private TextureUtil() {
    }

    public void init() {
        spriteShader = buildShader(ShaderDefine.VERTEX_SHADER, ShaderDefine.FRAGMENT_SHADER_SPRITE);
        fontShader = buildShader(ShaderDefine.VERTEX_SHADER, ShaderDefine.FRAGMENT_SHADER_FONT);
        graphicShader = buildShader(ShaderDefine.VERTEX_SHADER, ShaderDefine.FRAGMENT_SHADER_GRAPHIC);
        videoShader = buildShader(ShaderDefine.VERTEX_SHADER, ShaderDefine.FRAGMENT_SHADER_VIDEO);
        yuvShader = buildShader(ShaderDefine.VERTEX_SHADER, ShaderDefine.FRAGMENT_SHADER_VIDEO_YUV);
        weatherShader = buildShader(ShaderDefine.VERTEX_SHADER_WEATHER, ShaderDefine.FRAGMENT_SHADER_WEATHER);
    }

    private ShaderObject buildShader(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertex));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragment));
        GLES20.glLinkProgram(program);
        return new ShaderObject(program,
                GLES20.glGetAttribLocation(program, "aPosition"),
                GLES20.glGetAttribLocation(program, "aTextureCoordinates"),
                GLES20.glGetUniformLocation(program, "uTextureUnit"),
                GLES20.glGetUniformLocation(program, "uTextureMask"),
                GLES20.glGetUniformLocation(program, "uColor"),
                GLES20.glGetUniformLocation(program, "hueColorMat4"),
                GLES20.glGetUniformLocation(program, "alpha"));
    }

    private int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /** Deletes every texture, framebuffer, buffer and program. */
    public void release() {
        for (Integer id : textureMemory.keySet()) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
        }
        for (Integer id : fboList) {
            GLES20.glDeleteFramebuffers(1, new int[]{id}, 0);
        }
        for (Integer id : bufferList) {
            GLES20.glDeleteBuffers(1, new int[]{id}, 0);
        }
        for (ShaderObject s : new ShaderObject[]{spriteShader, fontShader, graphicShader, videoShader, yuvShader, weatherShader}) {
            if (s != null) GLES20.glDeleteProgram(s.program);
        }
        textureMap.clear();
        textureMemory.clear();
        deleteList.clear();
        fboList.clear();
        bufferList.clear();
    }

    /** Deletes the textures that lost their last user since the previous frame. */
    public void updateTexture() {
        for (Integer id : deleteList) {
            if (textureMemory.remove(id) != null) {
                GLES20.glDeleteTextures(1, new int[]{id}, 0);
            }
        }
        deleteList.clear();
    }

    public int getTotalTextureCount() {
        return textureMemory.size();
    }

    public long getTotalTextureMemory() {
        long total = 0;
        for (Long bytes : textureMemory.values()) {
            total += bytes;
        }
        return total;
    }

    private int genTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        textureMemory.put(ids[0], 0L);
        return ids[0];
    }

    public int loadTexture(Bitmap bmp, boolean enableMipMap) {
        int id = genTexture(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        long bytes = (long) bmp.getWidth() * bmp.getHeight() * 4;
        if (enableMipMap) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            bytes = bytes * 4 / 3;
        }
        textureMemory.put(id, bytes);
        return id;
    }

    public int loadTexture(Bitmap bmp) {
        return loadTexture(bmp, false);
    }

    /** The shared texture of url, loaded on first use; null for an empty url or an image that cannot be read. */
    public TextureInfo addTextureMap(String url) {
        if (url == null || url.length() <= 0) return null;
        TextureInfo info = textureMap.get(url);
        if (info != null) {
            info.ref++;
            return info;
        }
        info = TextureInfo.createTextureInfo(FileUtil.getInstance().getBitmap(url, false));
        if (info != null) textureMap.put(url, info);
        return info;
    }

    public TextureInfo getTextureInfo(String url) {
        return url == null ? null : textureMap.get(url);
    }

    /** One user lets go of the texture; a shared one is deleted when its last user lets go, any other at once. */
    public void deleteTexture(TextureInfo info) {
        if (info == null) return;
        Iterator<Map.Entry<String, TextureInfo>> it = textureMap.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == info) {
                if (--info.ref > 0) return;
                it.remove();
                break;
            }
        }
        deleteTexture(info.ID);
    }

    public void deleteTexture(int id) {
        if (id > 0 && textureMemory.containsKey(id) && !deleteList.contains(id)) deleteList.add(id);
    }

    public void deleteTexture(String url) {
        deleteTexture(getTextureInfo(url));
    }

    public void deleteTexture(List<String> urls) {
        for (String url : urls) {
            deleteTexture(url);
        }
    }

    /** An empty 2D texture; createFBO or drawVideoYUV gives it storage. */
    public int createTexture() {
        return genTexture(GLES20.GL_TEXTURE_2D);
    }

    public int createVideoTexture() {
        return genTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /** Gives the texture w x h storage and a framebuffer drawing into it; returns the framebuffer. */
    public int createFBO(int textureId, int w, int h) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        if (textureMemory.containsKey(textureId)) textureMemory.put(textureId, (long) w * h * 4);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        fboList.add(ids[0]);
        return ids[0];
    }

    public void deleteFBO(int fboId) {
        if (fboList.remove(Integer.valueOf(fboId))) {
            GLES20.glDeleteFramebuffers(1, new int[]{fboId}, 0);
        }
    }

    public int createBuffer() {
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        bufferList.add(ids[0]);
        return ids[0];
    }

    public void deleteBuffer(int id) {
        if (bufferList.remove(Integer.valueOf(id))) {
            GLES20.glDeleteBuffers(1, new int[]{id}, 0);
        }
    }

    /** Uploads size elements of data (floats of a FloatBuffer, bytes of a ByteBuffer) from offset. */
    public void bindBufferData(int bufferId, Buffer data, int size, int offset) {
        int unit = data instanceof FloatBuffer || data instanceof IntBuffer ? 4 : data instanceof ShortBuffer ? 2 : 1;
        data.position(offset);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size * unit, data, GLES20.GL_DYNAMIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        data.position(0);
    }

    private void useShader(ShaderObject s, int target, int texId, FloatBuffer vertex, FloatBuffer uv) {
        GLES20.glUseProgram(s.program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (texId > 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(target, texId);
            GLES20.glUniform1i(s.texture, 0);
        }
        if (s.matrix >= 0) {
            GLES20.glUniformMatrix4fv(s.matrix, 1, false, new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, 0);
        }
        vertex.position(0);
        GLES20.glVertexAttribPointer(s.location, 2, GLES20.GL_FLOAT, false, 0, vertex);
        GLES20.glEnableVertexAttribArray(s.location);
        if (uv != null && s.uv >= 0) {
            uv.position(0);
            GLES20.glVertexAttribPointer(s.uv, 2, GLES20.GL_FLOAT, false, 0, uv);
            GLES20.glEnableVertexAttribArray(s.uv);
        }
    }

    private void drawQuads(ShortBuffer indices, int count) {
        if (indices != null) {
            indices.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indices);
        } else {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /** Draws the texture plainly; the mask and its weights are not applied. */
    public void drawTexture(TextureInfo tex, FloatBuffer vertex, FloatBuffer uv, float opacity, TextureInfo mask,
                            ShortBuffer indices, float[] maskWeight) {
        if (tex == null || vertex == null) return;
        useShader(spriteShader, GLES20.GL_TEXTURE_2D, tex.ID, vertex, uv);
        GLES20.glUniform1f(spriteShader.color, opacity);
        drawQuads(indices, indices == null ? 4 : indices.capacity());
    }

    /** Draws the texture without its effect. */
    public void drawTextureEffect(TextureInfo tex, MaterialData material, FloatBuffer vertex, FloatBuffer uv,
                                  TextureInfo mask, float opacity, float time, boolean isFBO) {
        drawTexture(tex, vertex, uv, opacity, mask, null, null);
    }

    public void drawFont(int texId, FloatBuffer vertex, FloatBuffer uv, int argb, ShortBuffer indices, int indexCount,
                         float opacity) {
        if (vertex == null) return;
        useShader(fontShader, GLES20.GL_TEXTURE_2D, texId, vertex, uv);
        setColor(fontShader.color, argb, 1);
        GLES20.glUniform1f(fontShader.channel, opacity);
        drawQuads(indices, indexCount);
    }

    /** mode 0 draws triangles, 1 lines. */
    public void drawGraphic(int mode, FloatBuffer vertex, int argb, float opacity, int vertexCount) {
        if (vertex == null) return;
        useShader(graphicShader, GLES20.GL_TEXTURE_2D, 0, vertex, null);
        setColor(graphicShader.color, argb, opacity);
        GLES20.glDrawArrays(mode == 1 ? GLES20.GL_LINES : GLES20.GL_TRIANGLES, 0, vertexCount);
    }

    private void setColor(int location, int argb, float opacity) {
        GLES20.glUniform4f(location, ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f, (argb & 0xFF) / 255f,
                ((argb >>> 24) / 255f) * opacity);
    }

    public void drawParticle(int texId, float time, float wind, float gravity, int bufferId, int count) {
        ShaderObject s = weatherShader;
        GLES20.glUseProgram(s.program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(s.program, "u_time"), time);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(s.program, "u_wind"), wind);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(s.program, "u_gravity"), gravity);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
        GLES20.glVertexAttribPointer(s.location, 3, GLES20.GL_FLOAT, false, 10 * 4, 0);
        GLES20.glEnableVertexAttribArray(s.location);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /** No spine shading in this stand-in (and the baseLib stand-in produces no vertex data): nothing is drawn. */
    public void drawSpine(TextureInfo tex, int bufferId, IntBuffer renderInfo, int slotOffset, float[] mvp) {
    }

    public void drawVideo(int oesTexId, FloatBuffer vertex, FloatBuffer uv, float opacity) {
        if (vertex == null) return;
        useShader(videoShader, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexId, vertex, uv);
        GLES20.glUniform1f(videoShader.color, opacity);
        drawQuads(null, 4);
    }

    /** Uploads the three planes (u and v at half size) into tex3 and draws them. */
    public void drawVideoYUV(int[] tex3, FloatBuffer vertex, FloatBuffer uv, float opacity, byte[] y, byte[] u, byte[] v,
                             int w, int h) {
        if (vertex == null || tex3 == null || tex3.length < 3) return;
        byte[][] planes = {y, u, v};
        String[] names = {"tex_y", "tex_u", "tex_v"};
        useShader(yuvShader, GLES20.GL_TEXTURE_2D, 0, vertex, uv);
        for (int i = 0; i < 3; i++) {
            if (planes[i] == null) continue;
            int pw = i == 0 ? w : w / 2, ph = i == 0 ? h : h / 2;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex3[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, pw, ph, 0, GLES20.GL_LUMINANCE,
                    GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(planes[i]));
            if (textureMemory.containsKey(tex3[i])) textureMemory.put(tex3[i], (long) pw * ph);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(yuvShader.program, names[i]), i);
        }
        GLES20.glUniform1f(yuvShader.color, opacity);
        drawQuads(null, 4);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    public void EnableScissor(int[] xywh) {
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(xywh[0], xywh[1], xywh[2], xywh[3]);
    }

    public void DisableScissor() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    /** Whether the texel at (x, y) of the texture is not transparent, read back through a framebuffer. */
    public boolean bindTextureAlphaFBO(int texId, int x, int y) {
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
        ByteBuffer pixel = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixel);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, fbo, 0);
        return pixel.get(3) != 0;
    }

    /** Draws the elements into a w x h framebuffer and reads it back as a bitmap. */
    public Bitmap getCapture(List<BaseObject> elements, int w, int h) {
        int tex = createTexture();
        int fbo = createFBO(tex, w, h);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glViewport(0, 0, w, h);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        for (BaseObject element : elements) {
            element.draw();
        }
        IntBuffer rgba = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        int[] argb = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = rgba.get((h - 1 - row) * w + col);
                argb[row * w + col] = (p >>> 8) | (p << 24);
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY,
                (int) (GlobalData.gameWidth * GlobalData.globalZoom), (int) (GlobalData.gameHeight * GlobalData.globalZoom));
        deleteFBO(fbo);
        deleteTexture(tex);
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
