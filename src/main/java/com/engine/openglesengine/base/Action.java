/*
 * Holds one animation step read from JSON, where the integer type decides which fields are filled.
 * Fields that the type does not read keep their Java defaults.
 */
package com.engine.openglesengine.base;

import org.json.JSONObject;

public class Action {
    public int type;
    public float targetX, targetY;
    public int angle;
    public float opacity;

    public int duration;
    public boolean loop; // 是否循环，仅type=2时有用

    public Action[] actionList; // type=4或5时有效，action动作列表

    public Action(JSONObject json) {
        type = json.optInt("type");
        // Missing keys give 0 for the int reads and NaN for the float reads, because org.json's
        // optDouble returns NaN when a key is absent.
        if (type == 4 || type == 5)
            actionList = (Action[]) json.opt("actions");
        else if (type == 0 || type == 1) {
            targetX = (float) json.optDouble("targetX");
            targetY = (float) json.optDouble("targetY");
            duration = json.optInt("duration");
        } else if (type == 2) {
            targetX = (float) json.optDouble("targetX");
            targetY = (float) json.optDouble("targetY");
            angle = json.optInt("angle");
            duration = json.optInt("duration");
            loop = json.optBoolean("loop");
        } else if (type == 3) {
            opacity = (float) json.optDouble("opacity");
            duration = json.optInt("duration");
        }
    }
}
