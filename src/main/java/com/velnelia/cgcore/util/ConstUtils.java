/*
 * Unit enums for memory sizes and time spans, listed smallest unit first.
 */
package com.velnelia.cgcore.util;

public final class ConstUtils {

	public enum MemoryUnit {
		BYTE,
		KB,
		MB,
		GB
	}

	public enum TimeUnit {
		MSEC,
		SEC,
		MIN,
		HOUR,
		DAY
	}
}
