// Stand-in (stubs/server): the game's servers, not the real service; see README "Stand-in server".
package com.lanvilia.alone.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the platform's achievement server (part of {@link StubServer}): unlock and
 * increment, with each player's progress in memory. The player is the id="..." of the request's
 * Authorization header (the whole header when it has none; "" without a header). An achievement
 * this server does not know is created on first use with its id as name and no step goal, so only
 * unlock completes it; {@link #define} gives one a name and a step goal.
 * Envelope: {"success","now","data"}; errors answer HTTP 400 with data {"code","error","msg"}.
 */
public class AchievementService {
    private final Map<String, Definition> definitions = new HashMap<>();
    private final Map<String, Progress> progress = new HashMap<>();

    static class Definition {
        String name;
        int totalSteps;
    }

    static class Progress {
        int steps;
        boolean unlocked;
    }

    public synchronized void define(String id, String name, int totalSteps) {
        Definition d = new Definition();
        d.name = name;
        d.totalSteps = totalSteps;
        definitions.put(id, d);
    }

    /** The ids of the achievements the player (the Authorization header's id) has unlocked. */
    public synchronized List<String> unlockedBy(String player) {
        List<String> ids = new ArrayList<>();
        progress.forEach((key, p) -> {
            if (p.unlocked && key.startsWith(player + "\n")) ids.add(key.substring(player.length() + 1));
        });
        return ids;
    }

    synchronized StubServer.Reply handle(StubServer.Req req) {
        boolean unlock = req.path.equals("/achievement/v1/unlock");
        if (!unlock && !req.path.equals("/achievement/v1/increment")) {
            return null;
        }
        String id = req.text("achievement_id");
        if (id.isEmpty()) {
            return error("achievement_id is required");
        }
        int steps;
        try {
            steps = unlock ? 0 : Integer.parseInt(req.text("steps").isEmpty() ? "0" : req.text("steps"));
        } catch (NumberFormatException e) {
            return error("steps must be a number");
        }
        if (steps < 0) {
            return error("steps must not be negative");
        }
        Definition d = definitions.get(id);
        if (d == null) {
            define(id, id, 0);
            d = definitions.get(id);
        }
        Progress p = progress.computeIfAbsent(player(req.authorization) + "\n" + id, k -> new Progress());
        boolean was = p.unlocked;
        if (unlock) {
            p.unlocked = true;
            p.steps = Math.max(p.steps, d.totalSteps);
        } else if (!p.unlocked) {
            p.steps += steps;
            p.unlocked = d.totalSteps > 0 && p.steps >= d.totalSteps;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("achievement_id", id);
        data.put("achievement_name", d.name);
        data.put("current_steps", p.steps);
        data.put("total_steps", d.totalSteps);
        data.put("unlocked", p.unlocked);
        data.put("newly_unlocked", p.unlocked && !was);
        return envelope(200, true, data);
    }

    private static String player(String authorization) {
        if (authorization == null) return "";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"([^\"]*)\"").matcher(authorization);
        return m.find() ? m.group(1) : authorization;
    }

    private static StubServer.Reply error(String msg) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("code", 400);
        data.put("error", "invalid_request");
        data.put("msg", msg);
        return envelope(400, false, data);
    }

    private static StubServer.Reply envelope(int status, boolean success, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("now", System.currentTimeMillis() / 1000);
        m.put("data", data);
        return StubServer.Reply.json(status, StubServer.GSON.toJson(m));
    }
}
