/*
 * A paged emoji keyboard: a ViewPager whose pages are RecyclerView grids, with a row of dots that
 * follows the selected page. Each page shows the next 20 emojis from EmojiManager plus a trailing
 * delete cell. A tap becomes an emoji name, or DEL_KEY for the delete cell, and is passed to the
 * registered listener. switchBoard shows or hides the whole board.
 */
package com.tormelin.component.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class EmojiBoard extends LinearLayout {
    /**
     * Resource id for the last cell on every page; -1 keeps the bundled emoji_delete_icon
     * drawable.
     */
    public int deleteIconResId = -1;

    //指示器图标
    public int indicatorUnselectedResId = -1;
    /**
     * -1 for either indicator id means the bundled emoji_indicator_selected or
     * emoji_indicator_unselected drawable is used for that state.
     */
    public int indicatorSelectedResId = -1;

    /**
     * Kept so the pages, the grids and the EmojiManager lookup on each tap all use the context the
     * board was created with.
     */
    public Context context;

    public EmojiBoard(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    /**
     * Set by initView; the tap handler reads its current page to work out which emoji was pressed.
     */
    public ViewPager viewPager;

    /**
     * Inflates emoji_board_layout into this view, so that layout must contain emoji_view_pager and
     * emoji_view_pager_indicator, or findViewById returns null and the next lines fail. Each
     * constructor calls it exactly once, after storing the context that it needs first.
     */
    public final void initView(AttributeSet attrs) {
        // The icon ids are read from attrs first, as the indicator and the adapter read them while
        // they are being built.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmojiBoard);
            deleteIconResId = typedArray.getResourceId(R.styleable.EmojiBoard_deleteIcon, -1);
            indicatorUnselectedResId = typedArray.getResourceId(R.styleable.EmojiBoard_emojiIndicatorUnselected, -1);
            indicatorSelectedResId = typedArray.getResourceId(R.styleable.EmojiBoard_emojiIndicatorSelected, -1);
            // The TypedArray is returned to the pool once the three ids are copied out.
            typedArray.recycle();
        }
        LayoutInflater.from(context).inflate(R.layout.emoji_board_layout, this);
        viewPager = findViewById(R.id.emoji_view_pager);
        // The indicator is built before the adapter and listener, so it exists by the time
        // onPageSelected can first fire.
        indicator = new Indicator((ViewGroup) findViewById(R.id.emoji_view_pager_indicator));
        viewPager.setAdapter(new EmojiPageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only this callback is used; the dots follow whichever page ViewPager reports as
                // newly selected.
                indicator.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public EmojiBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(attrs);
    }

    public EmojiBoard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EmojiBoard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView(attrs);
    }

    public Indicator indicator;

    /**
     * One dot per page in the given container; the first starts highlighted because ViewPager
     * opens on page 0.
     */
    public class Indicator {
        public ViewGroup container;

        public Indicator(ViewGroup container) {
            this.container = container;
            // The page count comes from EmojiManager: 80 emojis at 20 per page give 4 dots.
            for (int i = 0; i < EmojiManager.getPageSize(); i++) {
                ImageView dot = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 4dp on each side, rounded to the nearest pixel the same way as
                // DensityUtils.dpToPx.
                int margin = (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f);
                params.setMargins(margin, 0, margin, 0);// 设置每个小圆点左右的间距
                dot.setLayoutParams(params);
                if (i == 0) {
                    if (getIndicatorSelectedResId(EmojiBoard.this) == -1) {
                        dot.setImageResource(R.drawable.emoji_indicator_selected);
                    } else {
                        dot.setImageResource(getIndicatorSelectedResId(EmojiBoard.this));
                    }
                } else {
                    if (getIndicatorUnselectedResId(EmojiBoard.this) == -1) {
                        dot.setImageResource(R.drawable.emoji_indicator_unselected);
                    } else {
                        dot.setImageResource(getIndicatorUnselectedResId(EmojiBoard.this));
                    }
                }
                dots.add(dot);
                this.container.addView(dot);
            }
        }

        /**
         * Instance initializers run before a constructor body, so this list already exists when
         * the constructor above adds to it.
         */
        public List<ImageView> dots = new ArrayList<>();

        /**
         * Repaints every dot rather than only the old and new ones, so no previous position needs
         * tracking; a position outside the dot range leaves all dots unselected.
         */
        public void setSelected(int position) {
            for (int i = 0; i < dots.size(); i++) {
                if (i != position) {
                    if (indicatorUnselectedResId == -1) {
                        dots.get(i).setImageResource(R.drawable.emoji_indicator_unselected);
                    } else {
                        dots.get(i).setImageResource(indicatorUnselectedResId);
                    }
                } else {
                    if (indicatorSelectedResId == -1) {
                        dots.get(i).setImageResource(R.drawable.emoji_indicator_selected);
                    } else {
                        dots.get(i).setImageResource(indicatorSelectedResId);
                    }
                }

            }
        }
    }

    /**
     * All page grids are built up front in the constructor; instantiateItem and destroyItem only
     * attach and detach those same views.
     */
    public class EmojiPageAdapter extends PagerAdapter {
        public EmojiPageAdapter() {
            for (int i = 0; i < EmojiManager.getPageSize(); i++) {
                final RecyclerView view = new RecyclerView(getBoardContext(EmojiBoard.this));
                view.setOverScrollMode(View.OVER_SCROLL_NEVER);
                view.addItemDecoration(new RecyclerView.ItemDecoration() {
                    int spanCount = EmojiManager.COLUMN;
                    int topMargin = DensityUtils.dpToPx(29);
                    int topOffset = DensityUtils.dpToPx(12);

                    @Override
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        // Only the first row, positions 0 to 6 with 7 columns, gets no top gap;
                        // position 7 starts the second row and gets 12dp.
                        if (position >= spanCount) {
                            outRect.top = topOffset;
                        }
                    }
                });
                view.setLayoutManager(new GridLayoutManager(getBoardContext(EmojiBoard.this), EmojiManager.COLUMN));
                final EmojiGridAdapter adapter = new EmojiGridAdapter();

                // Each page takes 20 emojis: page i covers indices 20*i up to 20*(i+1), and the
                // end is clamped to the emoji count so a last page can be short.
                int startIndex = EmojiManager.getOnePageSize() * i;
                int endIndex = EmojiManager.getOnePageSize() * (i + 1);
                if (EmojiManager.getEmojiCount() < endIndex) {
                    endIndex = EmojiManager.getEmojiCount();
                }
                // In the layout editor the constructor returns here, before any page is added, so
                // the preview shows an empty pager.
                if (isInEditMode()) {
                    return;
                }
                List<Integer> emojiList = EmojiManager.getEmojiResList(startIndex, endIndex);
                // The delete cell is appended last, so a full page holds 20 emojis plus one cell,
                // filling the 3 by 7 grid.
                if (getDeleteIconResId(EmojiBoard.this) == -1) {
                    emojiList.add(R.drawable.emoji_delete_icon);
                } else {
                    emojiList.add(getDeleteIconResId(EmojiBoard.this));
                }

                adapter.replaceData(emojiList);
                view.setAdapter(adapter);

                adapter.setOnItemClickListener(new EmojiGridAdapter.OnGridItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (itemClickListener != null) {
                            String emojiName = "";
                            if (position == adapter.resIds.size() - 1) {
                                emojiName = EmojiManager.DEL_KEY;
                            } else {
                                // The global index is rebuilt from the page now shown, not from
                                // the loop variable: page 2, position 5 gives 2*20+5 = 45.
                                emojiName = EmojiManager.getInstance(context).getEmojiName(
                                        viewPager.getCurrentItem() * EmojiManager.getOnePageSize() + position,
                                        EmojiManager.LANG_ZH
                                );
                            }
                            itemClickListener.onClick(emojiName);
                        }
                    }
                });

                pages.add(view);
            }
        }

        public List<View> pages = new ArrayList<>();

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same view object is returned as the key, which isViewFromObject compares by
            // identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the view lets the same page be added again when the pager brings it back.
            container.removeView((View) object);
        }
    }

    public OnEmojiItemClickListener itemClickListener;

    public void setOnItemClickListener(OnEmojiItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnEmojiItemClickListener {
        void onClick(String name);
    }

    public static Context getBoardContext(EmojiBoard emojiBoard) {
        return emojiBoard.context;
    }

    public static int getDeleteIconResId(EmojiBoard emojiBoard) {
        return emojiBoard.deleteIconResId;
    }

    public static int getIndicatorUnselectedResId(EmojiBoard emojiBoard) {
        return emojiBoard.indicatorUnselectedResId;
    }

    public static int getIndicatorSelectedResId(EmojiBoard emojiBoard) {
        return emojiBoard.indicatorSelectedResId;
    }

    /**
     * VISIBLE becomes GONE, which also frees its layout space; any other state, including
     * INVISIBLE, becomes VISIBLE.
     */
    public void switchBoard() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

}
