// Stand-in for the shop backend, which cannot be had: the JSON shapes of the stand-in server's answers,
// with the keys the app's entities (cn.talnotix.renrenli.entities) read.
package shopstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import shopstub.ShopState.*;

import static shopstub.ShopState.*;

/** Builds the JSON of entities; doubles are always written as doubles (with a decimal point). */
final class ShopJson {
    /** Java objects written as they are get snake_case keys (areaCode -> area_code). */
    static final ObjectMapper M = new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);

    static ObjectNode obj() { return M.createObjectNode(); }

    static ArrayNode arr() { return M.createArrayNode(); }

    static ObjectNode user(User u) {
        return obj().put("id", u.id).put("phone", u.phone).put("nick_name", u.nickName).put("sex", u.sex)
                .put("head_pic", u.headPic).put("real_name", u.realName).put("identity", u.identity)
                .put("add_time", time(u.addTime));
    }

    static ObjectNode account(User u) {
        return obj().put("uid", u.id).put("point", u.point).put("plate_to_return_weight", 0L).put("total_weight", 0L)
                .put("r_money", u.rMoney).put("x_money", u.xMoney).put("y_money", u.yMoney)
                .put("y_money_frz", u.yMoneyFrz).put("h_money", u.hMoney).put("total_trans", u.totalTrans)
                .put("total_return", u.totalReturn).put("return_ave_weight", 0.0)
                .put("plate_to_return_money", u.plateToReturnMoney)
                .put("ex_plate_to_return_money", u.exPlateToReturnMoney);
    }

    /** GoodsDetail: the seed's keys plus the live counts and the flags of the user (may be null). */
    static ObjectNode goods(ShopState st, Goods g, User u) {
        ObjectNode o = (ObjectNode) g.seed.deepCopy();
        JsonNode shop = st.shops.get(g.shopId);
        o.remove("pics");
        o.put("shop_name", shop.path("name").asText()).put("shop_type", shop.path("type").asInt())
                .put("shop_fav_count", st.shopFavCount(g.shopId)).put("sell_count", g.sellCount)
                .put("inv_count", g.invCount).put("discount", g.num("discount"))
                .put("refund_data", g.seed.path("refund_data").asInt(7))
                .put("goods_info_html", g.seed.path("goods_info_html")
                        .asText("<p>" + g.seed.path("propaganda").asText() + "</p>"))
                .put("plate_to_return_money", u == null ? 0.0 : u.plateToReturnMoney + u.exPlateToReturnMoney)
                .put("goodsfav", u != null && u.favGoods.contains(g.id))
                .put("shopfav", u != null && u.favShops.contains(g.shopId));
        return o;
    }

    /** GoodsSummary; with a count, also a line of an order (OrderGoods) or of the cart (CartGoods). */
    static ObjectNode goodsSummary(Goods g) {
        return obj().put("goods_id", g.id).put("pic_id", g.seed.path("pic_id").asLong()).put("goods_name", g.text("name"))
                .put("price", g.num("price")).put("propaganda", g.text("propaganda")).put("specification", g.text("specification"))
                .put("discount", g.num("discount")).put("postage", g.num("postage")).put("shop_id", g.shopId);
    }

    static ObjectNode cartLine(ShopState st, User u, Line l) {
        return goodsSummary(l.goods).put("id", l.id).put("uid", u.id).put("goods_count", l.count).put("limit", l.goods.invCount)
                .put("shop_name", st.shops.get(l.goods.shopId).path("name").asText());
    }

    static ObjectNode order(ShopState st, Order o) {
        ArrayNode goods = arr();
        int count = 0;
        for (Line l : o.lines) {
            count += l.count;
            goods.add(goodsSummary(l.goods).put("goods_count", l.count));
        }
        return obj().put("id", o.id).put("order_no", o.orderNo).put("order_code", o.orderNo)
                .put("uid", o.uid).put("shop_id", o.shopId)
                .put("shop_name", st.shops.get(o.shopId).path("name").asText()).put("status", o.status)
                .put("goods_count", count).put("price", o.price).put("discount", o.discount)
                .put("postage", o.postage).put("pay_amount", o.payAmount).put("add_time", time(o.addTime))
                .put("pay_time", time(o.payTime)).put("receive_id", o.receiveId).put("consignee", o.consignee)
                .put("phone", o.phone).put("address", o.address).put("express_company", o.expressCompany)
                .put("express_no", o.expressNo).set("goods", goods);
    }

    static ArrayNode orders(ShopState st, List<Order> list) {
        ArrayNode a = arr();
        for (Order o : list) a.add(order(st, o));
        return a;
    }

    /** MonthRecommandUserData: the team registered in the month, by level. */
    static ObjectNode recommendUsers(ShopState st, User u, int month) {
        int[] levels = new int[4];
        ArrayNode list = arr();
        for (Map.Entry<User, Integer> e : st.team(u).entrySet()) {
            User m = e.getKey();
            if (!inMonth(m.addTime, month)) continue;
            levels[e.getValue()]++;
            double money = 0;
            LocalDateTime active = null;
            for (Order o : st.orders.values())
                if (o.uid == m.id && o.payTime != null && o.status != AFTER_SALE) {
                    money += o.payAmount;
                    if (active == null || o.payTime.isAfter(active)) active = o.payTime;
                }
            int members = 0;
            for (Integer level : st.team(m).values()) if (level == 1) members++;
            list.add(obj().put("type", e.getValue()).put("user_name", m.phone).put("nick_name", m.nickName)
                    .put("bind_date", time(m.addTime))
                    .put("active_time", active == null ? 0L : active.atZone(ZoneId.systemDefault())
                            .toInstant().toEpochMilli())
                    .put("account_no", m.identity.isEmpty() ? 0.0 : (double) m.id).put("status", active == null ? 0 : 1)
                    .put("member_count", members).put("money", r2(money)));
        }
        return obj().put("count", list.size()).put("first_level", levels[1]).put("second_level", levels[2])
                .put("third_level", levels[3]).set("list", list);
    }

    /** MonthRecommandOrderData: the team's paid orders that reward the user; 1 = confirmed, 2 = waiting. */
    static ObjectNode recommendOrders(ShopState st, User u, int month) {
        int monthCount = 0, monthConfirmed = 0, totalCount = 0, totalConfirmed = 0;
        ArrayNode list = arr();
        for (Award a : st.awards(u)) {
            Order o = st.orders.get(a.orderId);
            boolean confirmed = o.status == FINISHED;
            totalCount++;
            if (confirmed) totalConfirmed++;
            if (!inMonth(o.payTime, month)) continue;
            monthCount++;
            if (confirmed) monthConfirmed++;
            list.add(obj().put("order_no", o.orderNo).put("user_name", st.userById(o.uid).phone)
                    .put("buy_time", time(o.payTime)).put("money", o.payAmount).put("status", confirmed ? 1 : 2));
        }
        return obj().put("month_count", monthCount).put("month_confirmed", monthConfirmed).put("total_count", totalCount)
                .put("total_confirmed", totalConfirmed).set("list", list);
    }

    /** MonthRecommandMoneyData: the user's referral rewards, frozen until the order is confirmed. */
    static ObjectNode recommendAwards(ShopState st, User u, int month) {
        double monthAmount = 0, totalAmount = 0, monthFrozen = 0, totalFrozen = 0;
        ArrayNode list = arr();
        for (Award a : st.awards(u)) {
            totalAmount += a.award;
            if (a.frozen) totalFrozen += a.award;
            if (!inMonth(a.time, month)) continue;
            monthAmount += a.award;
            if (a.frozen) monthFrozen += a.award;
            list.add(obj().put("user_type", a.level).put("source", st.userById(a.buyer).phone)
                    .put("amount", a.amount).put("frozen", a.frozen).put("create_time", time(a.time))
                    .put("award", a.award));
        }
        return obj().put("month_amount", r2(monthAmount)).put("total_amount", r2(totalAmount))
                .put("month_frozen", r2(monthFrozen)).put("total_frozen", r2(totalFrozen)).set("list", list);
    }

    /** Public/TrackInfo: a Kuaidi100-style body (both "state" and "status"), newest step first. */
    static ObjectNode track(Order o) {
        ArrayNode data = arr();
        if (o.finishTime != null)
            data.add(obj().put("context", "【深圳市】快件已签收，签收人：" + o.consignee).put("time", time(o.finishTime)));
        data.add(obj().put("context", "【深圳市】" + o.expressCompany + "已揽收").put("time", time(o.shipTime)));
        return obj().put("message", "ok").put("com", o.expressCompany).put("nu", o.expressNo).put("condition", "F00")
                .put("ischeck", o.finishTime != null ? "1" : "0").put("state", o.finishTime != null ? "3" : "0")
                .put("status", "200").set("data", data);
    }
}
