// The backend replacement (stubs/server): the "me" area's endpoints: phone login and binding with text-message codes and
// purchase records (c3/v1/user/...), the weekly
// sign-in with the shelf's sign-in entry and the VIP membership page (c3/v1/activities/...) and recharge: the pay config, the coin, sign-card and VIP card lists, orders and the provider's payment notification (c3/v1/pay/...).
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.tormelin.ereader.server.BackendServer.obj;

final class AccountHandler implements BackendServer.Handler {
    static final int ALREADY_SIGNED = 10021;
    static final int BAD_ORDER = 10022;
    static final int BAD_CODE = 10023;
    /** Gift coins for each day of the week, Monday first. */
    private static final int[] SIGN_IN_GIFT = {10, 10, 15, 15, 20, 20, 50};
    /** The coin items: id, coins, price (yuan). */
    private static final int[][] COIN_ITEMS = {{1, 60, 6}, {2, 300, 30}, {3, 980, 98}};
    /** The sign cards: id, coins, gift coins, price (yuan), card type (1 = plus). */
    private static final int[][] SIGN_CARD_ITEMS = {{11, 300, 600, 30, 0}, {12, 980, 2400, 98, 1}};
    /** The VIP cards, then the SVIP cards: id, days, price (yuan). */
    private static final int[][] VIP_ITEMS = {{21, 30, 15}, {22, 365, 128}};
    private static final int[][] SVIP_ITEMS = {{31, 30, 30}, {32, 365, 258}};
    private static final String[] VIP_BENEFITS = {"Free VIP library", "No ads", "Daily gift coins"};
    /** What can be ordered: each table, its items' ItemId prefix, and the column of its price. */
    private static final int[][][] ORDER_TABLES = {COIN_ITEMS, SIGN_CARD_ITEMS, VIP_ITEMS, SVIP_ITEMS};
    private static final String[] ORDER_PREFIXES = {"coin", "signcard", "vip", "svip"};
    private static final int[] PRICE_COLUMN = {2, 3, 2, 2};
    /** The merchant's WeChat app and partner ids (pay code 14). */
    private static final String WECHAT_APP_ID = "wx-stand-in", WECHAT_PARTNER_ID = "1900000001";
    /** The rules under the sign-card and the VIP card lists: title, then content (line breaks escaped, as the app expects). */
    private static final String[][] SIGN_CARD_RULES = {{"Sign card", "The coins arrive at once.\\nThe gift coins are added to your gift balance."}};
    private static final String[][] VIP_RULES = {{"VIP and SVIP", "A card adds its days to your membership.\\nSVIP includes every VIP benefit."}};

    /** A recharge order: who asked, which item of which table, its coupon, and whether the provider reported it paid. */
    private static final class Order {
        final Store.User user;
        final int[][] table;
        final int[] item;
        final String coupon;
        boolean credited;

        Order(Store.User user, int[][] table, int[] item, String coupon) {
            this.user = user;
            this.table = table;
            this.item = item;
            this.coupon = coupon;
        }
    }

    /** Per user: the days of this week (0 = Monday) signed in, and the week they belong to. */
    private final Map<Long, boolean[]> signedDays = new HashMap<>();
    private final Map<Long, LocalDate> signedWeek = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** Per user: the phone number a binding code was last sent to. */
    private final Map<Long, String> pendingPhone = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    private int nextOrder = 1;
    /** The WeChat merchant key that signs this run's WeChat orders. */
    private final String merchantKey = Long.toHexString(random.nextLong());

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        switch (action) {
            case "getChapterPurchaseHistory":
                return purchaseHistory(call.requireUser(), Math.max(call.integer("pi", 1), 1), Math.max(call.integer("ps", 20), 1), call);
            case "getAutoBulkBuyBookList": {
                // The books the user turned auto-buy on for (book/setAutoBulkBuyStatus), each opening in the reader.
                JsonArray items = new JsonArray();
                for (String id : call.requireUser().autoBuy) {
                    Store.Book b = call.book(id);
                    items.add(obj("BookId", b.id, "BookName", b.name, "AuthorName", b.author, "Introduce", b.intro, "Score", b.score, "BookImg", "",
                            "ActionUrl", "ndaction:readonline(bookid=" + b.id + ")", "CloseUrl", ""));
                }
                return obj("Items", items);
            }
            case "getLoginPhoneCode":
                return sendCode(call, call.str("Phone"));
            case "loginWithPhoneCode": {
                Store.User user = call.store.byPhone(call.str("Phone"));
                checkCode(call, call.str("Phone"), call.str("SMSCode"));
                if (user == null) user = call.store.newPhoneAccount(call.str("Phone"));
                call.user = user;
                call.sid = call.store.newSession(user);
                return user.toJson();
            }
            case "getBindPhoneCode": {
                Store.User user = call.requireUser();
                Store.User owner = call.store.byPhone(call.str("Phone"));
                if (owner != null && owner != user) throw new BackendServer.ApiError(BAD_CODE, "This phone is bound to another account");
                pendingPhone.put(user.userId, call.str("Phone"));
                return sendCode(call, call.str("Phone"));
            }
            case "bindPhone": {
                Store.User user = call.requireUser();
                String phone = pendingPhone.get(user.userId);
                if (phone == null) throw new BackendServer.ApiError(BAD_CODE, "Please get a verification code first");
                checkCode(call, phone, call.str("smsCode"));
                pendingPhone.remove(user.userId);
                user.phone = phone;
                return user.toJson();
            }
            case "logout":
                // Log off: this session no longer names the user; the app's next auto-login starts a new guest.
                call.requireUser();
                call.store.endSession(call.sid);
                call.user = null;
                call.sid = "";
                return null;
            case "getWeeklySignIn":
                return weeklySignIn(call.requireUser(), call.store);
            case "signIn":
                return signIn(call.requireUser());
            case "getBookshelfRecommendInfo":
                return bookshelfSignInfo(call.requireUser());
            case "getCoinList":
                return coinList(false, call.baseUrl);
            case "getNewCoinList":
                return coinList(true, call.baseUrl);
            case "getSignCardList":
                return signCardList();
            case "getVipsCardList":
                return obj("VipItems", vipCards(VIP_ITEMS, "VIP"), "Items", vipCards(SVIP_ITEMS, "SVIP"), "VipTitle", "VIP", "SvipTitle", "SVIP", "PaySource", "recharge",
                        "Rules", rules(VIP_RULES));
            case "getPayConfig":
                return payConfig();
            case "createOrder":
                return createOrder(call);
            case "notify":
                return notifyPaid(call);
            case "getVipsMembership":
                return vipsMembership(call.requireUser(), call.store);
            case "getVipTask":
                return TaskHandler.vipTask(call);
            case "collectVipTaskReward":
                return TaskHandler.collectVipTaskReward(call);
            case "getMainPopup":
                return obj("PopInfoList", call.store.popups.deepCopy());
            case "getChargeReturn":
                return chargeReturn(call);
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: " + action);
        }
    }

    /** The user's bought chapters, book by book in store order, one page of them. */
    private JsonElement purchaseHistory(Store.User user, int page, int size, BackendServer.Call call) {
        List<JsonObject> all = new ArrayList<>();
        for (Store.Book book : call.store.books.values()) {
            for (int i = 0; i < book.chapters.size(); i++) {
                Store.Chapter c = book.chapters.get(i);
                if (!user.bought.contains(c.id)) continue;
                all.add(obj("BookID", book.id, "BookName", book.name, "SubName", c.name, "ChapterIndex", i, "ResType", 1,
                        "OrderPrice", String.valueOf(c.coin), "PriceString", c.coin + " coins", "PayTime", user.boughtAt.get(c.id), "ActionUrl", ""));
            }
        }
        int from = Math.min((page - 1) * size, all.size()), to = Math.min(from + size, all.size());
        int pages = (all.size() + size - 1) / size;
        return obj("Items", BackendServer.arr(all.subList(from, to)),
                "Pageinfo", obj("PageIndex", page, "PageNum", pages, "PageSize", size, "RecordNum", all.size()));
    }

    /** Sends a new six-digit code to an eleven-digit phone number (into the store's outbox). */
    private JsonElement sendCode(BackendServer.Call call, String phone) throws BackendServer.ApiError {
        if (!phone.matches("\\d{11}")) throw new BackendServer.ApiError(BAD_CODE, "Please enter a valid phone number");
        call.store.smsOutbox.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return null;
    }

    /** The code must be the last one sent to this phone; a used code is spent. */
    private static void checkCode(BackendServer.Call call, String phone, String code) throws BackendServer.ApiError {
        String sent = call.store.smsOutbox.get(phone);
        if (sent == null || !sent.equals(code)) throw new BackendServer.ApiError(BAD_CODE, "Wrong verification code");
        call.store.smsOutbox.remove(phone);
    }

    private boolean[] week(Store.User user) {
        LocalDate monday = LocalDate.now().minusDays(LocalDate.now().getDayOfWeek().getValue() - 1);
        if (!monday.equals(signedWeek.get(user.userId))) {
            signedWeek.put(user.userId, monday);
            signedDays.put(user.userId, new boolean[7]);
        }
        return signedDays.get(user.userId);
    }

    private JsonElement weeklySignIn(Store.User user, Store store) {
        boolean[] days = week(user);
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        JsonArray items = new JsonArray();
        for (int d = 0; d < 7; d++) {
            items.add(obj("Title", "Day " + (d + 1), "GainGift", SIGN_IN_GIFT[d], "HasSigned", days[d], "IsToday", d == today));
        }
        Store.Book b = store.books.get(store.signInBook);
        return obj("HasSigned", days[today], "Items", items, "Books", BackendServer.arr(List.of(obj("BookId", b.id, "BookName", b.name,
                "AuthorName", b.author, "ImgUrl", "", "Introduce", b.intro, "ReadOnlineHref", ReaderHandler.readOnline(b)))));
    }

    /** The shelf's sign-in entry: today signed or not, the days signed this week (the week's task is done with all seven). */
    private JsonElement bookshelfSignInfo(Store.User user) {
        boolean[] days = week(user);
        int num = 0;
        for (boolean day : days) if (day) num++;
        return obj("Books", new JsonArray(), "SignInfo", obj("IsSigned", days[LocalDate.now().getDayOfWeek().getValue() - 1], "IsTaskFinish", num == 7, "Num", num));
    }

    /** Today's reward in gift coins, once a day; a second sign-in the same day is refused. */
    private JsonElement signIn(Store.User user) throws BackendServer.ApiError {
        boolean[] days = week(user);
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        if (days[today]) throw new BackendServer.ApiError(ALREADY_SIGNED, "You have already signed in today");
        days[today] = true;
        user.giftMoney += SIGN_IN_GIFT[today];
        return obj("IsSign", true, "GainGift", SIGN_IN_GIFT[today], "Msg", "Signed in: +" + SIGN_IN_GIFT[today] + " gift coins");
    }

    /** The coin items; the coin shop's list (newShop) also names the payment methods (pay codes 14 WeChat, 3 Alipay) with their icons. */
    static JsonObject coinList(boolean newShop, String baseUrl) {
        JsonArray items = new JsonArray();
        for (int[] item : COIN_ITEMS) {
            items.add(obj("Id", item[0], "Title", "\u00a5" + item[2], "Detail", item[1] + " coins", "ShopItemId", item[0],
                    "ItemId", "coin" + item[0], "Price", item[2], "IsDfault", item[0] == 1));
        }
        JsonObject page = obj("Items", items, "PaySource", "recharge");
        if (newShop) page.add("ChargeBonusList", dailyCoinsBundles());
        if (newShop) page.add("PayInfoList", BackendServer.arr(List.of(obj("Name", "WeChat", "Code", 14, "PmId", "wx", "ImgUrl", baseUrl + "payicon/wx.png"),
                obj("Name", "Alipay", "Code", 3, "PmId", "ali", "ImgUrl", baseUrl + "payicon/ali.png"))));
        return page;
    }

    /** The coin shop's daily coin bundles: the sign cards, shown as coins plus gift coins (the plus card is type 3). */
    private static JsonArray dailyCoinsBundles() {
        JsonArray items = new JsonArray();
        for (int[] item : SIGN_CARD_ITEMS) {
            items.add(obj("Id", item[0], "ItemId", "signcard" + item[0], "ShopItem", String.valueOf(item[0]), "Price", item[3], "Type", item[4] == 1 ? 3 : 2,
                    "AtOnceGetCoins", item[1] + " coins", "DailyGetCoins", "+ " + item[2] + " gift coins", "AllGetCoins", String.valueOf(item[1] + item[2]),
                    "BtnTitle", "\u00a5" + item[3], "Tip", item[4] == 1 ? "Plus" : "Daily"));
        }
        return items;
    }

    /** The sign cards: coins at once plus gift coins, at a price. */
    private JsonElement signCardList() {
        JsonArray items = new JsonArray();
        for (int[] item : SIGN_CARD_ITEMS) {
            items.add(obj("Id", item[0], "Title", item[1] + " coins + " + item[2] + " gift coins", "BookMoney", item[1], "GiftMoney", item[2],
                    "NeedMoney", item[3], "CardType", item[4], "ItemId", "signcard" + item[0], "ShopItem", String.valueOf(item[0])));
        }
        return obj("ChargeItems", items, "PaySource", "recharge", "Rules", rules(SIGN_CARD_RULES));
    }

    private static JsonArray rules(String[][] rules) {
        JsonArray list = new JsonArray();
        for (String[] rule : rules) list.add(obj("Title", rule[0], "Content", rule[1]));
        return list;
    }

    /** VIP or SVIP cards: a number of days at a price. */
    private static JsonArray vipCards(int[][] table, String name) {
        JsonArray items = new JsonArray();
        for (int[] item : table) {
            items.add(obj("Id", item[0], "Title", name + " " + item[1] + " days", "ItemWelfare", name + " for " + item[1] + " days",
                    "NeedMoney", item[2], "ItemId", name.toLowerCase() + item[0], "ShopItem", String.valueOf(item[0]), "IsBuyBtn", true));
        }
        return items;
    }

    /** The pay config: one merchandise whose categories are WeChat (14) and Alipay (3), as Base64 of its JSON. */
    private JsonElement payConfig() {
        JsonArray merchandise = new JsonArray();
        merchandise.add(obj("id", 7777, "name", "coins", "rate", 100, "categoryList", BackendServer.arr(List.of(
                obj("code", 14, "name", "WeChat", "viewType", 1, "channelList", BackendServer.arr(List.of(obj("name", "WeChat", "payType", 14, "payId", 1, "viewType", 1)))),
                obj("code", 3, "name", "Alipay", "viewType", 1, "channelList", BackendServer.arr(List.of(obj("name", "Alipay", "payType", 3, "payId", 2, "viewType", 1))))))));
        return new com.google.gson.JsonPrimitive(java.util.Base64.getEncoder().encodeToString(merchandise.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** An order for a coin item, sign card or VIP card at its price; the provider payload names the order. */
    private JsonElement createOrder(BackendServer.Call call) throws BackendServer.ApiError {
        Store.User user = call.requireUser();
        int shopItemId = call.integer("ShopItemId", -1);
        for (int t = 0; t < ORDER_TABLES.length; t++) {
            for (int[] item : ORDER_TABLES[t]) {
                // The shop item id names the item; a web page's order names it by its item id instead.
                if (item[0] != shopItemId && !(ORDER_PREFIXES[t] + item[0]).equals(call.str("ItemId"))) continue;
                int price = item[PRICE_COLUMN[t]];
                if (call.integer("OrderPrice", -1) != price) throw new BackendServer.ApiError(BAD_ORDER, "The price does not match the item");
                String id = "order" + nextOrder++;
                String parameter = providerOrder(call, id, price);
                orders.put(id, new Order(user, ORDER_TABLES[t], item, call.str("CouponId")));
                return obj("UserID", user.userId, "ExecType", 2, "Parameter", parameter, "Message", "");
            }
        }
        throw new BackendServer.ApiError(BAD_ORDER, "No such item");
    }

    /**
     * The order in its provider's shape: for WeChat (14) the prepaid order as JSON, signed as WeChat signs it (MD5 of
     * the sorted fields and the merchant key); for Alipay (3) the order string with the order, its amount and where
     * the provider reports the payment.
     */
    private String providerOrder(BackendServer.Call call, String id, int price) throws BackendServer.ApiError {
        switch (call.integer("PayType", -1)) {
            case 14: {
                TreeMap<String, String> fields = new TreeMap<>(Map.of("appid", WECHAT_APP_ID, "partnerid", WECHAT_PARTNER_ID,
                        "prepayid", id, "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
                StringBuilder text = new StringBuilder();
                fields.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
                JsonObject order = BackendServer.GSON.toJsonTree(fields).getAsJsonObject();
                order.addProperty("sign", md5(text + "key=" + merchantKey).toUpperCase());
                return order.toString();
            }
            case 3:
                return "out_trade_no=" + id + "&total_amount=" + price + "&notify_url=" + call.baseUrl + "c3/v1/pay/notify";
            default:
                throw new BackendServer.ApiError(BAD_ORDER, "This payment method is not supported");
        }
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The provider's notification that an order was paid: credits what the item grants once to the user who ordered it. */
    private JsonElement notifyPaid(BackendServer.Call call) throws BackendServer.ApiError {
        Order order = orders.get(call.str("OrderId"));
        if (order == null) throw new BackendServer.ApiError(BAD_ORDER, "No such order");
        if (!order.credited) {
            order.credited = true;
            Store.User user = order.user;
            if (order.table == COIN_ITEMS || order.table == SIGN_CARD_ITEMS) user.money += order.item[1];
            if (order.table == COIN_ITEMS && isOfferTicket(call.store, order.coupon))
                user.money += Integer.parseInt(call.store.chargeReturn.getAsJsonObject("RightTicketReturn").get("ExtNum").getAsString());
            if (order.table == SIGN_CARD_ITEMS) user.giftMoney += order.item[2];
            if (order.table == VIP_ITEMS) user.vipEnd = extend(user.vipEnd, order.item[1]);
            if (order.table == SVIP_ITEMS) user.svipEnd = extend(user.svipEnd, order.item[1]);
        }
        return null;
    }

    /**
     * The offer after a cancelled payment: a coin item's order without a coupon gets the seed's offer (its ticket to pay
     * again with), both tickets naming the item's coins; one that carried the offer's ticket gets Type 1 (contact customer
     * service, or pay again); any other, and any order that is no coin recharge, none.
     */
    private static JsonElement chargeReturn(BackendServer.Call call) throws BackendServer.ApiError {
        call.requireUser();
        JsonObject offer = call.store.chargeReturn;
        String coupon = call.str("CouponId");
        if (isOfferTicket(call.store, coupon)) return obj("Type", 1, "PaySource", offer.get("PaySource").getAsString());
        if (!coupon.isEmpty() && !coupon.equals("0")) return null;
        int shopItemId = call.integer("ShopItemId", -1);
        for (int[] item : COIN_ITEMS) {
            if (item[0] != shopItemId) continue;
            JsonObject answer = offer.deepCopy();
            for (String ticket : new String[] {"LeftTicketReturn", "RightTicketReturn"})
                answer.getAsJsonObject(ticket).addProperty("BaseNum", item[1] + " coins");
            return answer;
        }
        return null;
    }

    /** Whether a coupon is the ticket of the offer after a cancelled payment. */
    private static boolean isOfferTicket(Store store, String coupon) {
        return coupon.equals(store.chargeReturn.get("TicketId").getAsString());
    }

    /** A membership's last day after days more: from the last day still to come, else from today. */
    private static LocalDate extend(LocalDate end, int days) {
        LocalDate today = LocalDate.now();
        return (end == null || end.isBefore(today) ? today : end).plusDays(days);
    }

    /** The membership page: the user's VIP and SVIP state, the benefits, the VIP library (a category a row) and the books it recommends. */
    private JsonElement vipsMembership(Store.User user, Store store) {
        JsonArray benefits = new JsonArray();
        for (String b : VIP_BENEFITS) benefits.add(obj("Text", b, "IconUrl", ""));
        JsonArray categories = new JsonArray();
        store.categories.forEach((id, name) -> categories.add(obj("Title", name, "SubTitle", store.booksInCategory(id).size() + " books",
                "CateImg", BackendServer.arr(List.of(obj("Img", ""), obj("Img", ""))), "Url", "ndaction:tobooklist(id=" + id + "&type=" + BookstoreHandler.LIST_CATEGORY + "&title=" + name + "&isviparea=1)")));
        JsonArray books = new JsonArray();
        for (Store.Book b : store.books.values()) books.add(obj("BookId", Long.parseLong(b.id), "Cover", "", "Name", b.name, "Author", b.author, "Url", "ndaction:tobookdetail(bookid=" + b.id + ")"));
        return obj("VipUInfo", obj("Nick", user.nickname, "SubTitle", user.isVip() ? "VIP" : "Not a VIP yet", "ExpireTimeStr", user.isVip() ? "Until " + user.vipEnd : "", "BtnTitle", "Open VIP"),
                "UInfo", obj("Nick", user.nickname, "SubTitle", user.isSvip() ? "SVIP" : "Not an SVIP yet", "ExpireTimeStr", user.isSvip() ? "Until " + user.svipEnd : "", "BtnTitle", "Open SVIP"), "IconVipTextItems", benefits,
                "CateForm", obj("Title", "VIP library", "VipCates", categories), "Card", BackendServer.arr(List.of(obj("Title", "VIP picks", "Data", books))));
    }
}
