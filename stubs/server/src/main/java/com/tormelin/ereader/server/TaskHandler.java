// The backend replacement (stubs/server): watch-ad tasks. The bookshelf's task (bookshelf/getActivityInfo) asks the user
// to watch ADS_NEEDED rewarded ads; each ad watched to the end is reported (welfareCenter/advertiseReport, the
// ad's ndaction parameters) and advances it; once done, its bonus (jiFenModule/receiveJiFenReward) adds gift coins, once.
package com.tormelin.ereader.server;

import com.google.gson.JsonElement;

import static com.tormelin.ereader.server.BackendServer.obj;

final class TaskHandler implements BackendServer.Handler {
    static final int BOOKSHELF_TASK = 1, ADS_NEEDED = 2, BONUS = 20;
    static final String REWARD_AD_UNIT = "ca-app-pub-stand-in/bookshelf-task";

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
