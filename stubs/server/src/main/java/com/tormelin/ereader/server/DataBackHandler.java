// The backend replacement (stubs/server): reading reports, c3/v1/databack/... (reading time, last chapter read, chapters
// read, book opened), kept on the session user.
package com.tormelin.ereader.server;

import com.google.gson.JsonElement;

final class DataBackHandler implements BackendServer.Handler {
    /** Reports over 12 hours are dropped, as the app itself never sends them. */
    private static final long MAX_SECONDS = 12 * 60 * 60;

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store.Book b = call.book(call.str("BookId"));
        Store.User user = call.requireUser();
        switch (action) {
            case "reportReadingTime": {
                long seconds = call.integer("Time", 0);
                if (seconds > 0 && seconds <= MAX_SECONDS) user.readSeconds.merge(b.id, seconds, Long::sum);
                return null;
            }
            case "reportReadingRecord":
                if (b.chapter(call.str("ChapterId")) == null) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such chapter");
                user.lastChapter.put(b.id, call.str("ChapterId"));
                return null;
            case "reportReadingChapterList": {
                // ChapterIds and times: comma lists, seconds per chapter.
                String[] ids = call.str("ChapterIds").split(","), times = call.str("times").split(",");
                for (int i = 0; i < ids.length && i < times.length; i++) {
                    if (b.chapter(ids[i].trim()) == null) continue;
                    try {
                        long seconds = Long.parseLong(times[i].trim());
                        if (seconds > 0 && seconds <= MAX_SECONDS) user.readSeconds.merge(b.id, seconds, Long::sum);
                    } catch (NumberFormatException ignored) {
                    }
                }
                return null;
            }
            case "reportReadingBook":
                user.readSeconds.putIfAbsent(b.id, 0L);
                return null;
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: databack/" + action);
        }
    }
}
