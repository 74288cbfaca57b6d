/*
 * Single-method callback that receives a response as a JSON array.
 */
package com.engine.openglesengine.base;

import org.json.JSONArray;

public interface InnerCallback {
    void callback(JSONArray response);
}
