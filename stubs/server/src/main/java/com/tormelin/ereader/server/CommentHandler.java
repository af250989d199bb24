// The backend replacement (stubs/server): book comment endpoints, c3/v1/comment/... (a book's comments, the replies to
// one comment, writing a comment or a reply, and commitReport, which deletes the caller's own comment and reports
// someone else's). Comments and replies are kept per book in Store.comments, newest first.
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class CommentHandler implements BackendServer.Handler {
    static final int EMPTY_CONTENT = 10005;
    private static final int MAX_PER_BOOK = 500;
    private static final int MAX_LENGTH = 2000;

    static final class Comment {
        final String id, bookId, senderId, senderName, content, time;
        final int score;
        final List<Reply> replies = new ArrayList<>();
        int reports;

        Comment(String id, String bookId, Store.User sender, String content, int score) {
            this.id = id;
            this.bookId = bookId;
            this.senderId = String.valueOf(sender.userId);
            this.senderName = sender.nickname;
            this.content = content;
            this.score = score;
            this.time = now();
        }

        /** The Comment model's JSON (model/Comment.kt keys). */
        JsonObject toJson() {
            return obj("CommentId", id, "SenderId", senderId, "SenderName", senderName, "HeadUrl", "", "HeadFrameUrl", "",
                    "Title", "", "Content", content, "Score", score, "SendTime", time, "HasSupport", false, "SupportNum", 0,
                    "CommentNum", replies.size(), "IsTop", false, "IsAuthor", false, "HeroLvImgUrl", "", "SenderLvImg", "",
                    "ChapterId", 0, "ChapterName", "", "ReplyList", new JsonArray(), "IconUrl", new JsonArray());
        }
    }

    static final class Reply {
        final String id, senderId, senderName, content, toName, time;

        Reply(String id, Store.User sender, String content, String toName) {
            this.id = id;
            this.senderId = String.valueOf(sender.userId);
            this.senderName = sender.nickname;
            this.content = content;
            this.toName = toName;
            this.time = now();
        }

        /** The ReplyComment model's JSON. */
        JsonObject toJson() {
            return obj("ReplyId", id, "SenderId", senderId, "SenderName", senderName, "HeadUrl", "", "HeadFrameUrl", "",
                    "Content", content, "ReplyTime", time, "ToName", toName, "IsAuthor", false, "IconUrl", new JsonArray());
        }
    }

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store store = call.store;
        switch (action) {
            case "bookCommentList": {
                Store.Book b = call.book(call.str("bookId"));
                List<Comment> all = of(store, b.id);
                int size = Math.max(1, call.integer("pageSize", 20));
                int page = Math.max(1, call.integer("pageIndex", 1));
                List<JsonObject> items = all.stream().skip((long) (page - 1) * size).limit(size).map(Comment::toJson)
                        .collect(Collectors.toList());
                JsonObject book = obj("author", b.author, "bookId", b.id, "commentCount", all.size(), "cover", "", "name", b.name,
                        "readNum", b.readNum, "score", b.score, "star", b.score);
                return obj("book", book, "commentList", arr(items), "commentListByHot", new JsonArray(),
                        "pageCount", (all.size() + size - 1) / size);
            }
            case "getCommentReplyList": {
                Comment c = comment(store, call.str("commentId"));
                int size = Math.max(1, call.integer("pageSize", 20));
                int page = Math.max(1, call.integer("pageIndex", 1));
                List<JsonObject> items = c.replies.stream().skip((long) (page - 1) * size).limit(size).map(Reply::toJson)
                        .collect(Collectors.toList());
                return obj("comment", c.toJson(), "pageCount", (c.replies.size() + size - 1) / size, "replyList", arr(items));
            }
            case "commitBookComment": {
                Store.User user = call.requireUser();
                Store.Book b = call.book(call.str("bookId"));
                String content = content(call);
                int score = Math.max(0, Math.min(5, call.integer("score", 0)));
                List<Comment> list = store.comments.computeIfAbsent(b.id, k -> new ArrayList<>());
                list.add(0, new Comment(String.valueOf(store.nextCommentId++), b.id, user, content, score));
                if (list.size() > MAX_PER_BOOK) list.remove(list.size() - 1);
                return new JsonObject();
            }
            case "commitCommentReply": {
                Store.User user = call.requireUser();
                Comment c = comment(store, call.str("commentId"));
                String content = content(call);
                if (c.replies.size() >= MAX_PER_BOOK) c.replies.remove(c.replies.size() - 1);
                c.replies.add(0, new Reply(String.valueOf(store.nextCommentId++), user, content, call.str("ToName")));
                return result("Reply sent");
            }
            case "commitReport": {
                // The sender's own comment is deleted; anyone else's is counted as reported.
                Store.User user = call.requireUser();
                Comment c = comment(store, call.str("commentId"));
                if (c.senderId.equals(String.valueOf(user.userId))) {
                    of(store, c.bookId).remove(c);
                    return result("Comment deleted");
                }
                c.reports++;
                return result("Comment reported");
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: comment/" + action);
        }
    }

    /** The book detail's comment part: the count and the newest comments. */
    static int count(Store store, String bookId) {
        return of(store, bookId).size();
    }

    static JsonArray newest(Store store, String bookId, int limit) {
        return arr(of(store, bookId).stream().limit(limit).map(Comment::toJson).collect(Collectors.toList()));
    }

    private static List<Comment> of(Store store, String bookId) {
        return store.comments.getOrDefault(bookId, new ArrayList<>());
    }

    private static Comment comment(Store store, String id) throws BackendServer.ApiError {
        for (List<Comment> list : store.comments.values()) {
            for (Comment c : list) if (c.id.equals(id)) return c;
        }
        throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such comment: " + id);
    }

    private static String content(BackendServer.Call call) throws BackendServer.ApiError {
        String content = call.str("content");
        if (content.isEmpty()) throw new BackendServer.ApiError(EMPTY_CONTENT, "The comment is empty");
        return content.length() > MAX_LENGTH ? content.substring(0, MAX_LENGTH) : content;
    }

    /** CommitSubCommentResultPage with its message. */
    private static JsonObject result(String message) {
        return obj("ActionNewCount", 0, "ActionNewCountString", "", "ActionNewStatus", 0, "EnumActionNewStatus", 0,
                "FormList", new JsonArray(), "Message", message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
