/*
 * Reads little-endian values in sequence from a byte array through one cursor that each read
 * advances. readInt builds on read(4), and readString and read_bool build on readInt, so a short
 * buffer yields zero values instead of failing.
 */
package com.engine.openglesengine.tool;

import com.engine.openglesengine.base.GlobalData;

public class ByteReader {
    private byte[] _data;
    private int _cursor;

    public ByteReader(byte[] data) {
        _data = data;
        _cursor = 0;
    }

    public void close() {
        _data = null;
    }

    public int curPos() {
        return _cursor;
    }

    public int getDataLength() {
        return _data == null ? 0 : _data.length;
    }

    public boolean isEnd() {
        return _data == null || _cursor >= _data.length;
    }

    public byte readByte() {
        // Past the end it returns 0 and leaves the cursor where it is.
        if(this.isEnd()) {
            return 0;
        }
        return _data[_cursor++];
    }

    public byte[] read(int len) {
        // lengths above 20 MB or below zero are rejected
        if( len > 20971520 || len < 0) {
            // An out-of-range length returns a one-byte array and does not move the cursor.
            return GlobalData.createByteArray(1);
        }
        byte[] t = GlobalData.createByteArray(len);
        if(t != null) {
            // When too few bytes remain, the result is all zeros, yet the cursor still advances by
            // len, so isEnd turns true.
            if(_cursor + len > _data.length) {
                for(int i = 0; i < t.length; i++) {
                    t[i] = 0;
                }
            } else {
                System.arraycopy(_data, _cursor, t, 0, len);
            }
            _cursor += len;
        }
        return t;
    }

    public int read(int len, byte[] buffer) {
        if(buffer == null) {
            return 0;
        }
        int l = len;
        if(len > buffer.length) {
            l = buffer.length;
        }
        // The count is clamped to the buffer size and to the bytes left. The return value is how
        // many bytes were actually copied.
        if(_cursor + l > _data.length) {
            l = Math.max(0, _data.length - _cursor);
        }
        if(l > 0) {
            System.arraycopy(_data, _cursor, buffer, 0, l);
            _cursor += l;
        }
        return l;
    }

    public int readInt() {
        byte[] bInt = this.read(4);

        int r = 0;
        for(int i = 0; i < 4; i++){
            // Byte i is shifted left by 8*i, so bytes 01 02 00 00 give 0x0201 = 513.
            r += (bInt[i] & 0xff) << (i * 8);
        }
        return r;
    }

    public String readString() {
        int len = this.readInt();
        // A 4-byte length prefix comes before the text, which is decoded with the platform default
        // charset.
        return new String(this.read(len));
    }

    public String readUnicodeString() {
        try {
            // The two bytes are decoded as one UTF-16 little-endian code unit without a byte order
            // mark.
            return new String(this.read(2), "UnicodeLittleUnmarked");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean read_bool() {
        int data = this.readInt();
        return data == 0 ? false : true;
    }

    public void reset() {
        this._cursor = 0;
    }

    public void skip(int len) {
        // There is no bounds check here; a later read beyond the end returns zeros.
        this._cursor += len;
    }
}
