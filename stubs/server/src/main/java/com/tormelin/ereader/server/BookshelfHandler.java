// The backend replacement (stubs/server): bookshelf endpoints, c3/v1/bookshelf/... (the user's shelf, add, delete,
// top recommendation, you-may-like, the watch-ad task of TaskHandler), on the session user's shelf.
package com.tormelin.ereader.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class BookshelfHandler implements BackendServer.Handler {
    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store store = call.store;
        switch (action) {
            case "index": {
                Store.User user = call.requireUser();
                List<JsonObject> books = new ArrayList<>();
                int index = 0;
                for (Map.Entry<String, String> e : user.shelf.entrySet()) {
                    Store.Book b = store.books.get(e.getKey());
                    Store.Chapter last = b.chapters.get(b.chapters.size() - 1);
                    books.add(obj("BookId", b.id, "ChapterId", e.getValue(), "Cover", "", "Name", b.name, "NewChapterNum", 0,
                            "IsRecom", false, "Type", 0, "Index", index++, "BookFullText", "", "UpdateChapterName", last.name,
                            "ReadNumText", store.readNumText(b), "TotalChapterNum", b.chapters.size(), "AuthorName", b.author, "TrackPosition", ""));
                }
                return obj("BookSelves", arr(books), "ShelfAdInfo", store.ads.get("shelf"), "LangListIsShow", 0);
            }
            case "addBook": {
                Store.User user = call.requireUser();
                Store.Book b = call.book(call.str("bookId"));
                String chapterId = b.chapter(call.str("chapterId")) != null ? call.str("chapterId") : b.chapters.get(0).id;
                user.putOnShelf(b.id, chapterId);
                return new JsonObject();
            }
            case "deleteBook": {
                Store.User user = call.requireUser();
                for (String id : call.str("bookIds").split(",")) user.shelf.remove(id.trim());
                return new JsonObject();
            }
            case "getBookShelfTopImg": {
                // The books the user has not shelved yet, the most-read first (or the most-read one when all are shelved).
                List<Store.Book> books = notOnShelf(call);
                books.sort((x, y) -> y.readNum - x.readNum);
                if (books.isEmpty()) books.add(store.booksOf(store.ranks.get(0).getAsJsonObject().getAsJsonArray("books")).get(0));
                List<JsonObject> tops = new ArrayList<>();
                for (Store.Book b : books) {
                    Store.Chapter first = b.chapters.get(0);
                    tops.add(obj("BookId", b.id, "BookName", b.name, "CoverImg", "", "Author", b.author,
                            "CName", store.categories.get(b.categoryId), "Score", b.score, "ReadNumStr", store.readNumText(b), "Intro", b.intro,
                            "ReadOnlineHref", "ndaction:readonline(bookid=" + b.id + ")", "FirstChapterUrl", call.downloadUrl(b, first), "FirstChapterId", first.id,
                            "FirstChapterName", first.name, "HasCollect", call.user != null && call.user.shelf.containsKey(b.id), "TrackPosition", ""));
                }
                return obj("BookShelfTopImg", obj("ImgUrl", "", "Mode", 0), "BookList", arr(tops));
            }
            case "getYouMayLikeBookList": {
                List<JsonObject> books = notOnShelf(call).stream().map(b -> obj("BookId", b.id, "BookName", b.name, "CoverImg", "",
                        "Intro", b.intro, "Link", "ndaction:tobookdetail(bookid=" + b.id + ")", "TagList", List.of(store.categories.get(b.categoryId)),
                        "ReadNumStr", store.readNumText(b), "TrackPosition", "")).collect(Collectors.toList());
                return obj("BookList", arr(books));
            }
            case "getActivityInfo":
                return TaskHandler.bookshelfTask(call);
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: bookshelf/" + action);
        }
    }

    private static List<Store.Book> notOnShelf(BackendServer.Call call) {
        return call.store.books.values().stream().filter(b -> call.user == null || !call.user.shelf.containsKey(b.id))
                .collect(Collectors.toCollection(ArrayList::new));
    }
}
