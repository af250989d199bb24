// The backend replacement (stubs/server): the reader's endpoints. Bulk buying and auto-buy (c3/v1/book/...; the chapter
// preview marks and applies auto-buy; other book actions go on to BookHandler), the return-read and end-of-book
// recommendations, the reading push task, and the rewarded-ad unlock of a chapter (book/reportAdvertise).
package com.tormelin.ereader.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class ReaderHandler implements BackendServer.Handler {
    /** Bulk offers: the next N chapters that are still to buy. */
    private static final int[] OFFERS = {10, 50, 100};
    /** Reading push tasks start at this chapter (1-based, as the app sends it). */
    private static final int PUSH_FROM_CHAPTER = 3;
    /** The rewarded-ad unit offered on a chapter's pay hint. */
    private static final String REWARD_AD_UNIT = "reader-reward-ad";

    private final BackendServer.Handler books;

    ReaderHandler(BackendServer.Handler books) {
        this.books = books;
    }

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        switch (action) {
            case "getNewBulkBuyInfo": {
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                return obj("FreeMessage", "", "UserCoins", user.money, "GiftMoney", user.giftMoney,
                        "BatchBuyTypeList", arr(offers(b, call.str("ChapterId"), user)), "Status", autoBuyOn(user, b.id) ? 1 : 0);
            }
            case "getBulkBuyConfirmInfo": {
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                List<Store.Chapter> chapters = toBuy(b, call.str("ChapterId"), user, call.integer("ItemId", call.integer("typevalue", 0)));
                int coin = price(chapters);
                if (user.balance() < coin) throw notEnoughCoins(user, coin);
                String message = chapters.isEmpty() ? "" : "Buy " + chapters.size() + " chapters for " + coin + " coins?";
                return obj("item", obj("message", message, "href", "", "needTips", 1, "value", chapters.size()),
                        "Money", user.money, "GiftMoney", user.giftMoney, "Need", coin);
            }
            case "bulkBuyAfterConfirmed": {
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                List<Store.Chapter> chapters = toBuy(b, call.str("ChapterId"), user, call.integer("Count", call.integer("typevalue", call.integer("Typevalue", 0))));
                int coin = price(chapters);
                if (user.balance() < coin) throw notEnoughCoins(user, coin);
                user.pay(coin);
                for (Store.Chapter c : chapters) user.bought.add(c.id);
                return obj("DownloadCount", chapters.size(), "Money", user.money, "GiftMoney", user.giftMoney, "Need", 0);
            }
            case "setAutoBulkBuyStatus": {
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                Set<String> on = user.autoBuy;
                if (call.integer("AutoBuy", call.integer("StateType", 0)) == 1) on.add(b.id); else on.remove(b.id);
                return obj("AutoBuy", on.contains(b.id) ? 1 : 0);
            }
            case "getChapterPreviewInfo": {
                // With auto-buy on for the book, a paid chapter the coins cover is bought as it is opened.
                Store.Book b = call.book(call.str("BookId"));
                Store.Chapter c = b.chapter(call.str("ChapterId"));
                Store.User user = call.user;
                boolean auto = user != null && autoBuyOn(user, b.id);
                if (auto && c != null && !c.isFree() && !user.bought.contains(c.id) && user.balance() >= c.coin) {
                    user.pay(c.coin);
                    user.bought.add(c.id);
                }
                JsonObject page = books.handle(action, call).getAsJsonObject();
                page.addProperty("Status", auto ? 1 : 0);
                // A chapter still to buy also offers the bulk buys (with the auto-buy switch) and a rewarded ad (reportAdvertise).
                if (page.get("Need").getAsInt() > 0) {
                    page.add("PandaMulityWMLInfoList", arr(offers(b, c.id, user)));
                    page.add("AdmobAdNew", obj("Id", 1, "UnitID", REWARD_AD_UNIT, "AdType", 3, "AdShowType", 3, "TitleFirstLine", "Watch an ad",
                            "TitleSecondLine", "to unlock this chapter", "ShowType", 0, "NdactionLink", "ndaction:watchrewardad(obtaintype=3&adunitid="
                                    + REWARD_AD_UNIT + "&admobconfigid=1&bookid=" + b.id + "&chapterid=" + c.id + ")"));
                }
                return page;
            }
            case "reportAdvertise": {
                // A rewarded ad watched to the end: the chapter it was offered for is unlocked for the user.
                Store.Book b = call.book(call.str("bookId"));
                Store.Chapter c = b.chapter(call.str("chapterId"));
                Store.User user = call.requireUser();
                if (c == null || !REWARD_AD_UNIT.equals(call.str("admobID"))) {
                    throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown ad or chapter");
                }
                user.bought.add(c.id);
                return obj("RewardType", "1", "RewardChapterIds", c.id);
            }
            case "returnRecommend": {
                Store.Book current = call.book(call.str("BookId"));
                List<JsonObject> list = new ArrayList<>();
                for (Store.Book b : call.store.books.values()) {
                    if (b.id.equals(current.id) || list.size() == 3) continue;
                    list.add(obj("BookId", b.id, "BookName", b.name, "AuthorName", b.author, "ImgUrl", "", "Introduce", b.intro,
                            "ReadOnlineHref", readOnline(b), "BookDetailsHref", "ndaction:tobookdetail(bookid=" + b.id + ")"));
                }
                return obj("Books", arr(list), "IntervalTime", 0, "IsShow", !list.isEmpty());
            }
            case "chapterEndRecommend": {
                Store.Book current = call.book(call.str("BookId"));
                List<JsonObject> list = new ArrayList<>();
                for (Store.Book b : call.store.books.values()) {
                    if (b.id.equals(current.id) || list.size() == 3) continue;
                    Store.Chapter first = b.chapters.get(0);
                    list.add(obj("BookId", b.id, "BookName", b.name, "ImgUrl", "", "Introduce", b.intro, "ReadOnlineHref", readOnline(b),
                            "FirstChapterUrl", call.downloadUrl(b, first), "ChapterName", first.name, "TrackPosition", ""));
                }
                return obj("BookState", 1, "IsChangeBook", 0, "BookRemark", "", "Books", arr(list));
            }
            case "readingPush": {
                int index = call.integer("ChapterIndex", 0);
                boolean show = index >= PUSH_FROM_CHAPTER && index <= call.book(call.str("BookId")).chapters.size();
                return obj("IsShow", show, "Title", show ? "Reading task" : "", "SubTitle", show ? "Keep reading to earn coins" : "",
                        "TaskId", 0, "ImgUrl", "", "BtnName", show ? "Join" : "", "NdAction", "", "TrackPosition", "");
            }
            default:
                return books.handle(action, call);
        }
    }

    private boolean autoBuyOn(Store.User user, String bookId) {
        return user.autoBuy.contains(bookId);
    }

    /** The bulk offers from chapterId on: the next N chapters still to buy, for each N of OFFERS. */
    private static List<JsonObject> offers(Store.Book b, String chapterId, Store.User user) {
        List<JsonObject> offers = new ArrayList<>();
        int left = toBuy(b, chapterId, user, Integer.MAX_VALUE).size();
        for (int n : OFFERS) {
            if (n > left && !offers.isEmpty()) break;
            int count = Math.min(n, left);
            int coin = price(toBuy(b, chapterId, user, count));
            offers.add(obj("AutoID", String.valueOf(n), "Name", "Next " + count + " chapters", "Value", count,
                    "Discount", "", "Coin", coin, "Origin_Coin", coin, "BatchBuyStatus", user.balance() >= coin ? 2 : 3,
                    "BtnTextFirstLine", "Buy", "BtnTextSecondText", coin + " coins", "ChargeUrl", user.balance() >= coin ? "" : "ndaction:rechargecoin()",
                    "IsDefault", offers.isEmpty(), "IsHot", 0, "TrackPosition", ""));
        }
        return offers;
    }

    /** Up to count paid chapters the user has not bought, from chapterId on. */
    private static List<Store.Chapter> toBuy(Store.Book b, String chapterId, Store.User user, int count) {
        List<Store.Chapter> list = new ArrayList<>();
        boolean from = false;
        for (Store.Chapter c : b.chapters) {
            from |= c.id.equals(chapterId);
            if (from && list.size() < count && !c.isFree() && !user.bought.contains(c.id)) list.add(c);
        }
        return list;
    }

    private static int price(List<Store.Chapter> chapters) {
        return chapters.stream().mapToInt(c -> c.coin).sum();
    }

    static String readOnline(Store.Book b) {
        return "ndaction:readonline(bookid=" + b.id + ")";
    }

    private static BackendServer.ApiError notEnoughCoins(Store.User user, int coin) {
        return new BackendServer.ApiError(BackendServer.NOT_ENOUGH_COINS, "Not enough coins, please recharge",
                obj("Money", user.money, "GiftMoney", user.giftMoney, "Need", coin - user.balance()));
    }
}
