// The backend replacement (stubs/server): watch-ad tasks. The bookshelf's task (bookshelf/getActivityInfo) asks the user
// to watch ADS_NEEDED rewarded ads; each ad watched to the end is reported (welfareCenter/advertiseReport, the
// ad's ndaction parameters) and advances it; once done, its bonus (jiFenModule/receiveJiFenReward) adds gift coins, once.
// The VIP reading task (activities/getVipTask, collectVipTaskReward): each book read for VIP_TASK_SECONDS (the reading
// time reports, databack) gives VIP_TASK_BONUS gift coins, once per book.
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import static com.tormelin.ereader.server.BackendServer.obj;

final class TaskHandler implements BackendServer.Handler {
    static final int BOOKSHELF_TASK = 1, ADS_NEEDED = 2, BONUS = 20;
    static final String REWARD_AD_UNIT = "ca-app-pub-stand-in/bookshelf-task";
    static final int VIP_TASK = 2, VIP_TASK_SECONDS = 600, VIP_TASK_BONUS = 20;

    /** The VIP task page: its rule and every book, each collectable once read long enough, until collected. */
    static JsonElement vipTask(BackendServer.Call call) throws BackendServer.ApiError {
        Store.User user = call.requireUser();
        JsonArray books = new JsonArray();
        for (Store.Book b : call.store.books.values()) {
            boolean collected = user.vipTaskCollected.contains(b.id);
            books.add(obj("BookId", Integer.parseInt(b.id), "CoverImg", "", "BookName", b.name, "Author", b.author, "Introduce", b.intro,
                    "CanReceive", !collected && vipTaskDone(user, b) ? 1 : 0, "HadReceive", collected ? 1 : 0));
        }
        return obj("CfgId", VIP_TASK, "Rule", "Read a book for " + VIP_TASK_SECONDS / 60 + " minutes to collect " + VIP_TASK_BONUS + " gift coins for it, once a book.", "books", books);
    }

    /** Collects a book's VIP task reward: the book must have been read long enough, and is collected once. */
    static JsonElement collectVipTaskReward(BackendServer.Call call) throws BackendServer.ApiError {
        Store.User user = call.requireUser();
        Store.Book b = call.book(call.str("BookId"));
        if (call.integer("CfgId", 0) != VIP_TASK || !vipTaskDone(user, b)) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Task not done");
        if (!user.vipTaskCollected.add(b.id)) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Reward already collected");
        user.giftMoney += VIP_TASK_BONUS;
        return null;
    }

    private static boolean vipTaskDone(Store.User user, Store.Book b) {
        return user.readSeconds.getOrDefault(b.id, 0L) >= VIP_TASK_SECONDS;
    }

    /** The bookshelf page's task for the session user (hidden for no user): progress, and whether the bonus waits. */
    static JsonElement bookshelfTask(BackendServer.Call call) {
        if (call.user == null) return obj("ShowVideo", false);
        int watched = call.user.adsWatched.getOrDefault(BOOKSHELF_TASK, 0);
        boolean bonusWaits = watched == ADS_NEEDED && !call.user.bonusTaken.contains(BOOKSHELF_TASK);
        return obj("ShowVideo", true, "VideoTaskInfo", obj("TaskId", BOOKSHELF_TASK,
                "Link", "ndaction:watchrewardad(obtaintype=4&adunitid=" + REWARD_AD_UNIT + "&taskid=" + BOOKSHELF_TASK + ")",
                "HasGetReward", bonusWaits, "CanReceivePoints", "+" + BONUS, "NotReceivePoints", watched == ADS_NEEDED ? "Done" : "+" + BONUS,
                "Progress", watched, "ProgressAll", ADS_NEEDED, "BookshelfWatchAd", "Watch an ad", "WatchReceiveButton", "Claim",
                "TaskTitle", "Watch ads, earn coins", "TaskSubTitle", "Watched <b>" + watched + "</b>/" + ADS_NEEDED + " ads"));
    }

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store.User user = call.requireUser();
        switch (action) {
            case "advertiseReport": {
                if (call.integer("taskid", 0) != BOOKSHELF_TASK || !REWARD_AD_UNIT.equals(call.str("adunitid"))) {
                    throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown ad or task");
                }
                int watched = user.adsWatched.getOrDefault(BOOKSHELF_TASK, 0);
                if (watched == ADS_NEEDED) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Task already done");
                user.adsWatched.put(BOOKSHELF_TASK, watched + 1);
                return obj("Progress", watched + 1);
            }
            case "receiveJiFenReward": {
                int taskId = call.integer("taskId", 0);
                if (taskId != BOOKSHELF_TASK || user.adsWatched.getOrDefault(taskId, 0) < ADS_NEEDED) {
                    throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Task not done");
                }
                if (!user.bonusTaken.add(taskId)) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Bonus already taken");
                user.giftMoney += BONUS;
                return obj("JiFen", BONUS, "GainType", 1);
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: " + action);
        }
    }
}
