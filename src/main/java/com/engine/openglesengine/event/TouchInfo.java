package com.engine.openglesengine.event;

/**
 * One queued touch sample, holding its state and game-space coordinates.
 */
public class TouchInfo {
	public TouchTypeEnum state;
	public int x;
	public int y;
	public TouchInfo(TouchTypeEnum state, int x, int y) {
		this.state = state;
		this.x = x;
		this.y = y;
	}
}
