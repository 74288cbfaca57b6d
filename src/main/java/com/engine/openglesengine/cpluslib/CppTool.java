/*
 * Java side of the native library "baseLib": static native methods that create, load, update and
 * query Spine instances by integer id, decode asset files, and manage a lazily created shared
 * buffer. The library loads when the class initializes, so every method here needs it present.
 */
package com.engine.openglesengine.cpluslib;

import android.content.res.AssetManager;

import com.engine.openglesengine.data.SpineData;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class CppTool {

    /**
     * Cached result of initSpineBuffer; getBuffer creates it on first use, and destroy drops it so
     * the next getBuffer asks native code again.
     */
    private static ByteBuffer buffer = null;

    static {
        System.loadLibrary("baseLib");
    }

    public static String decodeFileToStr(String fileUrl, AssetManager am) {
        // The native decode returns the file contents in a buffer that is later handed back to
        // native code.
        ByteBuffer directBuf = decode(fileUrl, am);
        byte[] strArr = new byte[directBuf.capacity()];
        directBuf.position();
        // All capacity bytes are copied into a Java array first, because releaseBufferForStr
        // returns the buffer to native code on the next line.
        directBuf.get(strArr);
        releaseBufferForStr(directBuf);
        // The bytes become text through the platform default charset.
        return new String(strArr);
    }

    /**
     * 底层库内存释放
     */
    public static void destroy() {
        destroyLib();
        buffer = null;
    }

    public static ByteBuffer getBuffer() {
        if (buffer == null) {
            buffer = initSpineBuffer();
        }
        return buffer;
    }

    public static native void init();

    public static native int createSpine();

    public static native boolean loadSpine(int id, byte[] atlas, byte[] skeleton, boolean isJson);

    public static native int deleteSpine(int id);

    public static native SpineData getSpineInfo(int id);

    public static native int updateSpine(int id, IntBuffer vertexBuf, float deltaTime);

    public static native void getAnimCurTime(int id, float[] time);

    public static native void setSkin(int id, String[] skins);

    public static native float setAnimationByName(int id, String animName, boolean loop);

    public static native String getError();

    private static native ByteBuffer decode(String path, AssetManager am);

    private static native void releaseBufferForStr(ByteBuffer buf);

    private static native ByteBuffer initSpineBuffer();

    private static native void destroyLib();

}
