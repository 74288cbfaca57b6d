/*
 * Inputs for loading a Spine skeleton: texture URLs, atlas and skeleton bytes or URLs, and a JSON
 * flag.
 */
package com.engine.openglesengine.data;

public class SpineConfig {
    public String[] textureURL;
    public byte[] atlasData;
    public byte[] skeletonData;
    public boolean isJson;
    public String atlasURL;
    public String skeletonURL;
}
