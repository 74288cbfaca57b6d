/*
 * Scrambles bytes by XOR with a repeating key held in a singleton, so encoding and decoding are
 * the same operation. initKey sets the key and appends a record of the change to a file. Until
 * initKey is called the key is empty, and the array methods return their input unchanged. The
 * array forms work in place on the caller's array, and the offset form lets a stream resume at any
 * point in the key cycle. The int and string helpers convert to bytes and pass through the array
 * form.
 */
package com.engine.openglesengine.tool;

import com.engine.openglesengine.base.GlobalData;

import java.util.List;

/**
 * 数据混淆操作类
 */
public class EngineEncryption {
    /**
     * 单例对象
     */
    private static EngineEncryption instance;
    /**
     * 当前密钥字符串信息
     */
    private String key = "";
    /**
     * 当前密钥转byte数组后的数据
     */
    private byte[] keyData;
    /**
     * 当前密钥二进制byte数据的长度
     */
    private int keyDataLen;
    /**
     * 临时int数据
     */
    private byte[] tempIntData = GlobalData.createByteArray(4);

    /** 获取单例对象 */
    public static EngineEncryption getInstance() {
        if(instance == null) {
            instance = new EngineEncryption();
        }
        return instance;
    }

    private EngineEncryption() {

    }

    /**
     * 保存密钥使用记录
     * @param path 记录路径
     * @param name 记录名称
     * @param state 密钥状态(valid/invalid)
     */
    private void saveKeySetPath(String path, String name, String state) {
        StringBuffer sb = new StringBuffer();
        sb.append("\n");
        sb.append(name);
        sb.append(",");
        sb.append(System.currentTimeMillis());
        sb.append(",");
        sb.append(state);

        FileUtil.getInstance().saveFile(path, sb.toString(), true, false);
    }

    /**
     * 解密byte
     */
    public byte[] decodeData(byte[] bytes) {
        // Applying XOR twice with the same key cycle restores the input, so decoding just calls
        // encode.
        return this.encodeData(bytes);
    }

    /**
     * 解密数字
     */
    public int decodeInt(int value) {
        return this.encodeInt(value);
    }

    /**
     * 解密字符串
     */
    public String decodeString(byte[] bytes) {
        String result = "";
        if(bytes != null) {
            try {
                // The string is rebuilt with the platform default charset, matching getBytes in
                // encodeString.
                result = new String(this.decodeData(bytes));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 加密byte, 独立文件加密, 从0开始
     * @param bytes 待加密数据
     */
    public byte[] encodeData(byte[] bytes) {
        return this.encodeData(bytes, 0);
    }

    /**
     * 加密数字, 使用当前密钥进行加密
     * @param value 待加密数字
     */
    public int encodeInt(int value) {
        // The int is split high byte first, so its bytes are XORed with key bytes 0 to 3 in that
        // order.
        tempIntData[0] = (byte)((value >> 24) & 0xFF);
        tempIntData[1] = (byte)((value >> 16) & 0xFF);
        tempIntData[2] = (byte)((value >> 8) & 0xFF);
        tempIntData[3] = (byte)(value & 0xFF);

        // encodeData changes the array in place and returns it, so tempIntData stays the same
        // shared buffer.
        tempIntData = this.encodeData(tempIntData);
        // The first mask keeps only bits 24 to 31. The other masks strip the sign extension of
        // each byte before the bytes are joined.
        return (((tempIntData[0] << 24) &~0xffffff)
                | ((tempIntData[1] << 16) & 0xff0000)
                | ((tempIntData[2] << 8) & 0xff00)
                | (tempIntData[3] & 0xff));
    }

    /**
     * 加密字符串, 独立文件加密, 从0开始
     * @param str 待加密字符串
     */
    public byte[] encodeString(String str) {
        if(str == null) {
            return null;
        }
        return this.encodeData(str.getBytes());
    }

    /**
     * 修改当前密钥, 从0开始
     * @param newKey 新密钥
     */
    public void initKey(String newKey, String keySetPath, String keySetName) {
        // Setting the same key again does nothing and writes no record.
        if(newKey.equals(key)) {
            return;
        }
        key = newKey;
        String state = "invalid";
        // An empty new key is replaced by a fixed built-in key and recorded as invalid. Any other
        // key is recorded as valid.
        if(key.length() <= 0) {
            key = "DEFAULT_ENCRYPTION_KEY_PLACEHOLDER";
        } else {
            state = "valid";
        }

        // keyData and keyDataLen are set only here. The empty-key checks in the encode methods
        // keep the modulo and the index away from them before initKey runs.
        keyData = key.getBytes();
        keyDataLen = keyData.length;

        this.saveKeySetPath(keySetPath, keySetName, state);
    }

    /**
     * 加密byte, 支持流, 从指定位置开始
     * @param bytes 原始数据byte
     * @param offset 偏移字节
     * @return 加密后的数据
     */
    public byte[] encodeData(byte[] bytes, int offset) {
        if(bytes == null) {
            return null;
        }
        if(key.length() <= 0) {
            return bytes;
        }
        int len = bytes.length;
        int j = 0;
        if(offset > 0) {
            // This starts the key cycle where a stream left off. For example, with a 5-byte key
            // and offset 12, j starts at 2.
            j = offset % keyDataLen;
        }

        for(int i = 0; i < len; i++ ) {
            // & binds tighter than ^, so each byte is XORed with the masked key byte, and the cast
            // keeps the low 8 bits.
            bytes[i] = (byte)(bytes[i] ^ keyData[j] & 0xFF);
            j++;
            if(j >= keyDataLen) {
                j = 0;
            }
        }

        return bytes;
    }

    /**
     * 加密byte列表, 从0开始
     * @param dlist 原始数据byte
     * @return 加密后的数据数组
     */
    public byte[] encodeData(List<Byte> dlist) {
        // Unlike the array form, an unset key returns null here, not the input.
        if(dlist == null || key.length() <= 0) {
            return null;
        }

        int len = dlist.size();
        byte[] bytes = GlobalData.createByteArray(len);
        int j = 0;

        for(int i = 0; i < len; i++ ) {
            // A new array is built from the boxed list, always starting at key byte 0.
            bytes[i] = (byte)(dlist.get(i) ^ keyData[j] & 0xFF);
            j++;
            if(j >= keyDataLen) {
                j = 0;
            }
        }

        return bytes;
    }
}
