/*
 * Renders reading pages through a swappable page-turn animation and turns touches into page turns,
 * center taps or long-press text selection. A measured size from onSizeChanged and a controller
 * from createController must both exist before createPageAnimation builds an animation. The
 * animation then calls back through the PageAnimationListener methods, which forward to the
 * controller, and asks the view for page content or scroll frames. Each touch goes first to the
 * controller, then to the animation, and a delayed runnable enters selection mode after a
 * one-second hold without movement. Touch handling and onDraw share the selection state: the first
 * and last chars, selectMode and selectLines.
 */
package com.tormelin.ereader.readerengine.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tormelin.ereader.core.util.DisplayUtil;
import com.tormelin.ereader.readerengine.animation.CoverAnimation;
import com.tormelin.ereader.readerengine.animation.HorizonPageAnimation;
import com.tormelin.ereader.readerengine.animation.NoneAnimation;
import com.tormelin.ereader.readerengine.animation.PageAnimation;
import com.tormelin.ereader.readerengine.animation.ScrollAnimation;
import com.tormelin.ereader.readerengine.animation.ShadowPageAnimation;
import com.tormelin.ereader.readerengine.animation.SlideAnimation;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;
import com.tormelin.ereader3.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class PageView extends View implements PageAnimation.PageAnimationListener, ReadPageControllerView {
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int statusBarHeight = 0;
    public int notchHeight = 0;
    public boolean ignoreTouch = false;
    public boolean sizeChanged;
    /**
     * Settings singleton read on every touch for selectability, click-to-turn and immersive mode.
     */
    public ReadPageSettings pageSettings = ReadPageSettings.Companion.getInstance();
    public ReadPageController pageLoader;
    public PageAnimation pageAnimation;

    public Paint textPaint = null;
    /**
     * Field initializers run before the constructor body, so this colour is already set when
     * initPaints copies it into the highlight paint.
     */
    public int selectedBgColor = getResources().getColor(R.color.read_selected_text_background_color);
    public Path selectPath = new Path();
    public int downX = 0;
    public int downY = 0;
    public boolean isLongPressed = false;

    /**
     * The two chars bounding the selection, compared by index when getSelectData rebuilds the
     * selected lines.
     */
    public ShowChar firstSelectTxtChar = null;
    public ShowChar lastSelectTxtChar = null;
    public SelectMode selectMode = SelectMode.Normal;
    /**
     * Full glyph height from the controller's font metrics, refreshed on every touch and used as a
     * corner radius in drawTxtLines.
     */
    public float textHeight = 0;

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Builds the highlight paint and the long-press runnable; called once from the constructor.
     */
    public final void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(19);
        textPaint.setColor(selectedBgColor);


        // Posted with a 1000 ms delay on ACTION_DOWN and removed on a drag or on release, so it
        // runs only after a steady one-second hold.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                if (pageLoader == null) {
                    return;
                }

                performLongClick();

                // A down point at exactly x or y zero skips selection; otherwise first and last
                // both start on the pressed char, giving a one-char selection.
                if (downX > 0 && downY > 0) {
                    isLongPressed = true;
                    ShowChar txtChar = pageLoader.getTxtCharAt(downX, downY);
                    firstSelectTxtChar = txtChar;
                    lastSelectTxtChar = txtChar;
                    selectMode = SelectMode.PressSelectText;
                    touchListener.onPageTouchDown();
                }
            }
        };
    }

    /**
     * call after onSizeChanged
     */
    public void createPageAnimation(PageAnimation.Mode mode, int topMargin, int bottomMargin) {
        try {
            // Returns without building anything until the view is measured and a controller
            // exists, so it has to be called again once both hold.
            if (viewWidth == 0 || viewHeight == 0 || pageLoader == null) {
                return;
            }
            // Only the scroll animation uses the top offset, for example topMargin 20 with a 60 px
            // status bar gives fromY 80 when not immersive and 20 when immersive.
            int fromY = 0;
            if (pageSettings.isImmersive()) {
                fromY = topMargin;
            } else {
                fromY = topMargin + statusBarHeight;
            }
            // COVER maps to ShadowPageAnimation, and any unlisted mode falls back to
            // CoverAnimation.
            switch (mode) {
                case COVER:
                    pageAnimation = new ShadowPageAnimation(viewWidth, viewHeight, this, this);
                    break;
                case SLIDE:
                    pageAnimation = new SlideAnimation(viewWidth, viewHeight, this, this);
                    break;
                case NONE:
                    pageAnimation = new NoneAnimation(viewWidth, viewHeight, this, this);
                    break;
                case SCROLL:
                    pageAnimation = new ScrollAnimation(viewWidth, viewHeight,
                            0, fromY, bottomMargin, this, this);
                    break;
                default:
                    pageAnimation = new CoverAnimation(viewWidth, viewHeight, this, this);
            }
        } catch (Throwable e) {
            // On any failure the previous pageAnimation, possibly null, stays in place.
            e.printStackTrace();
        }
    }

    public ReadPageController createController(Activity baseContext, ReadPageBookInfo bookInfo, ReadPageController.PageCallback pager) {
        // Bar and notch heights are refreshed on each call, even when an existing controller is
        // returned below.
        statusBarHeight = ImmersionBar.getStatusBarHeight(baseContext);
        notchHeight = ImmersionBar.getNotchHeight(baseContext);
        // Later calls return the first controller, and their bookInfo and pager arguments are
        // ignored.
        if (pageLoader != null) {
            return pageLoader;
        }
        pageLoader = new ChapterPageLoader(this, bookInfo, pager);
        // If the view was measured before the controller existed, the controller gets the size now
        // instead of waiting for the next onSizeChanged.
        if (viewWidth != 0 || viewHeight != 0) {
            pageLoader.onSizeChanged(viewWidth, viewHeight);
        }
        return pageLoader;
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops and releases the animation and drops both the controller and the animation, so
        // createController and createPageAnimation must run again after reattaching.
        super.onDetachedFromWindow();
        if (pageAnimation != null) {
            pageAnimation.abortAnimation();
            pageAnimation.release();
        }
        pageLoader = null;
        pageAnimation = null;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // sizeChanged gates setPageBitmap and the drawing callbacks until the first real size
        // arrives.
        sizeChanged = true;
        try {
            if (pageLoader != null) {
                pageLoader.onSizeChanged(w, h);
            }
            // Center tap zone is the middle third horizontally and the 10%–90% band vertically,
            // for example on 1080x2400 it is x 360–720 and y 240–2160.
            centerRect = new RectF((viewWidth / 3f), (viewHeight / 10f), (viewWidth * 2 / 3f), (viewHeight * 9 / 10f));
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure while passing the size on clears the flag, which blocks page drawing until
            // a later size change succeeds.
            sizeChanged = false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (pageAnimation instanceof ScrollAnimation) {
                // Only the scroll animation lets the base View draw first; the other animations
                // paint the whole frame themselves.
                super.onDraw(canvas);
            }
            if (pageAnimation != null) {
                pageAnimation.drawPage(canvas);
            }

            // Highlights are painted on top of the page, and only while no turn animation runs and
            // the finger has not dragged.
            if (selectMode != SelectMode.Normal && !isAnimating() && !isMoved) {
                drawSelect(canvas);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isAnimating() {
        return pageAnimation != null && pageAnimation.isAnimating();
    }

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public Bitmap getPageBitmap(int pos) {
        if (pageAnimation == null) {
            return null;
        }
        // pos is passed straight to the animation, which owns the page bitmaps the controller
        // draws into.
        return pageAnimation.getBitmap(pos);
    }

    /**
     * Both move modes share one drawing path; Normal draws nothing.
     */
    public final void drawSelect(Canvas canvas) {
        try {
            if (selectMode == SelectMode.PressSelectText) {
                drawPressSelect(canvas);
            } else if (selectMode == SelectMode.SelectMoveForward) {
                drawSelectMove(canvas);
            } else if (selectMode == SelectMode.SelectMoveBack) {
                drawSelectMove(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the quad through the four corners of the pressed char, so a fresh long press shows
     * exactly one highlighted char.
     */
    public final void drawPressSelect(Canvas canvas) {
        if (lastSelectTxtChar != null) {
            selectPath.reset();
            selectPath.moveTo(firstSelectTxtChar.getTopLeftPosition().x, firstSelectTxtChar.getTopLeftPosition().y);
            selectPath.lineTo(firstSelectTxtChar.getTopRightPosition().x, firstSelectTxtChar.getTopRightPosition().y);
            selectPath.lineTo(firstSelectTxtChar.getBottomRightPosition().x, firstSelectTxtChar.getBottomRightPosition().y);
            selectPath.lineTo(firstSelectTxtChar.getBottomLeftPosition().x, firstSelectTxtChar.getBottomLeftPosition().y);
            canvas.drawPath(selectPath, textPaint);
        }
    }

    public boolean isMoved = false;

    public boolean isPageAnimationRunning() {
        // Covers both a running turn and a scroll in progress; reached from touch handling only
        // after the null check on pageAnimation.
        return pageAnimation.isAnimating() || pageAnimation.isScrolling();
    }

    /**
     * Asks the controller to render page pos into the animation's bitmap, then invalidates so
     * onDraw shows it; nothing happens before the first size.
     */
    public void setPageBitmap(int pos) {
        if (!sizeChanged) {
            return;
        }
        if (pageLoader != null) {
            pageLoader.drawPage(getPageBitmap(pos), pos);
        }
        invalidate();
    }

    /**
     * Same steps as setPageBitmap.
     */
    public void setPageBitmapForward(int pos) {
        if (!sizeChanged) {
            return;
        }
        if (pageLoader != null) {
            pageLoader.drawPage(getPageBitmap(pos), pos);
        }
        invalidate();
    }

    /**
     * Same steps as setPageBitmap.
     */
    public void setPageBitmapBack(int pos) {
        if (!sizeChanged) {
            return;
        }
        if (pageLoader != null) {
            pageLoader.drawPage(getPageBitmap(pos), pos);
        }
        invalidate();
    }

    /**
     * Resets every part of the selection state and redraws, so onDraw stops painting highlights.
     */
    public void clearSelect() {
        firstSelectTxtChar = null;
        lastSelectTxtChar = null;
        selectMode = SelectMode.Normal;
        selectPath.reset();
        invalidate();
    }

    public void setFirstSelectTxtChar(ShowChar firstSelectTxtChar) {
        this.firstSelectTxtChar = firstSelectTxtChar;
    }

    public void setLastSelectTxtChar(ShowChar lastSelectTxtChar) {
        this.lastSelectTxtChar = lastSelectTxtChar;
    }

    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public final void drawTxtLines(Canvas canvas) {
        // Each selected line becomes one rounded rect from its first char's top-left to its last
        // char's bottom-right; lines with no chars add nothing.
        for (TxtLine selectLine : selectLines) {
            if (selectLine.getShowChars() != null && selectLine.getShowChars().size() > 0) {
                ShowChar charF = selectLine.getShowChars().get(0);
                ShowChar charL = selectLine.getShowChars().get(selectLine.getShowChars().size() - 1);

                float height = charF.getBottomLeftPosition().y - charF.getTopLeftPosition().y;
                RectF rectF = new RectF(charF.getTopLeftPosition().x, charF.getTopLeftPosition().y, charL.getTopRightPosition().x, charL.getBottomRightPosition().y);
                // The x radius is half this line's own char height and the y radius half the font
                // height from textHeight.
                canvas.drawRoundRect(rectF, height / 2f, textHeight / 2f, textPaint);
            }
        }
    }

    public final void drawTxtLines2(Canvas canvas) {
        drawTxtLines(canvas);
    }

    public final void drawSelectMove(Canvas canvas) {
        if (firstSelectTxtChar != null && lastSelectTxtChar != null) {
            getSelectData();
            drawTxtLines2(canvas);
        }
    }

    /**
     * With no lines built yet, only the first selected char's data is returned; any exception
     * yields an empty string.
     */
    public String getSelectStr() {
        try {
            if (firstSelectTxtChar == null) {
                return "";
            }
            if (selectLines.size() == 0) {
                return String.valueOf(firstSelectTxtChar.getData());
            }

            StringBuilder sb = new StringBuilder();
            for (TxtLine selectLine : selectLines) {
                sb.append(selectLine.getText());
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return "";
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (pageAnimation == null) {
            return true;
        }
        if (pageLoader == null) {
            return true;
        }

        // Font metrics come from the controller's paint, so this dereference relies on the null
        // checks just above.
        Paint.FontMetrics fm = pageLoader.textPaint
                .getFontMetrics();
        // Recomputed on every touch from the loader's paint. Ascent is negative, hence abs.
        // drawTxtLines uses it as the corner radius height.
        textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        // Set by an edge touch; every event of that gesture is swallowed until its ACTION_UP
        // clears the flag.
        if (ignoreTouch) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ignoreTouch = false;
            }
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The controller gets first refusal, and a consumed event never reaches the animation or
        // the selection logic.
        if (pageLoader.dispatchTouchEvent(event)) {
            return true;
        }

        // 处理翻页的触
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on a down while a turn or scroll runs means the view gets no
                // further events for that gesture.
                if (isPageAnimationRunning()) {
                    return false;
                }

                pageAnimation.setTouchPoint(x, y);
                final float rawY = event.getRawY();
                // rawY is a screen coordinate, so with 5 dp at density 3 (15 px), downs within 15
                // px of the top or bottom of the display are ignored.
                if (event.getEdgeFlags() != 0
                        || rawY < DisplayUtil.INSTANCE.dp2pxInt(getContext(), 5.0f)
                        || rawY > getContext().getResources().getDisplayMetrics().heightPixels - DisplayUtil.INSTANCE.dp2pxInt(getContext(), 5.0f)) {
                    // 屏蔽屏幕边缘翻页触发
                    ignoreTouch = true;
                    return true;
                }
                downX = (int) x;
                downY = (int) y;
                isMoved = false;
                // Long-press selection is armed only when selection is enabled and the chapter has
                // finished loading.
                if (pageSettings.isTextSelectable() && pageLoader.getChapterStatus() == TxtChapter.Status.FINISH) {
                    postDelayed(longPressRunnable, 1000);
                }
                isLongPressed = false;
                touchListener.onPageTouchUp();
                pageAnimation.onTouchEvent(event);
                // Every new down resets the mode, which hides any old highlight even though the
                // selected chars stay set.
                selectMode = SelectMode.Normal;
                touchListener.onPageTouchMove();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                pageAnimation.setTouchPoint(x, y);
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // 判断是否移动了
                if (!isMoved) {
                    float dx = Math.abs(downX - event.getX());
                    float dy = Math.abs(downY - event.getY());

                    // Once either delta passes the platform touch slop the gesture counts as a
                    // drag, and that stays true until the next down.
                    isMoved = dx > touchSlop || dy > touchSlop;
                }
                if (isMoved) {
                    // 移除长按事件
                    if (pageSettings.isTextSelectable()) {
                        removeCallbacks(longPressRunnable);
                    }
                    // Only a real drag feeds moves to the animation and tells the controller a
                    // turn has begun.
                    pageAnimation.onTouchEvent(event);
                    pageLoader.onPageTurn();
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pageAnimation.setTouchPoint(x, y);
                // Release is reported on every up or cancel, whether the gesture was a tap or a
                // drag.
                pageAnimation.onTouchRelease();

                if (!isMoved) {
                    if (pageSettings.isTextSelectable()) {
                        removeCallbacks(longPressRunnable);
                    }

                    // A center tap opens the center callback when nothing is selected; otherwise
                    // it drops a selection that did not come from a long press.
                    if (centerRect.contains(x, y)) {
                        if (firstSelectTxtChar == null) {
                            if (touchListener != null) {
                                touchListener.onCenterClick();
                            }
                        } else {
                            if (selectPath != null && !isLongPressed) {
                                firstSelectTxtChar = null;
                                selectPath.reset();
                                invalidate();
                            }
                        }
                        return true;
                    }

                    // Taps outside the center are consumed without turning when click-to-turn is
                    // off, or in scroll mode when its click turning is disabled.
                    if (!pageSettings.isClickToTurnPage()) {
                        return true;
                    }

                    if (pageAnimation instanceof ScrollAnimation && pageSettings.isDisableScrollPageAnimClickPage()) {
                        return true;
                    }
                }
                // A drag, or a tap with no selection, goes to the animation to finish or start the
                // turn; a tap over a short-press selection clears it instead.
                if (firstSelectTxtChar == null || isMoved) {
                    pageAnimation.onTouchEvent(event);
                } else {
                    if (!isLongPressed) {
                        removeCallbacks(longPressRunnable);

                        firstSelectTxtChar = null;
                        selectPath.reset();
                        invalidate();
                    }
                }
                break;
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (pageAnimation != null) {
            // Lets the animation advance its own scroller on each frame before the base View does.
            pageAnimation.computeScroll();
        }
        super.computeScroll();
    }

    /**
     * synchronized keeps concurrent callers from interleaving the start-point and direction setup
     * of one turn.
     */
    public final synchronized void turnPage(PageAnimation.Direction direction) {
        if (touchListener == null || pageAnimation == null) {
            return;
        }

        pageAnimation.abortAnimation();
        switch (direction) {
            case NEXT: {
                // A forward turn starts at the bottom-right corner and a backward one at the
                // bottom-left, as if a finger had pressed there.
                int x = viewWidth;
                int y = viewHeight;
                // 初始化动画
                pageAnimation.setStartPoint(x, y);
                pageAnimation.updateTouchPoint(x, y);
                // Mode 0 is passed through to the controller's hasNextPage.
                boolean dNext = hasNextPage(0);// 是否下一页
                pageAnimation.setDirection(direction);
                // 没有下一页
                if (!dNext) {
                    ((HorizonPageAnimation) pageAnimation).setLocked(true);
                    // Without a next page the animation is locked and never started.
                    return;
                }
                break;
            }
            case PREV: {
                int y = viewHeight;
                // 初始化动画
                pageAnimation.setStartPoint(0, y);
                pageAnimation.updateTouchPoint(0, y);
                pageAnimation.setDirection(direction);
                boolean dPrev = hasPrevPage();// 是否上一页
                if (!dPrev) {
                    ((HorizonPageAnimation) pageAnimation).setLocked(true);
                    // Without a previous page the animation is locked and never started.
                    return;
                }
                break;
            }
            default:
                return;
        }
        ((HorizonPageAnimation) pageAnimation).setLocked(false);
        ((HorizonPageAnimation) pageAnimation).setRunning(false);
        // setLocked and setRunning come from HorizonPageAnimation, so the current animation is
        // cast to it before the turn starts.
        pageAnimation.startAnimation();
    }

    public Runnable longPressRunnable;

    public void turnNextPage() {
        // Scroll mode has its own scroll animation for programmatic turns; every other mode goes
        // through turnPage.
        if (pageAnimation instanceof ScrollAnimation) {
            ((ScrollAnimation) pageAnimation).startScrollAnimation(PageAnimation.Direction.NEXT);
        } else {
            turnPage(PageAnimation.Direction.NEXT);
        }
    }

    public void turnPrevPage() {
        if (pageAnimation instanceof ScrollAnimation) {
            ((ScrollAnimation) pageAnimation).startScrollAnimation(PageAnimation.Direction.PREV);
        } else {
            turnPage(PageAnimation.Direction.PREV);
        }
    }

    public final boolean hasPrevPage() {
        if (pageLoader.hasPrevPage()) {
            return true;
        }
        return false;
    }

    public final boolean hasNextPage(int mode) {
        // Both checks defer wholly to the controller and need it to be non-null.
        if (pageLoader.hasNextPage(mode)) {
            return true;
        }
        return false;
    }

    /**
     * Null until the first onSizeChanged; the release branch of onTouchEvent reads it.
     */
    public RectF centerRect = null;

    /**
     * Rebuilt by getSelectData on each highlight draw and read by getSelectStr for the selected
     * text.
     */
    public List<TxtLine> selectLines = new ArrayList<>();
    public List<TxtLine> txtLines = null;  // 所有行

    /**
     * Rebuilds selectLines from the current page's lines, matching chars by getChapterIndex
     * against the first and last selected chars. Each line before the start still adds an empty
     * TxtLine, which drawTxtLines skips. It stops after the line holding the end char; if
     * that char is never found, every remaining line is included. With no chapter info,
     * selectLines keeps its previous contents.
     */
    private void getSelectData() {
        ChapterEndAdManager chapterInfo = pageLoader.getChapterEndAdManager();
        if (chapterInfo != null) {
            txtLines = chapterInfo.getTxtLines();
            boolean find = false;
            boolean loadData = false;
            selectLines.clear();
            for (TxtLine line : txtLines) {
                TxtLine newLine = new TxtLine();
                for (ShowChar txtChar : line.getShowChars()) {
                    if (!find) {
                        // A char that is both first and last ends the search inside this same
                        // line.
                        if (txtChar.getIndex() == firstSelectTxtChar.getIndex()) {
                            find = true;
                            newLine.getShowChars().add(txtChar);
                            if (txtChar.getIndex() == lastSelectTxtChar.getIndex()) {
                                loadData = true;
                                break;
                            }
                        }
                    } else {
                        if (txtChar.getIndex() != lastSelectTxtChar.getIndex()) {
                            newLine.getShowChars().add(txtChar);
                        } else {
                            loadData = true;
                            // Guards against adding the end char twice to the same line.
                            if (!newLine.getShowChars().contains(txtChar)) {
                                newLine.getShowChars().add(txtChar);
                            }
                            break;
                        }
                    }
                }
                selectLines.add(newLine);
                if (find && loadData) {
                    return;
                }
            }
        }


    }

    public TouchListener touchListener;

    /**
     * Host callbacks for center taps and for touch down, up and move.
     */
    public interface TouchListener {
        void onCenterClick();

        void onPageTouchDown();

        void onPageTouchUp();
        void onPageTouchMove();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }



    /** 绘制阅读页内容。
     * @param canvas
     */
    @Override
    public void drawPageContent(Canvas canvas){
        if (!sizeChanged){
            return;
        }
        if (pageLoader != null) {
            try {
                pageLoader.drawCurrentPage(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void drawFrame(Canvas canvas,final float offset) {
        if (!sizeChanged){
            return;
        }
        if (pageLoader != null) {
            pageLoader.drawScrollContent(canvas,offset);
        }
    }

    @Override
    public boolean hasPage(int mode) {
        return hasNextPage(mode);
    }

    @Override
    public void onAnimationStart() {
        pageLoader.onAnimationStart();
    }

    @Override
    public void onDirectionChanged(PageAnimation.Direction direction) {
        pageLoader.turnPageByDirection(direction);
    }

    @Override
    public void onAnimationEnd() {
        pageLoader.onAnimationEnd();
    }

    @Override
    public void onReset() {
        pageLoader.resetScrollState();
    }

    @Override
    public void onPageTurn() {
        pageLoader.onPageTurn();
    }

    @Override
    public void onPageChanged() {
        pageLoader.onPageChanged();
    }

    public ShowChar getTxtCharAt(float x, float y) {
        return pageLoader.getTxtCharAt(x, y);
    }

    public ShowChar getFirstSelectTxtChar() {
        return firstSelectTxtChar;
    }

    public ShowChar getLastSelectTxtChar() {
        return lastSelectTxtChar;
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    /**
     * Normal draws nothing, PressSelectText highlights one char, and both move modes highlight the
     * range between the first and last chars.
     */
    public enum SelectMode{
        Normal,PressSelectText,SelectMoveForward,SelectMoveBack
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    public ReadPageController pageController() {
        return pageLoader;
    }
}
