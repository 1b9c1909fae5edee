// Stand-in for the shop backend, which cannot be had: the in-memory state of the stand-in server and
// its rules (accounts, SMS codes, addresses, cards, favourites, cart, orders, wallet, referrals).
package shopstub;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * State and rules of the stand-in shop backend. The server calls the rules holding this object's lock;
 * tests read the public fields and methods (the synchronized ones also act as the shop would).
 */
public class ShopState {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Order status: 1-4 are the app's order tabs (unpaid, to receive, finished, after-sale). */
    public static final int UNPAID = 1, TO_RECEIVE = 2, FINISHED = 3, AFTER_SALE = 4, CANCELLED = 5;
    /** Referral reward rates by level (1 = direct inviter), on the buyer's paid amount. */
    static final double[] AWARD_RATES = {0.10, 0.05, 0.02};

    /** A refused request: status and Chinese message of the error envelope. */
    public static class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class User {
        public long id, headPic, spreader, point;
        public String phone, nickName = "", realName = "", identity = "", shareDay = "";
        public int sex, sharesUsed;
        public LocalDateTime addTime = now();
        public double rMoney, xMoney, yMoney, yMoneyFrz, hMoney, plateToReturnMoney, exPlateToReturnMoney,
                totalTrans, totalReturn;
        public final List<Address> addresses = new ArrayList<>();
        public final List<Card> cards = new ArrayList<>();
        public final Set<Long> favGoods = new LinkedHashSet<>(), favShops = new LinkedHashSet<>();
        public final List<Line> cart = new ArrayList<>();
        public final List<Record> records = new ArrayList<>(); // oldest first
        public final List<Withdrawal> withdrawals = new ArrayList<>(); // newest first
    }

    /** Address, Card, Record, Withdrawal are written as they are (snake_case keys of the app's entities). */
    public static class Address {
        public long id, uid;
        public String name, areaCode, mobile, address, zipCode = "";
        public boolean isDefault;
    }

    public static class Card {
        public long id;
        public String bankEn, cardNo, cardHolder, zh, areaCode;
    }

    /** A balance change of account x, r, y (money), p (coins) or h (gold beans). */
    public static class Record {
        public final char account;
        public final double money;
        public final String remark, addtime = time(now());

        Record(char account, double money, String remark) {
            this.account = account;
            this.money = r2(money);
            this.remark = remark;
        }
    }

    /** A withdrawal; status 1 = waiting for review (WithdrawRecord's codes). */
    public static class Withdrawal {
        public long id, cardId;
        public int type, status = 1;
        public double applyMoney;
        public String addtime = time(now());
    }

    /** Seeded goods (the seed node holds the GoodsDetail keys) with their live counts. */
    public static class Goods {
        public final JsonNode seed;
        public final long id, type, shopId;
        public long sellCount, invCount;

        Goods(JsonNode seed) {
            this.seed = seed;
            id = seed.path("id").asLong();
            type = seed.path("type").asLong();
            shopId = seed.path("shop_id").asLong();
            sellCount = seed.path("sell_count").asLong();
            invCount = seed.path("inv_count").asLong();
        }

        public String text(String key) { return seed.path(key).asText(); }

        public double num(String key) { return seed.path(key).asDouble(); }
    }

    /** A cart line or an order line: goods and count. */
    public static class Line {
        public final long id;
        public final Goods goods;
        public int count;

        Line(long id, Goods goods, int count) {
            this.id = id;
            this.goods = goods;
            this.count = count;
        }
    }

    public static class Order {
        public long id, uid, shopId, receiveId;
        public int status = UNPAID;
        public String orderNo, consignee = "", phone = "", address = "", expressCompany = "", expressNo = "";
        /** price: goods and postage; discount: coins the exchange goods ask for. */
        public double price, discount, postage, payAmount;
        public LocalDateTime addTime = now(), payTime, shipTime, finishTime;
        public final List<Line> lines = new ArrayList<>();
    }

    /** A referral reward for the beneficiary from a paid order of a team member (level 1-3). */
    public static class Award {
        public long beneficiary, buyer, orderId;
        public int level;
        public double amount, award;
        public boolean frozen = true;
        public LocalDateTime time = now();
    }

    /** A payment of orders or game coupons (ids): by the wallet (trans 3, 5) or handed to WeChat (1), Alipay (2). */
    public static class Payment {
        public final String no;
        public final int transType;
        public final double amount;
        public final List<Long> ids;

        Payment(String no, int transType, double amount, List<Long> ids) {
            this.no = no;
            this.transType = transType;
            this.amount = amount;
            this.ids = ids;
        }
    }

    final JsonNode seed;
    final Map<Long, Goods> goods = new LinkedHashMap<>();
    final Map<Long, JsonNode> shops = new LinkedHashMap<>();
    private final Map<String, String> smsIssued = new HashMap<>(), smsUsable = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new LinkedHashMap<>();
    public final Map<Long, Order> orders = new LinkedHashMap<>();
    public final List<Award> awards = new ArrayList<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final Map<Long, byte[]> pictures = new HashMap<>(); // uploaded avatars by picture id
    public final List<String> deviceReports = new ArrayList<>(); // DeviceInfo of PayRequestTask's reports
    private final Random random = new Random();
    private long seq = 10000;

    public ShopState(JsonNode seed) {
        this.seed = seed;
        for (JsonNode g : seed.path("goods")) goods.put(g.path("id").asLong(), new Goods(g));
        for (JsonNode s : seed.path("shops")) shops.put(s.path("id").asLong(), s);
    }

    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    static String time(LocalDateTime t) { return t == null ? "" : t.format(TIME); }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private long next() { return ++seq; }

    static Refused refuse(String message) { return new Refused(1, message); }

    private void record(User u, char account, double money, String remark) {
        u.records.add(new Record(account, money, remark));
    }

    /** The SMS gateway stand-in: the last code sent to the phone. */
    public synchronized String lastSmsCode(String phone) { return smsIssued.get(phone); }

    public synchronized User userByPhone(String phone) { return users.get(phone); }

    public synchronized User userById(long id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    /** The newest valid token of the phone's user, or null. */
    public synchronized String tokenOf(String phone) {
        String found = null;
        for (Map.Entry<String, Long> e : tokens.entrySet())
            if (users.containsKey(phone) && e.getValue() == users.get(phone).id) found = e.getKey();
        return found;
    }

    /** The user's orders of one status (0 = all), newest first. */
    public synchronized List<Order> ordersOf(String phone, int status) { return orders(users.get(phone), status); }

    /** The user's records of accounts (e.g. "x"; x, r, y money, p coins, h gold beans), newest first. */
    public synchronized List<Record> records(User u, String accounts, boolean incomeOnly) {
        List<Record> out = new ArrayList<>();
        for (Record r : u.records) if (accounts.indexOf(r.account) >= 0 && (!incomeOnly || r.money > 0)) out.add(0, r);
        return out;
    }

    /** The user's team by level: 1 = invited by the user, 2 and 3 = invited by those. */
    public synchronized Map<User, Integer> team(User u) {
        Map<User, Integer> out = new LinkedHashMap<>();
        Set<Long> level = Collections.singleton(u.id);
        for (int n = 1; n <= 3; n++) {
            Set<Long> next = new HashSet<>();
            for (User m : users.values())
                if (level.contains(m.spreader) && m != u && !out.containsKey(m)) {
                    out.put(m, n);
                    next.add(m.id);
                }
            level = next;
        }
        return out;
    }

    /** The user's referral rewards, newest first. */
    public synchronized List<Award> awards(User u) {
        List<Award> out = new ArrayList<>();
        for (Award a : awards) if (a.beneficiary == u.id) out.add(0, a);
        return out;
    }

    /** Creates the account if needed and returns a new token for it. */
    public synchronized String loginAs(String phone) {
        return newToken(users.containsKey(phone) ? users.get(phone) : createUser(phone, 0));
    }

    /** Adds to a wallet field named by its JSON key: r_money, x_money, y_money, h_money, plate_to_return_money. */
    public synchronized void credit(String phone, String field, double amount) {
        User u = users.get(phone);
        if ("r_money".equals(field)) u.rMoney = r2(u.rMoney + amount);
        else if ("x_money".equals(field)) u.xMoney = r2(u.xMoney + amount);
        else if ("y_money".equals(field)) u.yMoney = r2(u.yMoney + amount);
        else if ("h_money".equals(field)) u.hMoney = r2(u.hMoney + amount);
        else if ("plate_to_return_money".equals(field)) u.plateToReturnMoney = r2(u.plateToReturnMoney + amount);
        else throw new IllegalArgumentException("unknown wallet field " + field);
        record(u, field.charAt(0), amount, "系统充值");
    }

    /** The shop ships a paid order: tracking company and number are set. */
    public synchronized Order ship(long orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != TO_RECEIVE || !o.expressNo.isEmpty()) throw refuse("订单当前状态不能发货");
        o.expressCompany = "顺丰速运";
        o.expressNo = "SF" + (1000000000L + o.id);
        o.shipTime = now();
        return o;
    }

    void sendSms(String phone) {
        checkPhone(phone);
        String code = String.format("%06d", random.nextInt(1000000));
        smsIssued.put(phone, code);
        smsUsable.put(phone, code);
        System.out.println("[shopstub] SMS code for " + phone + ": " + code);
    }

    /** Checks and uses up the last SMS code sent to the phone. */
    private void useSms(String phone, String code) {
        if (blank(code) || !code.equals(smsUsable.get(phone))) throw refuse("验证码错误或已失效");
        smsUsable.remove(phone);
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw refuse("手机号格式错误");
    }

    String login(String phone, String code) {
        checkPhone(phone);
        if (!users.containsKey(phone)) throw refuse("该手机号尚未注册");
        useSms(phone, code);
        return newToken(users.get(phone));
    }

    /** Registration; spreader (may be empty) is the inviter's user id or phone. */
    String register(String phone, String code, String spreader) {
        checkPhone(phone);
        if (users.containsKey(phone)) throw refuse("该手机号已注册");
        User inviter = blank(spreader) ? null : users.get(spreader);
        if (inviter == null && !blank(spreader))
            inviter = spreader.matches("\\d{1,18}") ? userById(Long.parseLong(spreader)) : null;
        if (inviter == null && !blank(spreader)) throw refuse("推荐人不存在");
        useSms(phone, code);
        return newToken(createUser(phone, inviter == null ? 0 : inviter.id));
    }

    private User createUser(String phone, long spreader) {
        User u = new User();
        u.id = next();
        u.phone = phone;
        u.spreader = spreader;
        users.put(phone, u);
        return u;
    }

    private String newToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    /** The user of a token; status 98 when the token is missing or unknown. */
    User user(String token) {
        User u = userOrNull(token);
        if (u == null) throw new Refused(98, "登录已失效，请重新登录");
        return u;
    }

    User userOrNull(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    /** A new token for a valid one, which ends (ApplyToken), or just the end of it (Logout). */
    String endToken(String token, boolean renew) {
        User u = user(token);
        tokens.remove(token);
        return renew ? newToken(u) : null;
    }

    /** Sex 0 (unset), 1 or 2; an empty nickname keeps the old one. */
    void setUserInfo(User u, String nickName, String sex) {
        if (!"0".equals(sex) && !"1".equals(sex) && !"2".equals(sex)) throw refuse("性别参数错误");
        if (nickName != null && nickName.trim().length() > 20) throw refuse("昵称不能超过20个字");
        if (!blank(nickName)) u.nickName = nickName.trim();
        u.sex = Integer.parseInt(sex);
    }

    long setHeadPic(User u, String base64) {
        byte[] bytes = new byte[0];
        try {
            bytes = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException ignored) {
            // not base64: refused below
        }
        if (bytes.length == 0) throw refuse("头像图片数据无效");
        pictures.put(u.headPic = next(), bytes);
        return u.headPic;
    }

    /** A real name and an 18-character id: 17 digits and the ISO 7064 MOD 11-2 check character. */
    void identify(User u, String realName, String id) {
        if (blank(realName) || realName.trim().length() < 2) throw refuse("请填写真实姓名");
        int sum = 0;
        for (int i = 0; id != null && id.matches("\\d{17}[\\dXx]") && i < 17; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        if (sum == 0 || "10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) throw refuse("身份证号码格式不正确");
        u.realName = realName.trim();
        u.identity = id.toUpperCase();
    }

    Address addAddress(User u, String name, String address, String mobile, String areaCode, boolean asDefault) {
        if (blank(name)) throw refuse("请填写收货人姓名");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw refuse("手机号格式错误");
        if (blank(address)) throw refuse("请填写详细地址");
        zonePath(areaCode);
        Address a = new Address();
        a.id = next();
        a.uid = u.id;
        a.name = name.trim();
        a.address = address.trim();
        a.mobile = mobile;
        a.areaCode = areaCode;
        a.isDefault = asDefault || u.addresses.isEmpty();
        for (Address other : u.addresses) other.isDefault &= !a.isDefault;
        u.addresses.add(a);
        return a;
    }

    void removeAddress(User u, long id) {
        Address a = address(u, id);
        u.addresses.remove(a);
        if (a.isDefault && !u.addresses.isEmpty()) u.addresses.get(0).isDefault = true;
    }

    private Address address(User u, long id) {
        for (Address a : u.addresses) if (a.id == id) return a;
        throw refuse("收货地址不存在");
    }

    /** Names of the zone with this code and of its parents, province first ("广东省深圳市南山区"). */
    String zonePath(String code) {
        String path = "", parent = null;
        for (JsonNode z : seed.path("zones")) if (z.path("code").asText().equals(code)) parent = z.path("id").asText();
        if (parent == null) throw refuse("所在地区不存在");
        while (!"0".equals(parent)) {
            String id = parent;
            parent = "0";
            for (JsonNode z : seed.path("zones"))
                if (z.path("id").asText().equals(id)) {
                    path = z.path("name").asText() + path;
                    parent = z.path("parentId").asText();
                }
        }
        return path;
    }

    Card addCard(User u, String bankEn, String cardNo, String holder, String zh, String areaCode, String smsCode) {
        boolean known = false;
        for (JsonNode b : seed.path("banks")) known |= b.path("bank_en").asText().equals(bankEn);
        if (!known) throw refuse("不支持该银行");
        String digits = cardNo == null ? "" : cardNo.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) throw refuse("银行卡号格式错误");
        if (blank(holder)) throw refuse("请填写持卡人姓名");
        for (Card c : u.cards) if (c.cardNo.equals(digits)) throw refuse("该银行卡已绑定");
        useSms(u.phone, smsCode);
        Card c = new Card();
        c.id = next();
        c.bankEn = bankEn;
        c.cardNo = digits;
        c.cardHolder = holder.trim();
        c.zh = zh == null ? "" : zh;
        c.areaCode = areaCode == null ? "" : areaCode;
        u.cards.add(c);
        return c;
    }

    void removeCard(User u, long cardId, String smsCode) {
        Card c = card(u, cardId);
        useSms(u.phone, smsCode);
        u.cards.remove(c);
    }

    private Card card(User u, long id) {
        for (Card c : u.cards) if (c.id == id) return c;
        throw refuse("银行卡不存在");
    }

    Goods goodsOrRefuse(long id) {
        if (!goods.containsKey(id)) throw refuse("商品不存在");
        return goods.get(id);
    }

    void favourite(User u, boolean shop, long id, boolean on) {
        if (shop && !shops.containsKey(id)) throw refuse("店铺不存在");
        if (!shop) goodsOrRefuse(id);
        Set<Long> set = shop ? u.favShops : u.favGoods;
        if (on) set.add(id);
        else set.remove(id);
    }

    /** The shop's seeded followers plus the users following it now. */
    long shopFavCount(long shopId) {
        long n = shops.get(shopId).path("fav_count").asLong();
        for (User u : users.values()) if (u.favShops.contains(shopId)) n++;
        return n;
    }

    /** Ids of the sort and of all its sub-sorts; empty when there is no such sort. */
    Set<Long> sortTree(long id) {
        Set<Long> out = new HashSet<>();
        collect(seed.path("sorts"), id, false, out);
        return out;
    }

    private static void collect(JsonNode sorts, long id, boolean inside, Set<Long> out) {
        for (JsonNode s : sorts) {
            boolean in = inside || s.path("id").asLong() == id;
            if (in) out.add(s.path("id").asLong());
            collect(s.path("nodes"), id, in, out);
        }
    }

    /** Adds to the goods' cart line (or a new one), within the stock. */
    Line addToCart(User u, long goodsId, int count) {
        Goods g = goodsOrRefuse(goodsId);
        Line line = null;
        for (Line l : u.cart) if (l.goods == g) line = l;
        if (count < 1) throw refuse("商品数量错误");
        if (count + (line == null ? 0 : line.count) > g.invCount) throw refuse("商品库存不足");
        if (line == null) u.cart.add(line = new Line(next(), g, 0));
        line.count += count;
        return line;
    }

    Line cartLine(User u, long id) {
        for (Line l : u.cart) if (l.id == id) return l;
        throw refuse("购物车中没有该商品");
    }

    /** One order per shop from the chosen cart lines (or lines of one goods), which leave the cart. */
    List<Long> newOrders(User u, Collection<Line> chosen) {
        if (chosen.isEmpty()) throw refuse("请选择要结算的商品");
        Map<Long, Order> byShop = new LinkedHashMap<>();
        for (Line l : chosen)
            if (l.count < 1 || l.goods.invCount < l.count) throw refuse("商品数量错误或库存不足：" + l.goods.text("name"));
        for (Line l : chosen) {
            Order o = byShop.get(l.goods.shopId);
            if (o == null) {
                byShop.put(l.goods.shopId, o = new Order());
                o.id = next();
                o.uid = u.id;
                o.shopId = l.goods.shopId;
                o.orderNo = o.addTime.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
                orders.put(o.id, o);
            }
            l.goods.invCount -= l.count;
            o.lines.add(new Line(next(), l.goods, l.count));
            o.price += l.goods.num("price") * l.count;
            o.discount = r2(o.discount + l.goods.num("discount") * l.count);
            o.postage = Math.max(o.postage, l.goods.num("postage"));
        }
        List<Long> ids = new ArrayList<>();
        for (Order o : byShop.values()) {
            o.price = o.payAmount = r2(o.price + o.postage);
            ids.add(o.id);
        }
        u.cart.removeAll(chosen);
        return ids;
    }

    Order order(User u, long id) {
        Order o = orders.get(id);
        if (o == null || o.uid != u.id) throw refuse("订单不存在");
        return o;
    }

    /** Newest first; status 0 = all. */
    List<Order> orders(User u, int status) {
        List<Order> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.uid == u.id && (status == 0 || o.status == status)) out.add(0, o);
        return out;
    }

    void fillReceiveInfo(User u, long orderId, long receiveId) {
        Order o = order(u, orderId);
        if (o.status != UNPAID) throw refuse("订单已支付，不能修改收货地址");
        Address a = address(u, receiveId);
        o.receiveId = a.id;
        o.consignee = a.name;
        o.phone = a.mobile;
        o.address = zonePath(a.areaCode) + a.address;
    }

    void cancelOrder(User u, long id) {
        Order o = order(u, id);
        if (o.status != UNPAID) throw refuse("只有待付款的订单可以取消");
        o.status = CANCELLED;
        for (Line l : o.lines) l.goods.invCount += l.count;
    }

    /** Confirm receipt of a shipped order: the goods' coins are returned to the buyer, referral rewards unfrozen. */
    void settleOrder(User u, long id) {
        Order o = order(u, id);
        if (o.status != TO_RECEIVE) throw refuse("该订单当前不能确认收货");
        if (o.expressNo.isEmpty()) throw refuse("商家尚未发货，不能确认收货");
        o.status = FINISHED;
        o.finishTime = now();
        double coins = 0;
        for (Line l : o.lines) coins = r2(coins + l.goods.num("price") * l.count * l.goods.num("return_money_rate"));
        if (coins > 0) {
            u.plateToReturnMoney = r2(u.plateToReturnMoney + coins);
            u.totalReturn = r2(u.totalReturn + coins);
            record(u, 'p', coins, "购物返还金币 " + o.orderNo);
        }
        for (Award a : awards) {
            if (a.orderId != o.id || !a.frozen) continue;
            a.frozen = false;
            User b = userById(a.beneficiary);
            if (a.level == 1) b.rMoney = r2(b.rMoney + a.award);
            else b.yMoney = r2(b.yMoney + a.award);
            record(b, a.level == 1 ? 'r' : 'y', a.award, (a.level == 1 ? "推荐奖励 " : "管理奖励 ") + o.orderNo);
        }
    }

    /** Refund request of a paid order, shipped or not; its referral rewards are void. */
    void refundOrder(User u, long id) {
        Order o = order(u, id);
        if (o.status != TO_RECEIVE) throw refuse("该订单当前不能申请退款");
        o.status = AFTER_SALE;
        for (Iterator<Award> it = awards.iterator(); it.hasNext(); ) if (it.next().orderId == o.id) it.remove();
    }

    /** The orders of "id,id", all the user's and unpaid. */
    List<Order> unpaidOrders(User u, String orderList) {
        Set<Order> out = new LinkedHashSet<>();
        for (long id : ids(orderList)) out.add(order(u, id));
        for (Order o : out) if (o.status != UNPAID) throw refuse("订单" + o.orderNo + "不是待付款状态");
        if (out.isEmpty()) throw refuse("订单信息无效");
        return new ArrayList<>(out);
    }

    static List<Long> ids(String list) {
        List<Long> out = new ArrayList<>();
        for (String s : (list == null ? "" : list).split(","))
            if (s.trim().matches("\\d{1,18}")) out.add(Long.parseLong(s.trim()));
            else if (!s.trim().isEmpty()) throw refuse("编号格式错误：" + s);
        return out;
    }

    /**
     * Pays orders that have an address: trans 3 from the refund account (x_money), 5 with gold beans
     * (100 = 1 yuan), 1 and 2 handed to WeChat/Alipay. The coins the exchange goods ask for (the orders'
     * discount) are taken from the wallet whatever the discount sent, which need only be a number.
     */
    Payment pay(User u, String orderList, String discount, int transType) {
        List<Order> os = unpaidOrders(u, orderList);
        double total = 0, coins = 0;
        for (Order o : os) {
            if (o.receiveId == 0) throw refuse("请先填写收货地址");
            total = r2(total + o.price);
            coins = r2(coins + o.discount);
        }
        if (transType < 1 || transType > 5 || transType == 4) throw refuse("不支持的支付方式");
        if (discount == null || !discount.matches("\\d+(\\.\\d+)?")) throw refuse("抵扣金额格式错误");
        if (u.plateToReturnMoney < coins - 0.001) throw refuse("金币不足");
        if (transType == 3 && u.xMoney < total - 0.001) throw refuse("账户余额不足");
        if (transType == 5 && u.hMoney < total * 100 - 0.001) throw refuse("金豆不足");
        List<Long> ids = new ArrayList<>();
        for (Order o : os) ids.add(o.id);
        Payment pay = newPayment(transType, total, ids);
        if (transType == 3) u.xMoney = r2(u.xMoney - total);
        if (transType == 5) u.hMoney = r2(u.hMoney - total * 100);
        if (transType >= 3) {
            record(u, transType == 3 ? 'x' : 'h', transType == 3 ? -total : -total * 100, "订单支付");
            markPaid(u, os);
        }
        return pay;
    }

    /** Game coupons of the seed, through WeChat (1) or Alipay (2). */
    Payment payCoupons(User u, String couponList, int transType) {
        if (transType != 1 && transType != 2) throw refuse("不支持的支付方式");
        List<Long> ids = ids(couponList);
        double amount = 0;
        for (long id : ids) {
            JsonNode found = null;
            for (JsonNode c : seed.path("coupons")) if (c.path("id").asLong() == id) found = c;
            if (found == null) throw refuse("优惠券不存在：" + id);
            amount = r2(amount + found.path("price").asDouble());
        }
        if (ids.isEmpty()) throw refuse("请选择优惠券");
        return newPayment(transType, amount, ids);
    }

    private Payment newPayment(int transType, double amount, List<Long> ids) {
        Payment pay = new Payment("P" + next(), transType, amount, ids);
        payments.put(pay.no, pay);
        return pay;
    }

    /** Orders become paid: coins spent, totals and points grow, the inviters get frozen rewards. */
    private void markPaid(User u, List<Order> os) {
        for (Order o : os) {
            o.status = TO_RECEIVE;
            o.payTime = now();
            for (Line l : o.lines) l.goods.sellCount += l.count;
            u.totalTrans = r2(u.totalTrans + o.payAmount);
            u.point += (long) o.payAmount;
            if (o.discount > 0) {
                u.plateToReturnMoney = r2(u.plateToReturnMoney - o.discount);
                record(u, 'p', -o.discount, "兑换商品使用金币 " + o.orderNo);
            }
            User inviter = userById(u.spreader);
            for (int level = 1; level <= AWARD_RATES.length && inviter != null; level++) {
                Award a = new Award();
                a.beneficiary = inviter.id;
                a.buyer = u.id;
                a.orderId = o.id;
                a.level = level;
                a.amount = o.payAmount;
                a.award = r2(o.payAmount * AWARD_RATES[level - 1]);
                awards.add(a);
                inviter = userById(inviter.spreader);
            }
        }
    }

    /** Withdrawal from type 1 (r_money), 2 (x_money) or 3 (y_money) to a card; the money is frozen meanwhile. */
    Withdrawal withdraw(User u, String money, String type, long cardId, String smsCode) {
        if (money == null || !money.matches("\\d+(\\.\\d+)?")) throw refuse("提现金额格式错误");
        double amount = r2(Double.parseDouble(money));
        if (amount <= 0) throw refuse("提现金额必须大于0");
        int t = "1".equals(type) ? 1 : "2".equals(type) ? 2 : "3".equals(type) ? 3 : 0;
        if (t == 0) throw refuse("提现账户类型错误");
        card(u, cardId);
        if (amount > (t == 1 ? u.rMoney : t == 2 ? u.xMoney : u.yMoney) + 0.001) throw refuse("提现金额超过账户余额");
        useSms(u.phone, smsCode);
        if (t == 1) u.rMoney = r2(u.rMoney - amount);
        if (t == 2) u.xMoney = r2(u.xMoney - amount);
        if (t == 3) u.yMoney = r2(u.yMoney - amount);
        u.yMoneyFrz = r2(u.yMoneyFrz + amount);
        record(u, "rxy".charAt(t - 1), -amount, "提现申请");
        Withdrawal w = new Withdrawal();
        w.id = next();
        w.type = t;
        w.applyMoney = amount;
        w.cardId = cardId;
        u.withdrawals.add(0, w);
        return w;
    }

    /** The game's daily share rewards (seed share_rewards), credited to r_money: {message, reward, chances left}. */
    Object[] shareReward(User u) {
        JsonNode rewards = seed.path("share_rewards");
        if (!LocalDate.now().toString().equals(u.shareDay)) {
            u.shareDay = LocalDate.now().toString();
            u.sharesUsed = 0;
        }
        if (u.sharesUsed >= rewards.size()) return new Object[]{"今日分享红包已领完，明天再来吧", 0.0, 0.0};
        double amount = rewards.get(u.sharesUsed++).asDouble();
        u.rMoney = r2(u.rMoney + amount);
        record(u, 'r', amount, "分享红包");
        return new Object[]{"分享成功，获得红包" + amount + "元", amount, (double) (rewards.size() - u.sharesUsed)};
    }

    /** Month 0 = any time, 1-12 = that month of the current year. */
    static boolean inMonth(LocalDateTime t, int month) {
        return month == 0 || t != null && t.getYear() == LocalDate.now().getYear() && t.getMonthValue() == month;
    }
}
