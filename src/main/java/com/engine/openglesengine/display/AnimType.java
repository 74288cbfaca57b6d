package com.engine.openglesengine.display;

/**
 * Animation.setAnimType maps 0, 1 and 2 to once, loop and round; any other value becomes once.
 */
enum AnimType {
    once,   // 只播一次
    loop,   // 循环播放
    round,  // 往返播放
    ;
}
