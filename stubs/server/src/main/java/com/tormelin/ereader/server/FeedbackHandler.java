// The backend replacement (stubs/server): customer-service endpoints, c3/v1/feedback/... (send, pull, welcome line,
// quick-help chips, votes on auto-replies, closing and rating a session), on a per-user conversation kept in memory.
// The default agent answers each message at once: a chip's text gets its answer, the agent keyword opens a session.
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static com.tormelin.ereader.server.BackendServer.arr;
import static com.tormelin.ereader.server.BackendServer.obj;

final class FeedbackHandler implements BackendServer.Handler {
    static final int MSG_TEXT = 100, MSG_IMAGE = 101, MSG_SESSION_OPEN = 103, MSG_SESSION_CLOSED = 104;

    /** One message of a conversation, from the user (mine) or from the agent. */
    static final class Message {
        long msgId, tsInMillis;
        boolean mine;
        int type;
        String content = "", picture = "";
        long replyId;
        int vote;
        JsonObject rating;
    }

    /** A user's conversation with the agent: every message, how many of the agent's were pulled, the session flag. */
    static final class Conversation {
        final List<Message> messages = new ArrayList<>();
        int pulled;
        boolean onService;
    }

    private final JsonObject seed = JsonParser.parseString(resource()).getAsJsonObject();
    private final Map<Long, Conversation> conversations = new HashMap<>();
    private long nextMsgId = 1, nextReplyId = 1;

    @Override
    public JsonElement handle(String action, BackendServer.Call call) throws BackendServer.ApiError {
        Store.User user = call.requireUser();
        Conversation conv = conversations.computeIfAbsent(user.userId, id -> new Conversation());
        switch (action) {
            case "sendMsg": {
                String text = call.str("Message"), image = call.str("Image");
                if (!call.str("ToUserId").equals(agentId())) throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such contact");
                if (text.isEmpty() && image.isEmpty()) throw new BackendServer.ApiError(400, "Empty message");
                if (!image.isEmpty() && !isImage(image)) throw new BackendServer.ApiError(400, "Not a picture");
                Message sent = add(conv, true, image.isEmpty() ? MSG_TEXT : MSG_IMAGE, text);
                if (!image.isEmpty()) sent.picture = "image/" + sent.msgId + ".jpg";
                reply(conv, text, !image.isEmpty());
                return obj("ts", ts(sent.tsInMillis), "tsInMillis", sent.tsInMillis);
            }
            case "pullMsg": {
                List<JsonObject> list = new ArrayList<>();
                int index = 0;
                for (Message m : conv.messages) {
                    if (m.mine) continue;
                    if (index++ >= conv.pulled) list.add(toJson(m, user));
                }
                conv.pulled = index;
                return obj("MsgList", arr(list));
            }
            case "welcomeMsg": {
                long now = System.currentTimeMillis();
                return obj("Word", seed.get("welcome").getAsString(), "IsOnCustomerService", conv.onService,
                        "CustomerServiceWord", conv.onService ? seed.get("agentJoined").getAsString() : "", "ts", ts(now), "tsInMillis", now);
            }
            case "hotProblem": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement p : seed.getAsJsonArray("problems")) {
                    items.add(obj("Name", p.getAsJsonObject().get("Name"), "IsRedNotice", p.getAsJsonObject().get("IsRedNotice")));
                }
                return obj("ProblemList", arr(items));
            }
            case "thumbsUp": {
                long replyId = call.integer("replyId", 0);
                Message m = conv.messages.stream().filter(x -> !x.mine && x.replyId > 0 && x.replyId == replyId).findFirst()
                        .orElseThrow(() -> new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such reply"));
                m.vote = call.integer("isUp", 0) == 1 ? 1 : -1;
                return new JsonObject();
            }
            case "closeChat": {
                if (!conv.onService) throw new BackendServer.ApiError(400, "No chat to close");
                conv.onService = false;
                Message m = add(conv, false, MSG_SESSION_CLOSED, seed.get("closed").getAsString());
                m.rating = new JsonObject();
                return new JsonObject();
            }
            case "evaluateChat": {
                String time = call.str("time");
                Message closed = conv.messages.stream().filter(x -> x.type == MSG_SESSION_CLOSED && ts(x.tsInMillis).equals(time))
                        .findFirst().orElseThrow(() -> new BackendServer.ApiError(BackendServer.NOT_FOUND, "No such chat"));
                if (closed.rating.size() > 0) throw new BackendServer.ApiError(400, "Already rated");
                closed.rating = obj("type", call.integer("type", 0), "tagStr", call.str("tagStr"), "remark", call.str("remark"));
                return new JsonObject();
            }
            default:
                throw new BackendServer.ApiError(BackendServer.NOT_FOUND, "Unknown endpoint: feedback/" + action);
        }
    }

    /** The agent's answer to what the user sent: the chip's answer, a session opening on the keyword, or the default line. */
    private void reply(Conversation conv, String text, boolean picture) {
        if (picture) {
            add(conv, false, MSG_TEXT, seed.get("pictureAnswer").getAsString());
            return;
        }
        for (JsonElement p : seed.getAsJsonArray("problems")) {
            if (p.getAsJsonObject().get("Name").getAsString().equalsIgnoreCase(text)) {
                add(conv, false, MSG_TEXT, p.getAsJsonObject().get("answer").getAsString()).replyId = nextReplyId++;
                return;
            }
        }
        if (!conv.onService && text.toLowerCase(Locale.ROOT).contains(seed.get("agentKeyword").getAsString())) {
            conv.onService = true;
            add(conv, false, MSG_SESSION_OPEN, seed.get("agentJoined").getAsString());
        } else if (!conv.onService) {
            add(conv, false, MSG_TEXT, seed.get("defaultAnswer").getAsString()).replyId = nextReplyId++;
        }
    }

    private Message add(Conversation conv, boolean mine, int type, String content) {
        Message m = new Message();
        m.msgId = nextMsgId++;
        // Strictly increasing times, so each message keeps its place and a closed session is found by its time.
        long last = conv.messages.isEmpty() ? 0 : conv.messages.get(conv.messages.size() - 1).tsInMillis;
        m.tsInMillis = Math.max(System.currentTimeMillis() / 1000 * 1000, last + 1000);
        m.mine = mine;
        m.type = type;
        m.content = content;
        conv.messages.add(m);
        return m;
    }

    private JsonObject toJson(Message m, Store.User user) {
        JsonObject msg = obj("title", "", "picture", m.picture, "bigPicture", m.picture, "content", m.content, "messageType", m.type,
                "replyId", m.replyId, "linkUrl", "", "replyLinkUrl", new JsonArray(),
                "evaluateTags", m.type == MSG_SESSION_CLOSED ? seed.getAsJsonArray("evaluateTags") : new JsonArray());
        JsonObject agent = seed.getAsJsonObject("agent");
        return obj("msgid", m.msgId, "uid", agent.get("uid"), "nick", agent.get("nick"), "head", "", "HeadFrameUrl", "",
                "touid", String.valueOf(user.userId), "msg", msg, "ts", ts(m.tsInMillis), "tsInMillis", m.tsInMillis,
                "act", "", "isvip", 0, "TrackPosition", "");
    }

    private String agentId() {
        return seed.getAsJsonObject("agent").get("uid").getAsString();
    }

    /** A JPEG or PNG sent as Base64, as the app encodes its pictures. */
    private static boolean isImage(String base64) {
        try {
            byte[] b = Base64.getDecoder().decode(base64);
            return b.length > 4 && ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 || (b[0] & 0xff) == 0x89 && b[1] == 'P');
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The server time string the app shows and sends back: UTC, yyyy-MM-dd HH:mm:ss. */
    static String ts(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String resource() {
        try (InputStream in = FeedbackHandler.class.getClassLoader().getResourceAsStream("data/feedback.json")) {
            if (in == null) throw new IllegalStateException("Missing data file data/feedback.json");
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
