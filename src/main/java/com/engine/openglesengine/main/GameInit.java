/*
 * Declares one no-argument init method for implementers to supply.
 */
package com.engine.openglesengine.main;

public interface GameInit {
    void init();
}
