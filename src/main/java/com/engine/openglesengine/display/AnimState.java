/*
 * Playback states that Animation.update reads: run advances, stop rewinds to frame 0, pause holds.
 */
package com.engine.openglesengine.display;

enum AnimState {
    run,
    stop,
    pause,
}
