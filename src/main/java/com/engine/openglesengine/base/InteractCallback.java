/*
 * Single-method callback that receives a response as a JSON object.
 */
package com.engine.openglesengine.base;

import org.json.JSONObject;

public interface InteractCallback {
    void callback(JSONObject response);
}
