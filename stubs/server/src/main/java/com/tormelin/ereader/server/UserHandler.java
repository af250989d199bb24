// The backend replacement (stubs/server): user endpoints, c3/v1/user/... (auto-login, login with password, user info,
// password change, email binding, profile changes with the avatar upload).
package com.tormelin.ereader.server;

import com.google.gson.JsonElement;

final class UserHandler implements BackendServer.Handler {
    static final int WRONG_PASSWORD = 10001;
    static final int INVALID_EMAIL = 10002;
    private final AccountHandler records = new AccountHandler();

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        switch (action) {
            case "loginOrRegister": {
                // Auto-login: the session's user again, or a new guest with a new session.
                if (call.user == null) {
                    call.user = call.store.newGuest();
                    call.sid = call.store.newSession(call.user);
                }
                return call.user.toJson();
            }
            case "loginWithPassword": {
                Store.User user = call.store.login(call.str("Account"), call.str("pwd"));
                if (user == null) throw new BackendServer.ApiError(WRONG_PASSWORD, "Wrong account or password");
                call.user = user;
                call.sid = call.store.newSession(user);
                return user.toJson();
            }
            case "getRealNameRegistrationInfo":
                return call.requireUser().toJson();
            case "modifyInfo": {
                Store.User user = call.requireUser();
                if (!call.str("nkname").isEmpty()) user.nickname = call.str("nkname");
                if (call.body.has("Introduction")) user.introduction = call.str("Introduction");
                if (!call.str("sexy").isEmpty()) user.sex = call.integer("sexy", user.sex);
                if (!call.str("img").isEmpty()) {
                    call.store.avatars.put(user.userId, java.util.Base64.getMimeDecoder().decode(call.str("img")));
                    user.headImg = call.baseUrl + "avatar/" + user.userId + ".jpg?v=" + System.nanoTime();
                }
                return user.toJson();
            }
            case "resetPassword": {
                Store.User user = call.requireUser();
                // A guest has no password yet: the screen asks it for none.
                if (!user.guest && call.store.login(user.account, call.str("oldpwd")) != user) throw new BackendServer.ApiError(WRONG_PASSWORD, "Wrong password");
                String pwd = call.store.plainPassword(call.str("Pwd"));
                if (pwd == null || pwd.isEmpty()) throw new BackendServer.ApiError(WRONG_PASSWORD, "Invalid new password");
                user.password = pwd;
                if (user.guest) call.store.keepGuest(user);
                return null;
            }
            case "bindEmail": {
                Store.User user = call.requireUser();
                if (!call.str("EMail").matches("[^@\\s]+@[^@\\s]+")) throw new BackendServer.ApiError(INVALID_EMAIL, "Invalid email address");
                user.email = call.str("EMail");
                return null;
            }
            default:
                // The purchase records and the rest of the account area.
                return records.handle(action, call);
        }
    }
}
