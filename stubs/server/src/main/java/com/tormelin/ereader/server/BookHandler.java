// The backend replacement (stubs/server): book endpoints, c3/v1/book/... (book lists, detail, basic info, chapter list,
// chapter preview/download info, buying one chapter, the whole book, or chapters in bulk with coins, purchased chapters).
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class BookHandler implements BackendServer.Handler {
    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store store = call.store;
        switch (action) {
            case "list": {
                // id + type: a category's books (type 1) or a rank's books (type 2); 20 a page, pageIndex from 1.
                String id = call.str("id");
                int type = call.integer("type", 0);
                List<Store.Book> books = new ArrayList<>(store.books.values());
                if (type == BookstoreHandler.LIST_CATEGORY) books = store.booksInCategory(call.integer("id", -1));
                for (JsonElement e : store.ranks) {
                    if (type == BookstoreHandler.LIST_RANK && e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        books = store.booksOf(e.getAsJsonObject().getAsJsonArray("books"));
                    }
                }
                int take = Math.max(1, call.integer("take", 20));
                int page = Math.max(1, call.integer("pageIndex", 1));
                List<JsonObject> items = books.stream().skip((long) (page - 1) * take).limit(take).map(b -> listBook(store, b)).collect(Collectors.toList());
                return obj("module", obj("id", id, "itemList", arr(items), "pageCount", (books.size() + take - 1) / take));
            }
            case "detail": {
                Store.Book b = call.book(call.str("bookid"));
                Store.Chapter first = b.chapters.get(0), last = b.chapters.get(b.chapters.size() - 1);
                JsonArray tags = new JsonArray();
                tags.add(obj("TagName", store.categories.get(b.categoryId), "ActionUrl", ""));
                JsonObject book = obj("bookId", b.id, "name", b.name, "cover", "", "score", b.score, "author", b.author, "source", "",
                        "category", store.categories.get(b.categoryId), "wordCount", b.words, "introduce", b.intro, "update", "",
                        "index", b.chapters.size(), "chapterId", Long.parseLong(first.id), "chapterName", first.name,
                        "latestChapterId", Long.parseLong(last.id), "latestChapterIndex", b.chapters.size() - 1, "latestChapter", last.name,
                        "latestChapterLink", "", "isRecharge", b.fullPrice() > 0, "payType", "", "IsMulti", buyMode(call.user, b), "Prompt", "",
                        "FullPrice", b.fullPrice(), "FullPriceOrign", b.fullPrice(), "IsFullTip", "0", "ReadNumStr", String.valueOf(b.readNum),
                        "CollectNum", store.shelfCount(b.id), "TagInfoList", tags);
                boolean onShelf = call.user != null && call.user.shelf.containsKey(b.id);
                return obj("module", obj("book", book, "hasCollect", onShelf, "commentCount", CommentHandler.count(store, b.id),
                        "commentList", CommentHandler.newest(store, b.id, 5)));
            }
            case "getBasicInfo": {
                Store.Book b = call.book(call.str("resId"));
                Store.Chapter first = b.chapters.get(0), last = b.chapters.get(b.chapters.size() - 1);
                return obj("BookId", b.id, "BookName", b.name, "AuthorName", b.author, "ImgUrl", "", "Introduce", b.intro, "Star", 5,
                        "ReaderNum", b.readNum, "FocusNum", store.shelfCount(b.id), "UpdateChapter", last.name, "Updatetime", "",
                        "ChapterNum", b.chapters.size(), "LastChapterId", last.id, "NextChapterId", first.id, "ChapterName", first.name,
                        "CName", store.categories.get(b.categoryId), "Prompt", "");
            }
            case "chapterList": {
                Store.Book b = call.book(call.str("BookId"));
                int size = Math.max(1, call.integer("ps", 50));
                int page = Math.max(1, call.integer("pi", 1));
                List<JsonObject> chapters = new ArrayList<>();
                for (int i = (page - 1) * size; i < Math.min(b.chapters.size(), page * size); i++) {
                    Store.Chapter c = b.chapters.get(i);
                    boolean locked = !c.isFree() && (call.user == null || !call.user.bought.contains(c.id));
                    chapters.add(obj("id", c.id, "name", c.name, "license", c.isFree() ? "0" : "1", "url", call.downloadUrl(b, c),
                            "coin", String.valueOf(c.coin), "coin_original", String.valueOf(c.coin), "buymessagevalue", "",
                            "volumeallindex", i + 1, "itemid", c.id, "islock", locked, "AdModel", 0, "LockType", 0));
                }
                JsonObject list = obj("normalBaseUrl", call.baseUrl + "download/", "vipBaseUrl", call.baseUrl + "download/",
                        "pandanotes", arr(chapters), "pageinfo", obj("PageIndex", page, "PageNum", (b.chapters.size() + size - 1) / size,
                                "PageSize", size, "RecordNum", b.chapters.size()),
                        "isfull", fullMark(call.user, b), "FullPrice", b.fullPrice(), "FullPrice_original", b.fullPrice());
                b.readerAds.entrySet().forEach(ad -> list.add(ad.getKey(), ad.getValue().deepCopy()));
                return list;
            }
            case "getChapterPreviewInfo": {
                // Free or bought: where to download it. Not bought: its price, first lines and whether the coins cover it.
                Store.Book b = call.book(call.str("BookId"));
                Store.Chapter c = chapter(b, call.str("ChapterId"));
                if (c.isFree()) return page(call, b, c, 0, true);
                Store.User user = call.requireUser();
                if (user.bought.contains(c.id)) return page(call, b, c, 0, true);
                return page(call, b, c, c.coin, user.balance() >= c.coin);
            }
            case "buyOneChapter": {
                Store.Book b = call.book(call.str("BookId"));
                Store.Chapter c = chapter(b, call.str("ChapterId"));
                Store.User user = call.requireUser();
                if (!c.isFree() && !user.bought.contains(c.id)) {
                    if (user.balance() < c.coin) throw notEnoughCoins(call, b, c);
                    user.pay(c.coin);
                    user.bought.add(c.id);
                }
                return page(call, b, c, 0, true);
            }
            case "fullBuy": {
                // The whole book: the chapters not yet bought, paid together; 10011 with what is missing when coins don't cover it.
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                List<Store.Chapter> left = b.chapters.stream().filter(c -> !c.isFree() && !user.bought.contains(c.id)).collect(Collectors.toList());
                int price = left.stream().mapToInt(c -> c.coin).sum();
                if (user.balance() < price) {
                    throw new BackendServer.ApiError(BackendServer.NOT_ENOUGH_COINS, "Not enough coins, please recharge",
                            obj("money", user.money, "giftMoney", user.giftMoney, "need", price - user.balance()));
                }
                user.pay(price);
                left.forEach(c -> user.bought.add(c.id));
                return obj("downloadUrl", "", "imgUrl", "", "linkUrl", "", "money", user.money, "giftMoney", user.giftMoney, "need", 0);
            }
            case "calcBulkBuyInfo": {
                Store.Book b = call.book(call.str("BookId"));
                int count = bulkCount(call);
                return obj("Status", 0, "PandaMulityCore2InfoList", bulkChoice(unbought(b, call.requireUser(), call.str("ChapterId"), count), count));
            }
            case "bulkBuy": {
                // Pays for the chapters together; 10011 with what is missing when the coins don't cover them.
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                List<Store.Chapter> chapters = unbought(b, user, call.str("ChapterId"), bulkCount(call));
                int price = chapters.stream().mapToInt(c -> c.coin).sum();
                if (user.balance() < price) {
                    throw new BackendServer.ApiError(BackendServer.NOT_ENOUGH_COINS, "Not enough coins, please recharge",
                            obj("DownloadCount", 0, "Money", user.money, "GiftMoney", user.giftMoney, "Need", price - user.balance()));
                }
                user.pay(price);
                chapters.forEach(c -> user.bought.add(c.id));
                return obj("DownloadCount", chapters.size(), "Money", user.money, "GiftMoney", user.giftMoney, "Need", 0);
            }
            case "getPurchasedChapter": {
                Store.Book b = call.book(call.str("BookId"));
                Store.User user = call.requireUser();
                List<String> ids = b.chapters.stream().filter(c -> user.bought.contains(c.id)).map(c -> c.id).collect(Collectors.toList());
                return obj("Items", ids, "AdItems", new JsonArray());
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: book/" + action);
        }
    }

    /** The count of a bulk buy (Typevalue). */
    private static int bulkCount(BackendServer.Call call) {
        int count = call.integer("Typevalue", 0);
        return Math.max(1, Math.min(count, 500));
    }

    /** Up to count paid chapters the user hasn't bought, in book order from chapter fromId on. */
    private static List<Store.Chapter> unbought(Store.Book b, Store.User user, String fromId, int count) throws BackendServer.ApiError {
        int from = b.chapters.indexOf(chapter(b, fromId));
        return b.chapters.subList(from, b.chapters.size()).stream().filter(c -> !c.isFree() && !user.bought.contains(c.id))
                .limit(count).collect(Collectors.toList());
    }

    /** One bulk-buy choice (BulkBuyInfo keys): Value chapters for Coin coins. */
    private static JsonObject bulkChoice(List<Store.Chapter> chapters, int count) {
        int price = chapters.stream().mapToInt(c -> c.coin).sum();
        return obj("AutoID", String.valueOf(count), "Name", count + " chapters", "Value", chapters.size(), "Discount", "", "Coin", price,
                "Origin_Coin", price, "BatchBuyStatus", chapters.isEmpty() ? 0 : 1, "BtnTextFirstLine", "Next " + count + " chapters",
                "BtnTextSecondText", price + " coins", "ChargeUrl", "", "IsDefault", false, "IsHot", 0, "TrackPosition", "");
    }

    /** The detail's IsMulti: 4 when every paid chapter is bought, 1 (chapters in bulk) for a long serial, else 2 (the full book). */
    private static int buyMode(Store.User user, Store.Book b) {
        if (user != null && unboughtPrice(user, b) == 0) return 4;
        return b.chapters.size() > 20 ? 1 : 2;
    }

    /** The chapter list's isfull: "3" a full-book title still to buy, "2" one bought, "0" a book sold by chapter. */
    private static String fullMark(Store.User user, Store.Book b) {
        if (!b.fullBook) return "0";
        return user != null && unboughtPrice(user, b) == 0 ? "2" : "3";
    }

    private static int unboughtPrice(Store.User user, Store.Book b) {
        return b.chapters.stream().filter(c -> !user.bought.contains(c.id)).mapToInt(c -> c.coin).sum();
    }

    private static Store.Chapter chapter(Store.Book b, String id) throws BackendServer.ApiError {
        Store.Chapter c = b.chapter(id);
        if (c == null) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such chapter: " + id);
        return c;
    }

    /** ChapterPreviewPage: with the download URL when the chapter may be read (need 0), else the price still to pay. */
    private static JsonObject page(BackendServer.Call call, Store.Book b, Store.Chapter c, int need, boolean enough) {
        Store.User user = call.user;
        String firstLines = c.text.lines().limit(3).collect(Collectors.joining("\n"));
        JsonObject info = obj("FewLines", need == 0 ? "" : firstLines, "ChargeMoney", need, "FootLinks", call.store.footLinks.deepCopy(),
                "ChargeUrl", "", "ChargeDesc", need == 0 ? "" : "Unlock this chapter for " + need + " coins", "ChargeTip", "",
                "ChargeTip2", "", "Separator", "");
        // a coin-shop user recharges from the coin-shop block (NewShopScreen) of the pay hint
        if (need > 0 && (user == null || user.shopType == 1)) info.add("NewShopScreen", AccountHandler.coinList(true, call.baseUrl));
        return obj("Money", user == null ? 0 : user.money, "GiftMoney", user == null ? 0 : user.giftMoney, "Need", need,
                "IsMoneyEnough", enough, "DownloadUrl", need == 0 ? call.downloadUrl(b, c) : "", "Type", c.isFree() ? 0 : 1,
                "ForAmountNotEnough", info,
                "Message", "", "PandaMulityWMLInfoList", new JsonArray(), "Status", 0, "SpeedDescription", "",
                "SpeedDetailedDescription", "", "LockType", 0);
    }

    private static BackendServer.ApiError notEnoughCoins(BackendServer.Call call, Store.Book b, Store.Chapter c) {
        return new BackendServer.ApiError(BackendServer.NOT_ENOUGH_COINS, "Not enough coins, please recharge", page(call, b, c, c.coin, false));
    }

    /** A book-list book (BookListBook keys). */
    static JsonObject listBook(Store store, Store.Book b) {
        return obj("author", b.author, "bookId", b.id, "category", store.categories.get(b.categoryId), "cover", "", "introduce", b.intro,
                "name", b.name, "readNum", String.valueOf(b.readNum), "readNumText", store.readNumText(b), "score", b.score, "url", "",
                "TagList", List.of(store.categories.get(b.categoryId)), "TrackPosition", "");
    }
}
