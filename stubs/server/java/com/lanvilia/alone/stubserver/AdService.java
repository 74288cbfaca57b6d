// Stand-in (stubs/server): the game's servers, not the real service; see README "Stand-in server".
package com.lanvilia.alone.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the ad server (part of {@link StubServer}): server time, a random ad of those it
 * holds, the report and log calls, and the ad's media as small placeholder PNGs (one solid colour
 * each, no video, no music). The RSA "auth" parameter is taken as it comes: the SDK encrypts it
 * with a public key its host supplies, and nothing gives this server the private key.
 * Envelope: {"code","success","message","data"}.
 */
public class AdService {
    private final Random random = new Random();
    private final List<Ad> ads = new ArrayList<>();
    private final Map<String, Integer> appNoById = new HashMap<>();
    private int reportCount;

    static class Ad {
        int no;
        String name;
        /** Seconds the ad must be watched. */
        String overTime;
        /** "0" = valid; any other value is never handed out. */
        String dataStatus = "0";
        int color;
        long createTime = System.currentTimeMillis();
    }

    AdService() {
        putAd("广告1", "15", 0x3F7FBF);
        putAd("广告2", "15", 0xBF7F3F);
    }

    /** Adds an ad shown for overTime seconds; its pictures are filled with rgb. Returns its number. */
    private int putAd(String name, String overTime, int rgb) {
        Ad ad = new Ad();
        ad.no = ads.size() + 1;
        ad.name = name;
        ad.overTime = overTime;
        ad.color = rgb;
        ads.add(ad);
        return ad.no;
    }

    synchronized StubServer.Reply handle(StubServer.Req req) {
        String p = req.path.substring("/advertisement/".length());
        if (p.startsWith("media/")) {
            return media(p.substring("media/".length()));
        }
        switch (p) {
            case "advertisingInfo/getNowDate":
                return ok(System.currentTimeMillis());
            case "advertisingInfo/getAdvertisingInfoRandom":
                return randomAd(req);
            case "v1/advertisementReport/reportInfo":
                if (req.text("appId").isEmpty()) return fail(400, "appId is required");
                return ok(Integer.toString(++reportCount));
            case "advertisingInfo/addAdvertisingLogInfo":
                if (req.text("appId").isEmpty()) return fail(400, "appId is required");
                return ok(true);
            default:
                return null;
        }
    }

    private StubServer.Reply randomAd(StubServer.Req req) {
        String appId = req.text("appId");
        if (appId.isEmpty()) {
            return fail(400, "appId is required");
        }
        Integer appNo = appNoById.get(appId);
        if (appNo == null) {
            appNo = appNoById.size() + 1;
            appNoById.put(appId, appNo);
        }
        List<Ad> valid = new ArrayList<>();
        for (Ad ad : ads) {
            if ("0".equals(ad.dataStatus)) valid.add(ad);
        }
        if (valid.isEmpty()) {
            return fail(404, "no ad");
        }
        Ad ad = valid.get(random.nextInt(valid.size()));
        String media = "http://" + req.host + "/advertisement/media/ad" + ad.no;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("advertisingNo", ad.no);
        d.put("advertisingName", ad.name);
        d.put("videoHorizontalUrl", "");
        d.put("videoVerticalUrl", "");
        d.put("imageHorizontalUrl", media + "_h.png");
        d.put("backgroundMusicUrl", "");
        d.put("imageVerticalUrl", media + "_v.png");
        d.put("imageDownloadUrl", media + "_d.png");
        d.put("jumpAddress", media + "_h.png");
        d.put("overTime", ad.overTime);
        d.put("closeType", "1");
        d.put("muteType", "0");
        d.put("playEndType", "0");
        d.put("advertisingType", "0");
        d.put("createTime", ad.createTime);
        d.put("updateTime", ad.createTime);
        d.put("applicationNo", appNo);
        d.put("dataStatus", ad.dataStatus);
        return ok(d);
    }

    /** ad<no>_h.png 320x180, ad<no>_v.png 180x320 in the ad's colour; ad<no>_d.png 120x40 in its inverse. */
    private StubServer.Reply media(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("ad(\\d+)_([hvd])\\.png").matcher(name);
        if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > ads.size()) {
            return null;
        }
        int rgb = ads.get(Integer.parseInt(m.group(1)) - 1).color;
        String kind = m.group(2);
        int w = kind.equals("h") ? 320 : kind.equals("v") ? 180 : 120;
        int h = kind.equals("h") ? 180 : kind.equals("v") ? 320 : 40;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, kind.equals("d") ? 0xFFFFFF - rgb : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StubServer.Reply(200, "image/png", out.toByteArray());
    }

    private static StubServer.Reply ok(Object data) {
        return envelope(0, true, "success", data);
    }

    private static StubServer.Reply fail(int code, String message) {
        return envelope(code, false, message, null);
    }

    private static StubServer.Reply envelope(int code, boolean success, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("success", success);
        m.put("message", message);
        m.put("data", data);
        return StubServer.Reply.json(m);
    }
}
