package com.velnelia.cgcore.util;

/**
 * Declared from shortest to longest, so ordinal() rises with duration.
 */
public enum ConstUtils$TimeUnit {
	MSEC,
	SEC,
	MIN,
	HOUR,
	DAY
}
