/*
 * Draws a TextView's text with each laid-out line stretched to the view's full inner width. It
 * draws itself instead of calling super.onDraw. onDraw walks the Layout line by line and hands
 * each line to drawScaledText. drawScaledText draws a paragraph's closing line plainly and sends
 * every other line to a character- or word-based spreading routine. Both routines split the line
 * into character clusters with a BreakIterator and paint them one by one. Every draw uses
 * getPaint(), so setTextColor keeps the paint's color in step with the text color.
 */
package com.tormelin.ereader.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.tormelin.ereader.core.R;
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager;
import com.tormelin.ereader.core.util.StringUtil;

import java.text.BreakIterator;

public class AlignTextView extends AppCompatTextView {
    // 仅对单行做均匀分布对齐
    private boolean alignOnlyOneLine;
    // 是否开启自定义的均匀分布文本对齐
    private boolean enableJustifyAlign = true;
    // 均匀分布的对齐类型，以字为单位
    public static int JUSTIFY_ALIGN_TYPE_CHARACTER = 2;
    // 均匀分布的对齐类型，以词为单位
    public static int JUSTIFY_ALIGN_TYPE_WORD = 1;
    /**
     * Any value other than the two constants is treated as word spreading by drawScaledText, and
     * setJustifyAlignType resets such values to this one.
     */
    private int justifyAlignType = JUSTIFY_ALIGN_TYPE_WORD;
    // 均匀分布对齐前去除行尾空白
    private boolean trimEnd = true;

    public AlignTextView(Context context) {
        this(context, null);
    }

    public AlignTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The XML defaults match the field initializers: no single-line justification,
        // justification on, word mode and end trimming on.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlignTextView);
        alignOnlyOneLine = typedArray.getBoolean(
                R.styleable.AlignTextView_alignOnlyOneLine,
                false);
        enableJustifyAlign = typedArray.getBoolean(
                R.styleable.AlignTextView_enableJustifyAlign,
                true);
        justifyAlignType = typedArray.getInteger(
                R.styleable.AlignTextView_justifyAlignType,
                JUSTIFY_ALIGN_TYPE_WORD);
        trimEnd = typedArray.getBoolean(
                R.styleable.AlignTextView_trimEnd,
                true);
        typedArray.recycle();
        // The custom drawing path never runs super.onDraw, so the current text color is copied
        // into the paint here through the overridden setTextColor.
        setTextColor(getCurrentTextColor());
    }

    /**
     * 按当前对齐类型绘制一行均匀分布的文本
     *
     * @param line 行文本
     */
    private void drawScaledText(Canvas canvas, String line, float textBaseLineY, float lineTextDesiredWidth) {
        // 此行文本所占的长度
        int lineLength = line.length();
        // 不到一行文本长度直接返回（小于1的情况，只可能是0）
        if (lineLength < 1) return;

        // 起始点为左内边距
        float
                x = getPaddingLeft();

        // 当一段文字最后一行段落的做法跟其他行不一样，不要做“均匀分布”
        boolean isLastLine = false;
        // isLastLine 判断依据是此行所占文本长度，需要考虑存在换行符和非换行符两种情况
        int line_w_length = line.length();
        // A line that ends in a newline is the last line of a paragraph. It keeps its natural
        // spacing so that a short closing line is not stretched across the view.
        if (line.charAt(line_w_length - 1) == '\n') {
            isLastLine = true;
        } else {// 非换行符（排除文本就一行）
            if (line_w_length == 0) {
                isLastLine = true;
            }
        }

        if (isLastLine) {
            // 段尾行，直接绘制
            canvas.drawText(line, x, textBaseLineY, getPaint());
        } else {
            // Only the character constant selects per-character spreading; every other value falls
            // through to word spreading.
            if (justifyAlignType == JUSTIFY_ALIGN_TYPE_CHARACTER) {
                /**
                 *  按字均匀分布
                 */
                drawScaledTextWithAlignTypeCharacter(canvas, line, textBaseLineY, lineTextDesiredWidth, x);
            } else {
                /**
                 *  按词均匀分布
                 */
                drawScaledTextWithAlignTypeWord(canvas, line, textBaseLineY, lineTextDesiredWidth, x);
            }
        }
    }

    private void drawScaledTextWithAlignTypeCharacter(Canvas canvas, String line, float textBaseLineY, float lineTextDesiredWidth, float x) {
        // 去除尾部空白
        if (trimEnd) {
            // Trailing blanks are removed first so they take no share of the spare width and the
            // line ends flush with the right padding.
            line = StringUtil.INSTANCE.trimEnd(line);
        }
        int length = line.length();

        //获取每个字的间距，文本均匀分布到整行
        float wordSpacing = 0;
        if (length > 0) {
            int gapCount = line.length() - 1;
            // The spare width is split evenly between adjacent characters. For example, a 300px
            // view with 10px padding on each side and a 6-character line measuring 250px gives
            // (300-250-20)/5 = 6px per gap. With one character the gap count is zero, but the
            // spacing is only added after the last cluster, so nothing visible uses it.
            wordSpacing = (getMeasuredWidth() - StaticLayout.getDesiredWidth(line, getPaint()) - getPaddingLeft() - getPaddingRight()) / gapCount;
        }

        // 去除每个字间距负数情况
        if (wordSpacing < 0) {
            // A line wider than the available space gets no extra spacing and is drawn at natural
            // width rather than squeezed.
            wordSpacing = 0;
        }

        // The iterator walks user-perceived characters for the app's target locale, so a combined
        // sequence is drawn as a single piece.
        BreakIterator iterator = BreakIterator.getCharacterInstance(CDLanguageBizManager.INSTANCE.getLangIdTargetLocale());
        iterator.setText(line);
        iterator.last();

        int current = iterator.first();
        int next = iterator.next();
        while (next != BreakIterator.DONE) {
            String word = line.substring(current, next);
            float wordWidth = StaticLayout.getDesiredWidth(word, getPaint());
            canvas.drawText(word, x, textBaseLineY, getPaint());
            // The x position advances by the piece's measured width plus the shared gap, and the
            // gap is also added after the final piece.
            x += wordWidth + wordSpacing;
            current = next;
            next = iterator.next();
        }
    }

    private void drawScaledTextWithAlignTypeWord(Canvas canvas, String line, float textBaseLineY, float lineTextDesiredWidth, float x) {
        // 去除尾部空白
        if (trimEnd) {
            line = StringUtil.INSTANCE.trimEnd(line);
        }
        int length = line.length();

        //获取每个空格处的间距，文本均匀分布到整行
        float wordSpacing = 0;
        if (length > 0) {
            int wordCount = 0;
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) == ' ')
                    wordCount++;
            }
            // Only spaces receive the spare width. For example, 30px left over with 3 spaces gives
            // 10px per space. A line with no spaces gets zero spacing and stays left-aligned.
            wordSpacing = wordCount == 0 ? 0 : (getMeasuredWidth() - StaticLayout.getDesiredWidth(line, getPaint()) - getPaddingLeft() - getPaddingRight()) / wordCount;
        }

        // 去除每个字间距负数情况
        if (wordSpacing < 0) {
            wordSpacing = 0;
        }

        BreakIterator iterator = BreakIterator.getCharacterInstance(CDLanguageBizManager.INSTANCE.getLangIdTargetLocale());
        iterator.setText(line);
        iterator.last();
        int current = iterator.first();
        int next = iterator.next();
        while (next != BreakIterator.DONE) {
            //从起始位置current到结束位置next
            String word = line.substring(current, next);
            float wordWidth = StaticLayout.getDesiredWidth(word, getPaint());
            canvas.drawText(word, x, textBaseLineY, getPaint());
            // The extra width goes only after a piece that is exactly one space, so the letters
            // inside a word keep their natural spacing.
            if (word.equals(" ")) {//若是空白的，则添加间距
                x += wordWidth + wordSpacing;
            } else {//若不是空白的，则不添加间距
                x += wordWidth;
            }
            current = next;
            next = iterator.next();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        /**
         * 注意，如果一旦调用super.onDraw(canvas)了，那么ondraw里面的所有调用都会生效，
         * 所以这里的“均匀分布”是以自己实现的为准。
         */

        CharSequence text = getText();
        Layout layout = getLayout();
        // Spanned or styled text, a text with no layout yet, or disabled justification all fall
        // back to the standard TextView drawing.
        if (null == layout || !enableJustifyAlign || !(text instanceof String)) {
            super.onDraw(canvas);
            return;
        }

        String textString = (String) text;

        // get per line
        for (int i = 0; i < layout.getLineCount(); i++) {
            // base line
            int textBaseLine = layout.getLineBaseline(i) + getPaddingTop();
            // The text between the start and end offsets includes any trailing newline, which
            // drawScaledText uses to spot paragraph ends.
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);

            // A text with a single line is the last line of the text as well. It is justified only
            // when this flag is set; otherwise it goes through the plain last-line branch.
            if (alignOnlyOneLine && layout.getLineCount() == 1) {
                // 若只有一行，仍然可以选择做自定义的均匀分布文本对齐
                drawScaledText(canvas, textString.substring(start, end), textBaseLine, StaticLayout.getDesiredWidth(textString, start, end, getPaint()));
            } else {
                // last line case
                if (i == layout.getLineCount() - 1) {
                    // The final line is drawn from its start to the end of the text at natural
                    // spacing, and the loop stops there.
                    canvas.drawText(textString.substring(start), getPaddingLeft(), textBaseLine, getPaint());
                    break;
                }

                drawScaledText(canvas, textString.substring(start, end), textBaseLine, StaticLayout.getDesiredWidth(textString, start, end, getPaint()));
            }


        }
    }

    /**
     * 是否开启自定义的均匀分布文本对齐
     *
     * @param enable true 开启 false 非开启
     */
    public void setEnableJustifyAlign(Boolean enable) {
        // The comparison unboxes the argument, so passing null throws a NullPointerException.
        // Redrawing happens only when the value actually changes.
        if (enable != enableJustifyAlign) {
            enableJustifyAlign = enable;
            invalidate();// enable字段修改时候，有必要触发重新绘制
        }
    }

    /**
     * 设置均匀分布对齐类型 {@link AlignTextView#JUSTIFY_ALIGN_TYPE_CHARACTER} 以字为单位
     * {@link AlignTextView#JUSTIFY_ALIGN_TYPE_WORD} 以词为单位
     *
     * @param justifyAlignType 均匀对齐类型
     */
    public void setJustifyAlignType(int justifyAlignType) {
        if (justifyAlignType != this.justifyAlignType) {
            this.justifyAlignType = justifyAlignType;
            // An unknown type is stored as word mode. A redraw is still requested, even when the
            // stored value ends up the same as before.
            if (justifyAlignType != JUSTIFY_ALIGN_TYPE_WORD && justifyAlignType != JUSTIFY_ALIGN_TYPE_CHARACTER) {
                this.justifyAlignType = JUSTIFY_ALIGN_TYPE_WORD;
            }
            invalidate();
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // The paint is updated explicitly because onDraw paints with getPaint() directly instead
        // of relying on the color TextView applies during its own drawing.
        getPaint().setColor(color);
    }
}
