// The backend replacement (stubs/server): search endpoints, c3/v1/search/... (hot list, keyword hints, search), matching
// the keyword against book titles and authors.
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class SearchHandler implements BackendServer.Handler {
    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store store = call.store;
        switch (action) {
            case "getHotList": {
                List<JsonObject> books = new ArrayList<>();
                for (Store.Book b : store.booksOf(store.hotSearch)) {
                    books.add(obj("Index", books.size() + 1, "BookId", b.id, "BookName", b.name, "CoverUrl", "",
                            "ReaderNumString", store.readNumText(b), "HotImgUrl", "", "Url", ""));
                }
                return obj("module", obj("tagBookList", arr(books)));
            }
            case "getRelatedKeywordList": {
                String keyword = call.str("keyword").toLowerCase(Locale.ROOT);
                Set<String> names = new LinkedHashSet<>();
                if (!keyword.isEmpty()) {
                    for (Store.Book b : store.books.values()) {
                        if (b.name.toLowerCase(Locale.ROOT).contains(keyword)) names.add(b.name);
                        if (b.author.toLowerCase(Locale.ROOT).contains(keyword)) names.add(b.author);
                    }
                }
                return obj("SearchData", arr(names.stream().map(n -> obj("Name", n, "Icon", "")).collect(Collectors.toList())));
            }
            case "doSearch": {
                String keyword = call.str("keyword");
                List<Store.Book> found = matches(store, keyword);
                int size = Math.max(1, call.integer("pageSize", 20));
                int page = Math.max(1, call.integer("pageIndex", 1));
                List<JsonObject> books = found.stream().skip((long) (page - 1) * size).limit(size).map(b -> obj("author", b.author,
                        "AuthorIcon", "", "bookId", b.id, "BookStatusTip", "", "cover", "", "Genre", store.categories.get(b.categoryId),
                        "introduce", b.intro, "isFull", true, "name", b.name, "readNum", store.readNumText(b), "score", b.score,
                        "OtherInfo", new JsonArray(), "TrackPosition", "")).collect(Collectors.toList());
                return obj("module", obj("searchName", keyword, "pageCount", (found.size() + size - 1) / size, "recordCount", found.size(),
                        "searchBookList", obj("Icon", "", "Name", "", "BookList", arr(books)),
                        "topBookList", obj("Icon", "", "Name", "Recommended", "BookList", arr(store.booksOf(store.hotSearch).stream().map(b -> obj(
                                "bookId", b.id, "BookStatusTip", "", "cover", "", "isFull", true, "name", b.name, "TrackPosition", ""))
                                .collect(Collectors.toList())))));
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: search/" + action);
        }
    }

    /** Books whose title or author contains the keyword (ignoring case); none for a blank keyword. */
    static List<Store.Book> matches(Store store, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return new ArrayList<>();
        return store.books.values().stream().filter(b -> b.name.toLowerCase(Locale.ROOT).contains(k)
                || b.author.toLowerCase(Locale.ROOT).contains(k)).collect(Collectors.toList());
    }
}
