// The backend replacement's state (stubs/server): books, chapters, bookstore layout and users, seeded from
// data/store.json and data/chapters/*.txt on the classpath and then kept in memory for the run (bounded).
package com.tormelin.ereader.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static com.tormelin.ereader.server.BackendServer.obj;

final class Store {
    private static final int MAX_GUESTS = 1000;
    private static final int MAX_SESSIONS = 2000;

    static final class Chapter {
        final String id;
        final String name;
        final int coin;
        final String text;

        Chapter(String id, String name, int coin, String text) {
            this.id = id;
            this.name = name;
            this.coin = coin;
            this.text = text;
        }

        boolean isFree() {
            return coin == 0;
        }

        /** A plain zip holding one entry, {chapterId}.txt, as the app's downloader and extractor read it. */
        byte[] zip() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry(id + ".txt"));
                    zip.write(text.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class Book {
        String id, name, author, intro, score, words;
        int categoryId, readNum;
        /** Sold only whole (a full-book title): the chapter list marks it so. */
        boolean fullBook;
        final List<Chapter> chapters = new ArrayList<>();
        /** The reader's ads for this book (chapterList keys FooterAdList, ReadPageInsertAdInfo); empty when none. */
        JsonObject readerAds = new JsonObject();

        Chapter chapter(String chapterId) {
            for (Chapter c : chapters) if (c.id.equals(chapterId)) return c;
            return null;
        }

        int fullPrice() {
            return chapters.stream().mapToInt(c -> c.coin).sum();
        }
    }

    final class User {
        long userId;
        String account, password, nickname, introduction = "", email = "";
        /** Where the uploaded avatar is served (see avatars); blank when none. */
        String headImg = "";
        int sex = 1, money, giftMoney;
        /** UserShopType: 1 a coin-shop user, who recharges through the coin shop; else through the recharge list. */
        int shopType = 1;
        boolean guest;
        /** The bound phone number; blank when none. */
        String phone = "";
        /** Bookshelf: book id to the chapter the user added it at, newest first. */
        final LinkedHashMap<String, String> shelf = new LinkedHashMap<>();
        /** Bought chapter ids; each one's purchase time (UTC, "yyyy-MM-dd HH:mm:ss") is kept in boughtAt. */
        final Map<String, String> boughtAt = new HashMap<>();
        final Set<String> bought = new HashSet<>() {
            @Override
            public boolean add(String chapterId) {
                boughtAt.putIfAbsent(chapterId, LocalDateTime.now(ZoneOffset.UTC).withNano(0).toString().replace('T', ' '));
                return super.add(chapterId);
            }
        };
        /** The books with auto-buy on, in the order it was turned on. */
        final Set<String> autoBuy = new LinkedHashSet<>();
        /** Reading reports (databack): seconds read per book, and the last chapter read of each book. */
        final Map<String, Long> readSeconds = new HashMap<>();
        final Map<String, String> lastChapter = new HashMap<>();
        /** Watch-ad tasks (TaskHandler): task id to the ads watched for it, and the tasks whose bonus was taken. */
        final Map<Integer, Integer> adsWatched = new HashMap<>();
        final Set<Integer> bonusTaken = new HashSet<>();
        /** The last days of the VIP and SVIP memberships bought (null: none), and the books whose VIP task reward was collected. */
        LocalDate vipEnd, svipEnd;
        final Set<String> vipTaskCollected = new HashSet<>();

        int balance() {
            return money + giftMoney;
        }

        /** Takes the price from the gift coins first, then from the bought coins. */
        void pay(int price) {
            int fromGift = Math.min(giftMoney, price);
            giftMoney -= fromGift;
            money -= price - fromGift;
        }

        void putOnShelf(String bookId, String chapterId) {
            shelf.remove(bookId);
            LinkedHashMap<String, String> rest = new LinkedHashMap<>(shelf);
            shelf.clear();
            shelf.put(bookId, chapterId);
            shelf.putAll(rest);
        }

        /** The User model's JSON (core/business/user/User.kt keys); the language entry shows when there is a language to choose. */
        JsonObject toJson() {
            return obj("Account", account, "UserId", userId, "NickName", nickname, "Sex", sex, "Money", money,
                    "GiftMoney", giftMoney, "SignIn", false, "UserHeadImg", headImg, "IsAutoAccount", guest, "HasRealName", !phone.isEmpty(),
                    "Introduction", introduction, "UserShopType", shopType, "LangListIsShow", languages.size() > 1 ? 1 : 0, "Phone", phone, "EMail", email, "EmailBoundStatus", !email.isEmpty(),
                    "Vip", isVip() ? obj("LeftTitle", isSvip() ? "SVIP" : "VIP", "RightTitle", "", "DateTimeStr", "Until " + (isSvip() ? svipEnd : vipEnd), "Url", vip.get("Url").getAsString()) : vip);
        }

        boolean isSvip() {
            return svipEnd != null && !svipEnd.isBefore(LocalDate.now());
        }

        boolean isVip() {
            return isSvip() || vipEnd != null && !vipEnd.isBefore(LocalDate.now());
        }
    }

    final JsonObject config;
    final JsonArray languages;
    /** The me tab's VIP card (Vip: LeftTitle, RightTitle, Url) of a user who is not a member. */
    final JsonObject vip;
    /** Typefaces offered to the reader: FontId, FontName and File, the font file on this machine served as it. */
    final JsonArray fonts;
    /** Per language id: the strings file (name to text) the app downloads when it switches to that language. */
    final JsonObject langStrings;
    /** The pop-up announcements (getMainPopup); Type 1 is the home screen's (the seed has one, a book's detail). */
    final JsonArray popups;
    /** The book that the weekly sign-in page shows (its id). */
    final String signInBook;
    /** The links under a locked chapter's pay hint (FootLinks: Title and an nd action, LinkUrl). */
    final JsonArray footLinks;
    /** The offer after a cancelled payment (getChargeReturn): its ticket (TicketId) adds the right ticket's ExtNum in coins to a paid coin order. */
    final JsonObject chargeReturn;
    /** The ad settings: "splash" the start's ads (advertise/getSplashAd), "shelf" the shelf's ad config (ShelfAdInfo). */
    final JsonObject ads;
    final Map<Integer, String> categories = new LinkedHashMap<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final JsonArray ranks, indexSections, hotSearch, defaultShelf;
    private final String desKey;
    private final Map<String, User> accounts = new HashMap<>();
    private final LinkedHashMap<Long, User> guests = new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, User> eldest) {
            return size() > MAX_GUESTS;
        }
    };
    private final LinkedHashMap<String, User> sessions = new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, User> eldest) {
            return size() > MAX_SESSIONS;
        }
    };
    /** Book comments (CommentHandler): book id to its comments, newest first. */
    final Map<String, List<CommentHandler.Comment>> comments = new HashMap<>();
    long nextCommentId = 1;
    /** Bookstore "change batch" (BookstoreHandler getRefreshData): section type to where its last batch ended. */
    final Map<Integer, Integer> batchEnd = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextGuestId = 900000;

    private Store(JsonObject seed) {
        config = seed.getAsJsonObject("config");
        languages = seed.getAsJsonArray("languages");
        vip = seed.getAsJsonObject("vip");
        fonts = seed.getAsJsonArray("fonts");
        langStrings = seed.getAsJsonObject("langStrings");
        popups = seed.getAsJsonArray("popups");
        chargeReturn = seed.getAsJsonObject("chargeReturn");
        signInBook = seed.get("signInBook").getAsString();
        footLinks = seed.getAsJsonArray("footLinks");
        ads = seed.getAsJsonObject("ads");
        ranks = seed.getAsJsonArray("ranks");
        indexSections = seed.getAsJsonArray("indexSections");
        hotSearch = seed.getAsJsonArray("hotSearch");
        defaultShelf = seed.getAsJsonArray("defaultShelf");
        desKey = seed.has("desKey") ? seed.get("desKey").getAsString() : "<des-key>";
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("books")) {
            JsonObject o = e.getAsJsonObject();
            Book b = new Book();
            b.id = o.get("id").getAsString();
            b.name = o.get("name").getAsString();
            b.author = o.get("author").getAsString();
            b.intro = o.get("intro").getAsString();
            b.score = o.get("score").getAsString();
            b.words = o.get("words").getAsString();
            b.categoryId = o.get("categoryId").getAsInt();
            b.readNum = o.get("readNum").getAsInt();
            if (o.has("readerAds")) b.readerAds = o.getAsJsonObject("readerAds");
            b.fullBook = o.has("fullBook") && o.get("fullBook").getAsBoolean();
            for (JsonElement c : o.getAsJsonArray("chapters")) {
                JsonObject co = c.getAsJsonObject();
                String id = co.get("id").getAsString();
                b.chapters.add(new Chapter(id, co.get("name").getAsString(), co.get("coin").getAsInt(), resource("data/chapters/" + id + ".txt")));
            }
            books.put(b.id, b);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userId = o.get("UserId").getAsLong();
            u.account = o.get("Account").getAsString();
            u.password = o.get("Password").getAsString();
            u.nickname = o.get("NickName").getAsString();
            u.money = o.get("Money").getAsInt();
            u.giftMoney = o.get("GiftMoney").getAsInt();
            if (o.has("UserShopType")) u.shopType = o.get("UserShopType").getAsInt();
            seedShelf(u);
            accounts.put(u.account, u);
        }
    }

    static Store load() {
        return new Store(JsonParser.parseString(resource("data/store.json")).getAsJsonObject());
    }

    private static String resource(String path) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing data file " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void seedShelf(User u) {
        for (JsonElement id : defaultShelf) u.shelf.put(id.getAsString(), books.get(id.getAsString()).chapters.get(0).id);
    }

    User userBySession(String sid) {
        return sid == null || sid.isEmpty() ? null : sessions.get(sid);
    }

    String newSession(User user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String sid = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        sessions.put(sid, user);
        return sid;
    }

    /** A device auto-login with no known session: a new guest with no coins and the default shelf. */
    User newGuest() {
        User u = new User();
        u.userId = nextGuestId++;
        u.account = "guest" + u.userId;
        u.password = "";
        u.nickname = "Guest " + u.userId;
        u.guest = true;
        seedShelf(u);
        guests.put(u.userId, u);
        return u;
    }

    /** A new account for a phone number's first login: the phone is its account name and its bound phone. */
    User newPhoneAccount(String phone) {
        User u = newGuest();
        guests.remove(u.userId);
        u.guest = false;
        u.account = u.phone = phone;
        accounts.put(phone, u);
        return u;
    }

    /** A guest that set a password: an account from now on, signed in with its account name. */
    void keepGuest(User u) {
        guests.remove(u.userId);
        u.guest = false;
        accounts.put(u.account, u);
    }

    /** Ends a session: it names no user any more. */
    void endSession(String sid) {
        sessions.remove(sid);
    }

    /** The uploaded avatars by user id (the image bytes as the app sent them). */
    final Map<Long, byte[]> avatars = new HashMap<>();

    /** The text messages "sent": the last verification code for each phone number. */
    final Map<String, String> smsOutbox = new HashMap<>();

    /** The user (account or guest) whose bound phone this is, or null. */
    User byPhone(String phone) {
        for (User u : accounts.values()) if (u.phone.equals(phone)) return u;
        for (User u : guests.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The account's user if the password matches (sent plain or DES-encrypted as the app's DESAlgorithm does), else null. */
    User login(String account, String pwd) {
        User u = accounts.get(account);
        if (u == null || pwd.isEmpty()) return null;
        return pwd.equals(u.password) || u.password.equals(desDecrypt(pwd)) ? u : null;
    }

    /** A password as the app sends it (plain or DES-encrypted) in plain text; null when it can't be read. */
    String plainPassword(String pwd) {
        String plain = desDecrypt(pwd);
        return plain != null ? plain : pwd;
    }

    /** DES/ECB/PKCS5 with the first 8 bytes of the key, the cipher text as Base64 or hex; null when it is neither. */
    private String desDecrypt(String text) {
        try {
            byte[] data = text.matches("([0-9a-fA-F]{2})+") ? hex(text) : Base64.getDecoder().decode(text);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    int shelfCount(String bookId) {
        int n = 0;
        for (User u : accounts.values()) if (u.shelf.containsKey(bookId)) n++;
        for (User u : guests.values()) if (u.shelf.containsKey(bookId)) n++;
        return n;
    }

    List<Book> booksOf(JsonArray ids) {
        List<Book> list = new ArrayList<>();
        for (JsonElement id : ids) if (books.containsKey(id.getAsString())) list.add(books.get(id.getAsString()));
        return list;
    }

    List<Book> booksInCategory(int categoryId) {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) if (b.categoryId == categoryId) list.add(b);
        return list;
    }

    String readNumText(Book b) {
        return b.readNum + " readers";
    }
}
