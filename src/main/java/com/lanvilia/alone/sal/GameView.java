/*
 * Surface view subclass whose constructor passes null for both superclass arguments.
 */
package com.lanvilia.alone.sal;

import com.engine.openglesengine.main.MySurfaceView;

public class GameView extends MySurfaceView {
    protected GameView()
    {
        super(null, null);
    }
}
