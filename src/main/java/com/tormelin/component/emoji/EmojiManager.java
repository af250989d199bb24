/*
 * Holds the emoji catalogue and turns bracketed emoji names in text into image spans. One
 * process-wide instance, built lazily from the application context, loads three name arrays and
 * maps every name in them to the drawable at the same index in emojiResIds. parseEmoji scans text
 * for bracketed runs, looks each up in that map and covers the match with an EmojiSpan sized to
 * the given size, or to the drawable's own size when size is -1. Static helpers slice the drawable
 * list into pages for the board.
 */
package com.tormelin.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
    public static final int LANG_ZH = 1;
    public static final int LANG_TW = 1;
    public static final int LANG_EN = 1;

    /**
     * A board page is a 3 by 7 grid; see getOnePageSize for the cell kept for delete.
     */
    public static final int ROW = 3;
    public static final int COLUMN = 7;

    /**
     * Name the board reports when the delete cell, not an emoji, is tapped.
     */
    public static final String DEL_KEY = "/DEL";

    /**
     * volatile makes the instance published by the double-checked lock in getInstance visible
     * fully built to other threads.
     */
    public static volatile EmojiManager instance;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static EmojiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager(context);
                }
            }
        }
        return instance;
    }

    public EmojiManager(Context context) {
        // The application context is stored so the long-lived instance does not keep a passed
        // Activity alive.
        this.context = context.getApplicationContext();
        zhNames = this.context.getResources().getStringArray(R.array.emoji_name_zh);
        enNames = this.context.getResources().getStringArray(R.array.emoji_name_en);
        twNames = this.context.getResources().getStringArray(R.array.emoji_name_tw);
        // The name arrays must be loaded before this call, since buildEmojiNameMap reads them;
        // emojiResIds is static and already filled.
        emojiNameMap = buildEmojiNameMap();
        emojiPattern = Pattern.compile("(\\[.*?\\])");
    }

    public final HashMap<String, Integer> buildEmojiNameMap() {
        // Each name array must have exactly one entry per drawable, matched by index; otherwise
        // the constructor throws and getInstance passes the exception on.
        if (emojiResIds.size() != zhNames.length || emojiResIds.size() != enNames.length || emojiResIds.size() != twNames.length) {
            throw new IndexOutOfBoundsException("表情资源和名称的数量不匹配");
        }
        HashMap<String, Integer> emojiMap = new HashMap<>();

        // 一次性构建表情名称和资源的映射
        for (int index = 0; index < zhNames.length; ++index) {
            emojiMap.put(zhNames[index], emojiResIds.get(index));
        }
        // Later loops overwrite earlier ones: a name present in more than one array ends up mapped
        // by the last array that holds it.
        for (int index = 0; index < enNames.length; ++index) {
            emojiMap.put(enNames[index], emojiResIds.get(index));
        }
        for (int index = 0; index < twNames.length; ++index) {
            emojiMap.put(twNames[index], emojiResIds.get(index));
        }
        return emojiMap;
    }

    public Context context;

    public final HashMap<String, Integer> emojiNameMap;
    public final Pattern emojiPattern;

    public final String[] zhNames;
    public final String[] enNames;
    public final String[] twNames;

    /**
     * List order is the index shared by the three name arrays, the board's pages and getEmojiName.
     */
    public static final ArrayList<Integer> emojiResIds = new ArrayList<Integer>() {{
        add(R.drawable.expression_1_2x);
        add(R.drawable.expression_2_2x);
        add(R.drawable.expression_3_2x);
        add(R.drawable.expression_4_2x);
        add(R.drawable.expression_5_2x);
        add(R.drawable.expression_6_2x);
        add(R.drawable.expression_7_2x);
        add(R.drawable.expression_8_2x);
        add(R.drawable.expression_9_2x);
        add(R.drawable.expression_10_2x);
        add(R.drawable.expression_11_2x);
        add(R.drawable.expression_12_2x);
        add(R.drawable.expression_13_2x);
        add(R.drawable.expression_14_2x);
        add(R.drawable.expression_15_2x);
        add(R.drawable.expression_16_2x);
        add(R.drawable.expression_17_2x);
        add(R.drawable.expression_18_2x);
        add(R.drawable.expression_19_2x);
        add(R.drawable.expression_20_2x);
        add(R.drawable.expression_21_2x);
        add(R.drawable.expression_22_2x);
        add(R.drawable.expression_23_2x);
        add(R.drawable.expression_24_2x);
        add(R.drawable.expression_25_2x);
        add(R.drawable.expression_26_2x);
        add(R.drawable.expression_27_2x);
        add(R.drawable.expression_28_2x);
        add(R.drawable.expression_29_2x);
        add(R.drawable.expression_30_2x);
        add(R.drawable.expression_31_2x);
        add(R.drawable.expression_32_2x);
        add(R.drawable.expression_33_2x);
        add(R.drawable.expression_34_2x);
        add(R.drawable.expression_35_2x);
        add(R.drawable.expression_36_2x);
        add(R.drawable.expression_37_2x);
        add(R.drawable.expression_38_2x);
        add(R.drawable.expression_39_2x);
        add(R.drawable.expression_40_2x);
        add(R.drawable.expression_41_2x);
        add(R.drawable.expression_42_2x);
        add(R.drawable.expression_43_2x);
        add(R.drawable.expression_44_2x);
        add(R.drawable.expression_45_2x);
        add(R.drawable.expression_46_2x);
        add(R.drawable.expression_47_2x);
        add(R.drawable.expression_48_2x);
        add(R.drawable.expression_49_2x);
        add(R.drawable.expression_50_2x);
        add(R.drawable.expression_51_2x);
        add(R.drawable.expression_52_2x);
        add(R.drawable.expression_53_2x);
        add(R.drawable.expression_54_2x);
        add(R.drawable.expression_55_2x);
        add(R.drawable.expression_56_2x);
        add(R.drawable.expression_57_2x);
        add(R.drawable.expression_58_2x);
        add(R.drawable.expression_59_2x);
        add(R.drawable.expression_60_2x);
        add(R.drawable.expression_61_2x);
        add(R.drawable.expression_62_2x);
        add(R.drawable.expression_63_2x);
        add(R.drawable.expression_64_2x);
        add(R.drawable.expression_65_2x);
        add(R.drawable.expression_66_2x);
        add(R.drawable.expression_67_2x);
        add(R.drawable.expression_68_2x);
        add(R.drawable.expression_69_2x);
        add(R.drawable.expression_70_2x);
        add(R.drawable.expression_71_2x);
        add(R.drawable.expression_72_2x);
        add(R.drawable.expression_73_2x);
        add(R.drawable.expression_74_2x);
        add(R.drawable.expression_75_2x);
        add(R.drawable.expression_76_2x);
        add(R.drawable.expression_77_2x);
        add(R.drawable.expression_78_2x);
        add(R.drawable.expression_79_2x);
        add(R.drawable.expression_80_2x);
    }};

    /**
     * position is a global index from 0 to getEmojiCount() - 1; a larger value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getEmojiName(int position, int language) {
        if (language == LANG_ZH) {
            return zhNames[position];
        } else if (language == LANG_TW) {
            return twNames[position];
        } else {
            return enNames[position];
        }
    }

    /**
     * It drops the emoji spans from the edit point to the end, including any span touching the
     * edit point, then re-parses from the start of the earliest dropped span. Other spans are kept.
     */
    public void handleEditTextOnTextChanged(final EditText editText, final CharSequence s, final int end) {
        Editable txt = editText.getText();
        // parseStart can only move earlier than end: a span from 3 to 9 touched by an edit at 6
        // restarts parsing at 3, so a name the edit broke is matched again from its bracket.
        int parseStart = end;
        EmojiSpan[] spans = txt.getSpans(end, s.length(), EmojiSpan.class);
        if (spans != null && spans.length > 0) {
            for (int i = 0; i < spans.length; i++) {
                parseStart = Math.min(parseStart, txt.getSpanStart(spans[i]));
                txt.removeSpan(spans[i]);
            }
        }
        // The text size in pixels becomes each emoji's width and height, so emojis scale with the
        // font.
        parseEmoji(txt, s, parseStart, (int) editText.getTextSize());
    }

    /**
     * Returns a new SpannableString over content; a size of -1 keeps each drawable's own size.
     */
    public Spannable parseEmoji(CharSequence content, int size) {
        Spannable spannable = new SpannableString(content);
        parseEmoji(spannable, content, 0, size);
        return spannable;
    }

    public void parseEmoji(Spannable spannable, CharSequence content, int size) {
        parseEmoji(spannable, content, 0, size);
    }

    /**
     * Matches are found in the text from mStart onward, so their offsets are shifted back by
     * mStart: with mStart 5, a match at 2 to 8 becomes a span over 7 to 13.
     */
    public void parseEmoji(Spannable spannable, CharSequence content, int mStart, int size) {
        try {
            if (spannable == null) {
                spannable = new SpannableString(content);
            }
            if (mStart == -1) {
                mStart = 0;
            }

            // The lazy .*? stops at the first closing bracket, so [a][b] yields two matches rather
            // than one spanning both.
            Matcher matcher = emojiPattern.matcher(content.subSequence(mStart, content.length()));
            if (matcher == null) {
                return;
            }

            while (matcher.find()) {
                String word = matcher.group();
                Integer imgRes = emojiNameMap.get(word);

                // Bracketed text that names no known emoji stays plain text.
                if (imgRes == null || imgRes == -1) {
                    continue;
                }
                int start = matcher.start() + mStart;
                int end = matcher.end() + mStart;
                Drawable drawable = ContextCompat.getDrawable(context, imgRes);
                if (drawable == null) {
                    continue;
                }
                int innerSize = 0;
                int innerWidth = 0;
                if (size == -1) {
                    innerSize = drawable.getIntrinsicHeight();
                    innerWidth = drawable.getIntrinsicWidth();
                } else {
                    innerSize = size;
                    innerWidth = size;
                }
                // The bounds set here are what EmojiSpan uses for its width and vertical centring.
                drawable.setBounds(0, 0, innerWidth, innerSize);
                EmojiSpan imageSpan = new EmojiSpan(drawable);

                // EXCLUSIVE_EXCLUSIVE keeps text typed right at either edge outside the span.
                spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex) {
            // Any failure stops the scan; spans already set on spannable stay in place.
            ex.printStackTrace();
        }
    }

    public static int getEmojiCount() {
        return emojiResIds.size();
    }

    public static List<Integer> getEmojiResList(int startIndex, int endIndex) {
        // A copy, so the board can append its delete cell without changing emojiResIds; indices
        // outside the list throw IndexOutOfBoundsException.
        return new ArrayList<Integer>(emojiResIds.subList(startIndex, endIndex));
    }

    public static int getOnePageSize() {
        // One of the 3*7 = 21 cells is the delete key, leaving 20 emojis per page.
        return ROW * COLUMN - 1;
    }

    public static int getPageSize() {
        // Rounded up so a partial last page still counts: 80 emojis give exactly 4 pages, 81 would
        // give 5.
        return (int) Math.ceil(emojiResIds.size() / (double) getOnePageSize());
    }
}
