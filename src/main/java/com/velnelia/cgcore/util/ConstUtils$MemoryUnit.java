package com.velnelia.cgcore.util;

/**
 * Declared from smallest to largest, so ordinal() rises with unit size.
 */
public enum ConstUtils$MemoryUnit {
	BYTE,
	KB,
	MB,
	GB
}
