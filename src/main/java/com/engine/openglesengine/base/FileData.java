/*
 * Plain holder for one file's offsets, length, map position, name and flags, with no behaviour of
 * its own.
 */
package com.engine.openglesengine.base;

public class FileData {
    public int len, start;
    public int mapPos;
    public boolean encode, download;
    public String name;
}
