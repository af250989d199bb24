// The backend replacement (stubs/server): bookstore endpoints, c3/v1/bookstore/... (index, section refresh, server tabs,
// tab book lists, rank tabs, category tabs), built from the sections, ranks and categories in the data folder.
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class BookstoreHandler implements BackendServer.Handler {
    /** Book types of the list endpoint c3/v1/book/list: a category's books or a rank's books. */
    static final int LIST_CATEGORY = 1, LIST_RANK = 2;

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store store = call.store;
        switch (action) {
            case "getHomeInfo":
            case "index": {
                List<JsonObject> sections = new ArrayList<>();
                List<Store.Book> shown = new ArrayList<>();
                for (JsonElement e : store.indexSections) {
                    JsonObject s = e.getAsJsonObject();
                    List<Store.Book> books = store.booksOf(s.getAsJsonArray("books"));
                    shown.addAll(books);
                    JsonObject section = section(store, s.get("title").getAsString(), s.get("type").getAsInt(), books);
                    if (s.has("moreLink")) { // "more": a book list by its id (ndaction tobooklist)
                        section.addProperty("SeeMoreText", s.get("moreText").getAsString());
                        section.addProperty("SeeMoreLink", s.get("moreLink").getAsString());
                    }
                    sections.add(section);
                }
                return obj("ModuleInfoList", arr(sections), "CurrentBookList", ids(shown));
            }
            case "getRefreshData": {
                // The section's next batch: books the home page does not show (RemoveBookStr), as many as the section holds,
                // taken in turn from where the last batch of this section ended.
                int type = call.integer("ModuleType", -1);
                JsonObject s = null;
                for (JsonElement e : store.indexSections) if (e.getAsJsonObject().get("type").getAsInt() == type) s = e.getAsJsonObject();
                if (s == null) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such section: " + type);
                Set<String> removed = new HashSet<>(Arrays.asList(call.str("RemoveBookStr").split(",")));
                List<Store.Book> rest = store.books.values().stream().filter(b -> !removed.contains(b.id)).collect(Collectors.toList());
                List<Store.Book> fresh = new ArrayList<>();
                int start = store.batchEnd.getOrDefault(type, 0), size = Math.min(rest.size(), s.getAsJsonArray("books").size());
                for (int i = 0; i < size; i++) fresh.add(rest.get((start + i) % rest.size()));
                store.batchEnd.put(type, rest.isEmpty() ? 0 : (start + size) % rest.size());
                if (fresh.isEmpty()) fresh = store.booksOf(s.getAsJsonArray("books"));
                return obj("DataList", arr(fresh.stream().map(b -> book(store, b)).collect(Collectors.toList())));
            }
            case "getClassify": {
                List<JsonObject> tabs = new ArrayList<>();
                store.categories.forEach((id, name) -> tabs.add(obj("CID", id, "CName", name, "TrackPosition", "")));
                return obj("DataList", arr(tabs));
            }
            case "getClassifyDataList": {
                int cid = call.integer("cid", -1);
                String name = store.categories.get(cid);
                if (name == null) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such category: " + cid);
                List<Store.Book> books = store.booksInCategory(cid);
                List<Store.Book> popular = new ArrayList<>(books);
                popular.sort(Comparator.comparingInt((Store.Book b) -> b.readNum).reversed());
                return obj("ModuleList", arr(List.of(section(store, name, 1, books), section(store, "Popular in " + name, 2, popular))),
                        "CurrentBookList", ids(books));
            }
            case "rank": {
                List<JsonObject> tabs = new ArrayList<>();
                for (JsonElement e : store.ranks) {
                    JsonObject r = e.getAsJsonObject();
                    int id = r.get("id").getAsInt();
                    tabs.add(obj("id", id, "name", r.get("name").getAsString(), "moreId", String.valueOf(id), "moreType", LIST_RANK,
                            "more", "", "moreText", "", "channel", 0, "count", r.getAsJsonArray("books").size(), "TrackPosition", ""));
                }
                return obj("module", arr(tabs));
            }
            case "category": {
                List<JsonObject> items = new ArrayList<>();
                store.categories.forEach((id, name) -> items.add(obj("count", store.booksInCategory(id).size(), "cover", "", "cover2", "",
                        "moreId", String.valueOf(id), "moreType", LIST_CATEGORY, "name", name, "url", "", "TrackPosition", "")));
                return obj("module", arr(List.of(obj("id", 1, "itemList", arr(items), "name", "All", "total", items.size(), "TrackPosition", ""))));
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: bookstore/" + action);
        }
    }

    private static JsonObject section(Store store, String title, int type, List<Store.Book> books) {
        return obj("ModuleTitle", title, "ModuleType", type, "SeeMoreText", "", "SeeMoreLink", "",
                "BookInfoList", arr(books.stream().map(b -> book(store, b)).collect(Collectors.toList())), "TrackPosition", "");
    }

    /** A bookstore section book (BookstoreIndexSectionBook / BookstoreServerTabSectionBook keys). */
    static JsonObject book(Store store, Store.Book b) {
        JsonArray tags = new JsonArray();
        tags.add(store.categories.get(b.categoryId));
        return obj("BookId", b.id, "BookName", b.name, "CoverImg", "", "Author", b.author, "Intro", b.intro,
                "Link", "ndaction:tobookdetail(bookid=" + b.id + ")",
                "TagList", tags, "ReadNumStr", store.readNumText(b), "Tip", "", "TrackPosition", "");
    }

    private static String ids(List<Store.Book> books) {
        return books.stream().map(b -> b.id).distinct().collect(Collectors.joining(","));
    }
}
