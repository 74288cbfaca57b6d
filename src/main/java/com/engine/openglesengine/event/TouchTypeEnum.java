/*
 * Lists the kinds of touch event a TouchTask records.
 */
package com.engine.openglesengine.event;

public enum TouchTypeEnum {
    touchDown,
    touchUp,
    touchMove,
    click,
    touchHold,
    touchEnter,
    touchCancel,
    touchNone
}
