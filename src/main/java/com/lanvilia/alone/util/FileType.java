/*
 * Enum pairing each file extension with a value string, where BIN carries "other" rather than a
 * six-character code.
 */
package com.lanvilia.alone.util;

public enum FileType {
    MP3("mp3", "494433"),
    PNG("png", "89504E"),
    JPEG("jpg", "FFD8FF"),
    BIN("bin", "other");

    String name;
    String value;

    FileType(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
