// Stand-in (stubs/server): the game's servers, not the real service; see README "Stand-in server".
package com.lanvilia.alone.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the game's goods and order server (part of {@link StubServer}). It takes no money:
 * every order it creates stays unpaid ("WAIT_BUYER_PAY"); only test code can mark one paid with
 * {@link #markPaid}. Goods prices and purchase counts are read with a token the user server issued.
 */
public class ShopService {
    public static final String UNPAID = "WAIT_BUYER_PAY";
    public static final String PAID = "TRADE_SUCCESS";

    private final UserService users;
    private final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextOrder = 1;

    static class Goods {
        int id;
        String goodsName;
        BigDecimal goodsPrice;
    }

    static class Order {
        String orderId;
        int uid;
        int goodsId;
        String status = UNPAID;
    }

    ShopService(UserService users) {
        this.users = users;
        putGoods(1, "商品1", "6.00");
        putGoods(2, "商品2", "30.00");
        putGoods(3, "商品3", "12.50");
    }

    /** Adds or replaces a goods entry; price as text with two decimals, e.g. "6.00". */
    private void putGoods(int id, String name, String price) {
        Goods g = new Goods();
        g.id = id;
        g.goodsName = name;
        g.goodsPrice = new BigDecimal(price);
        goods.put(id, g);
    }

    /** For tests only: the payment of this order arrived. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).status = PAID;
    }

    synchronized StubServer.Reply handle(StubServer.Req req) {
        switch (req.path) {
            case "/apiuser/v1/goods/findGoodsPriceByGoodsIds":
                return prices(req);
            case "/apiuser/v1/goods/findGoodsCountByUserId":
                return count(req);
            case "/apiuser/v1/order/createOrder":
                return create(req);
            case "/apiuser/v1/order/getOrderStatus":
                Order o = orders.get(req.text("orderId"));
                return o == null ? UserService.fail(500201, "订单不存在") : UserService.ok(o.status);
            default:
                return null;
        }
    }

    /** Goods of the comma-separated goodsIds (unknown ids left out); all goods when it is empty. */
    private StubServer.Reply prices(StubServer.Req req) {
        if (users.uidOfToken(req.param("token")) == null) {
            return UserService.fail(500105, "登录已失效，请重新登录");
        }
        List<Goods> list = new ArrayList<>();
        String ids = req.text("goodsIds").trim();
        if (ids.isEmpty()) {
            list.addAll(goods.values());
        } else {
            for (String id : ids.split(",")) {
                Goods g = goods.get(toInt(id));
                if (g != null) list.add(g);
            }
        }
        return UserService.ok(list);
    }

    /** How many paid orders of goodsId the token's user has. */
    private StubServer.Reply count(StubServer.Req req) {
        Integer uid = users.uidOfToken(req.param("token"));
        if (uid == null) {
            return UserService.fail(500105, "登录已失效，请重新登录");
        }
        int goodsId = toInt(req.text("goodsId"));
        int n = 0;
        for (Order o : orders.values()) {
            if (o.uid == uid && o.goodsId == goodsId && PAID.equals(o.status)) n++;
        }
        return UserService.ok(n);
    }

    private StubServer.Reply create(StubServer.Req req) {
        Integer uid = users.uidOfToken(req.param("token"));
        if (uid == null) {
            return UserService.fail(500105, "登录已失效，请重新登录");
        }
        Goods g = goods.get(toInt(req.text("goodsId")));
        if (g == null) {
            return UserService.fail(500202, "商品不存在");
        }
        Order o = new Order();
        o.orderId = "MX" + users.now() + "_" + nextOrder++;
        o.uid = uid;
        o.goodsId = g.id;
        orders.put(o.orderId, o);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", o.orderId);
        data.put("orderStr", "2".equals(req.text("payType")) ? weChatOrder(req, o) : aliOrder(req, o, g));
        data.put("orderPrice", g.goodsPrice);
        data.put("goodsName", g.goodsName);
        data.put("productId", Integer.toString(g.id));
        data.put("internalUser", false);
        return UserService.ok(data);
    }

    /** The fields WeChatPayClient reads from orderStr (bean WXData). */
    private String weChatOrder(StubServer.Req req, Order o) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("appid", req.text("appId"));
        m.put("timestamp", Long.toString(users.now() / 1000));
        m.put("nonceStr", Integer.toHexString(o.orderId.hashCode()));
        m.put("packageVal", "Sign=WXPay");
        m.put("prepayId", "prepay_" + o.orderId);
        m.put("partnerId", "stand-in");
        m.put("sign", req.text("sign"));
        return StubServer.GSON.toJson(m);
    }

    private String aliOrder(StubServer.Req req, Order o, Goods g) {
        return "app_id=" + req.text("appId") + "&out_trade_no=" + o.orderId
                + "&total_amount=" + g.goodsPrice.toPlainString() + "&subject=" + g.goodsName;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
