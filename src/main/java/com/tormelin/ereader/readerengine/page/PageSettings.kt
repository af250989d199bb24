/*
 * Holds the reader's page and layout settings in one shared instance. Each value is loaded from
 * the settings helper when that instance is built. The mutable properties also write every new
 * value back through their setters. Values declared with val are read only once, so later changes
 * to the store are not seen for the life of the instance. The color getters look up five day
 * themes and one night theme, which are built from app resources during construction: isNightTheme
 * chooses the night map, otherwise dayThemeIndex picks a day map. Text size, font path and spacing
 * get defaults that depend on the language.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.sharedprefs.AppPrefs
import com.tormelin.ereader3.R

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
class PageSettings private constructor() {
    /**
     * This must stay declared first, because Kotlin runs property initializers and init blocks top
     * to bottom, and every initializer below reads from this helper.
     */
    private val settingsHelper: SharedPrefsHelper = AppPrefs.settingsHelper

    // 背景颜色合集
    private val colorThemes: MutableList<Map<String, Int>> = ArrayList()
    /**
     * initColorThemes fills these maps using the KEY_TITLE_COLOR, KEY_TEXT_COLOR and KEY_BG_COLOR
     * entries. The list above receives five maps in a fixed order, so the valid day theme indices
     * are 0 to 4.
     */
    private val nightTheme: MutableMap<String, Int> = HashMap()

    /**
     * This block runs in declaration order, after colorThemes and nightTheme are assigned. Moving
     * it above those declarations would make initColorThemes add to fields that are still unset.
     */
    init {
        initColorThemes()
    }

    /**
     * The setter updates the backing field before persisting it. The getter never rereads the
     * store, so this instance is the source of truth once it exists.
     */
    var isNightTheme: Boolean = settingsHelper.getBoolean(KEY_IS_NIGHT_THEME, false)
        set(value) {
            field = value
            settingsHelper.putBoolean(KEY_IS_NIGHT_THEME, field)
        }

    /**
     * Nothing checks the range here. A value outside 0..4 makes titleColor, textColor and bgColor
     * throw IndexOutOfBoundsException while night mode is off.
     */
    var dayThemeIndex: Int = settingsHelper.getInt(KEY_DAY_THEME_INDEX, 0)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_DAY_THEME_INDEX, field)
        }

    private val fitNotchMode: Boolean = settingsHelper.getBoolean(KEY_FIT_NOTCH_MODE, true)

    private val immersionStatusBar: Boolean =
        settingsHelper.getBoolean(KEY_IMMERSION_STATUS_BAR, true)

    val hideStatusBar: Boolean = settingsHelper.getBoolean(KEY_HIDE_STATUS_BAR, true)

    val hideNavigationBar: Boolean =
        settingsHelper.getBoolean(KEY_HIDE_NAVIGATION_BAR, false)

    private val statusBarColorInt: Int = settingsHelper.getInt(KEY_STATUS_BAR_COLOR_INT, 0)

    private val navBarColorInt: Int = settingsHelper.getInt(KEY_NAV_BAR_COLOR_INT, 0)

    val showTitle: Boolean = settingsHelper.getBoolean(KEY_SHOW_TITLE, true)

    val showTimeBattery: Boolean =
        settingsHelper.getBoolean(KEY_SHOW_TIME_BATTERY, true)

    val showTipLine: Boolean = settingsHelper.getBoolean(KEY_SHOW_TIP_LINE, false)

    var pageMode: Int = settingsHelper.getInt(KEY_PAGE_MODE, 1)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_PAGE_MODE, field)
        }

    val simulationPageAnimBackBlurMode: Boolean = settingsHelper.getBoolean(KEY_SIMULATION_PAGE_ANIM_BACK_BLUR_MODE, true)

    val disableScrollPageAnimClickPage: Boolean = settingsHelper.getBoolean(KEY_DISABLE_SCROLL_PAGE_ANIM_CLICK_PAGE, false)

    val screenTimeOut: Int = settingsHelper.getInt(KEY_SCREEN_TIME_OUT, 0)

    private val screenDirection: Int = settingsHelper.getInt(KEY_SCREEN_DIRECTION, 0)

    /**
     * The value is stored exactly as given, with no clamping.
     */
    var brightness: Int = settingsHelper.getInt(KEY_BRIGHTNESS, 128)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_BRIGHTNESS, field)
        }

    var useSystemBrightness: Boolean =
        settingsHelper.getBoolean(KEY_USE_SYSTEM_BRIGHTNESS, true)
        set(value) {
            field = value
            settingsHelper.putBoolean(KEY_USE_SYSTEM_BRIGHTNESS, field)
        }

    /**
     * 段落缩进字符
     */
    val indent: Int = settingsHelper.getInt(KEY_INDENT, 2)

    /**
     * 字体大小
     */
    var textSize: Int =
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            // The language branch is evaluated only at construction. A stored value always wins,
            // and the default (19 for Chinese, 16 otherwise) applies only when the key is absent.
            settingsHelper.getInt(KEY_TEXT_SIZE, 19)
        } else {
            settingsHelper.getInt(KEY_TEXT_SIZE, 16)
        }
        set(value) {
            field = value
            settingsHelper.putInt(KEY_TEXT_SIZE, field)
        }

    /**
     * 字体是否加粗
     */
    val textBold: Boolean =
        settingsHelper.getBoolean(KEY_TEXT_BOLD, false)

    var fontPath: String =
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            // The !! throws NullPointerException if the helper returns null despite the non-null
            // default. For non-Chinese text, the default names a font bundled in app assets.
            settingsHelper.getString(KEY_FONT_PATH, "")!!
        } else {
            settingsHelper.getString(KEY_FONT_PATH, "assets://fonts/CaeciliaLTStd.otf")!!
        }
        set(value) {
            field = value
            settingsHelper.putString(KEY_FONT_PATH, field)
        }

    // 字间距
    var textLetterSpacing: Float =
        settingsHelper.getFloat(KEY_TEXT_LETTER_SPACING, DEFAULT_TEXT_LETTER_SPACING)
        set(value) {
            field = value
            settingsHelper.putFloat(KEY_TEXT_LETTER_SPACING, field)
        }

    // 行距（行距倍数因子）
    var lineSpacingMultiplier: Float =
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            // Chinese text defaults to the minimum multiplier of 0.7, and other languages default
            // to 1.0.
            settingsHelper.getFloat(
                KEY_LINE_SPACING_MULTIPLIER,
                MIN_LINE_SPACING_MULTIPLIER
            )
        } else {
            settingsHelper.getFloat(
                KEY_LINE_SPACING_MULTIPLIER,
                DEFAULT_LINE_SPACING_MULTIPLIER
            )
        }
        set(value) {
            field = value
            settingsHelper.putFloat(KEY_LINE_SPACING_MULTIPLIER, field)
        }

    // 段距（段落间距倍数因子）
    var paragraphSpacingMultiplier: Float =
        if (CDConstants.IS_CHINESE_LANGUAGE) {
            // Chinese text defaults to MAX_LINE_SPACING_MULTIPLIER, which is 2.9, and other
            // languages default to 3.0.
            settingsHelper.getFloat(
                KEY_PARAGRAPH_SPACING_MULTIPLIER,
                MAX_LINE_SPACING_MULTIPLIER
            )
        } else {
            settingsHelper.getFloat(
                KEY_PARAGRAPH_SPACING_MULTIPLIER,
                DEFAULT_PARAGRAPH_SPACING_MULTIPLIER
            )
        }
        set(value) {
            field = value
            settingsHelper.putFloat(KEY_PARAGRAPH_SPACING_MULTIPLIER, field)
        }

    /**
     * 页面内容左边距
     */
    var bodyMarginLeft: Int = settingsHelper.getInt(KEY_BODY_MARGIN_LEFT, 16)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_BODY_MARGIN_LEFT, field)
        }

    /**
     * 页面内容上边距
     */
    var bodyMarginTop: Int = settingsHelper.getInt(KEY_BODY_MARGIN_TOP, 18)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_BODY_MARGIN_TOP, field)
        }

    /**
     * 页面内容右边距
     */
    var bodyMarginRight: Int = settingsHelper.getInt(KEY_BODY_MARGIN_RIGHT, 16)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_BODY_MARGIN_RIGHT, field)
        }

    /**
     * 页面内容下边距
     */
    var bodyMarginBottom: Int = settingsHelper.getInt(KEY_BODY_MARGIN_BOTTOM, 18)
        set(value) {
            field = value
            settingsHelper.putInt(KEY_BODY_MARGIN_BOTTOM, field)
        }

    /**
     * 提示信息条左边距
     */
    val tipMarginLeft: Int = settingsHelper.getInt(KEY_TIP_MARGIN_LEFT, 16)

    /**
     * 提示信息条右边距
     */
    val tipMarginRight: Int = settingsHelper.getInt(KEY_TIP_MARGIN_RIGHT, 16)

    /**
     * 顶部提示信息条高度
     */
    val topTipMarginHeight: Int = settingsHelper.getInt(KEY_TOP_TIP_MARGIN_HEIGHT, 5)

    /**
     * 底部提示信息条高度
     */
    val bottomTipMarginHeight: Int = settingsHelper.getInt(KEY_BOTTOM_TIP_MARGIN_HEIGHT, 5)

    /**
     * 是否可以选择文字
     */
    val canSelectText: Boolean = settingsHelper.getBoolean(KEY_CAN_SELECT_TEXT, true)

    /**
     * 是否可以点击触发翻页
     */
    val canClickToTurnPage: Boolean = settingsHelper.getBoolean(KEY_CAN_CLICK_TO_TURN_PAGE, true)

    /**
     * 是否点击总是向下翻页
     */
    val clickAlwaysToTurnNextPage: Boolean = settingsHelper.getBoolean(KEY_CLICK_ALWAYS_TO_TURN_NEXT_PAGE, false)


    /**
     * 是否可以音量键翻页
     */
    val canVolumeKeyToTurnPage: Boolean = settingsHelper.getBoolean(KEY_CAN_VOLUME_KEY_TO_TURN_PAGE, false)

    /**
     * 文字转换方式
     */
    var textConvert: Int = settingsHelper.getInt(KEY_TEXT_CONVERT, 0)
        set(value) {
            // Like the other mutable settings, the new value is persisted right after the field
            // changes.
            field = value
            settingsHelper.putInt(KEY_TEXT_CONVERT, field)
        }

    /**
     * This is fixed at 26 and is never loaded from or written to the store.
     */
    private val settingsVersion: Int = 26

    /**
     * The getter recomputes from textSize on every read, so it follows the textSize setter. toInt
     * truncates toward zero: with textSize 19 it gives 26.6, which becomes 26, and with 16 it
     * gives 22.4, which becomes 22.
     */
    val titleSize: Int
        get() =
            (textSize * 1.4).toInt()

    val titleColor: Int
        get() {
            // The map lookup returns null only when the key is missing. initColorThemes fills all
            // three keys, so the resource fallback below is a guard rather than the usual path.
            val color = if (isNightTheme) {
                nightTheme[KEY_TITLE_COLOR]
            } else {
                colorThemes[dayThemeIndex][KEY_TITLE_COLOR]
            }
            // When the entry is missing, the fallback color is chosen by the same night or day
            // test as the lookup above.
            return color ?: if (isNightTheme) {
                CDApplication.CONTEXT.resources.getColor(R.color.read_night_theme_text_color)
            } else {
                CDApplication.CONTEXT.resources.getColor(R.color.read_title_color_1)
            }
        }

    val textColor: Int
        get() {
            // This uses the same two-step lookup as titleColor: first the active theme map, then a
            // resource color if the key is absent.
            val color = if (isNightTheme) {
                nightTheme[KEY_TEXT_COLOR]
            } else {
                colorThemes[dayThemeIndex][KEY_TEXT_COLOR]
            }
            return color ?: if (isNightTheme) {
                CDApplication.CONTEXT.resources.getColor(R.color.read_night_theme_text_color)
            } else {
                CDApplication.CONTEXT.resources.getColor(R.color.read_text_color_1)
            }
        }

    val bgColor: Int
        get() {
            // The background follows the same night or day selection, so callers that redraw after
            // toggling isNightTheme get the matching color without any other call.
            val color = if (isNightTheme) {
                nightTheme[KEY_BG_COLOR]
            } else {
                colorThemes[dayThemeIndex][KEY_BG_COLOR]
            }
            return color ?: if (isNightTheme) {
                CDApplication.CONTEXT.resources.getColor(R.color.read_night_theme_background)
            } else {
                CDApplication.CONTEXT.resources.getColor(R.color.read_background_1)
            }
        }

    /**
     * This ignores isNightTheme and indexes the day list directly, so it can preview any day
     * theme. A themeIndex outside 0..4 throws IndexOutOfBoundsException. The fallback color comes
     * from the context that was passed in, not from the application context.
     */
    fun getBackgroundDrawable(context: Context, themeIndex: Int): Drawable {
        val color = colorThemes[themeIndex][KEY_BG_COLOR]
        return ColorDrawable(color
            ?: context.resources.getColor(R.color.read_background_1))
    }

    /**
     * The order of the add calls defines each theme's index, so reordering them changes which
     * theme any stored dayThemeIndex selects. This requires CDApplication.CONTEXT to be set before
     * the first getInstance call.
     */
    private fun initColorThemes() {
        val resources = CDApplication.CONTEXT.resources
        colorThemes.add(HashMap<String, Int>().apply {
            put(KEY_TITLE_COLOR, resources.getColor(R.color.read_title_color_1))
            put(KEY_TEXT_COLOR, resources.getColor(R.color.read_text_color_1))
            put(KEY_BG_COLOR, resources.getColor(R.color.read_background_1))
        })

        colorThemes.add(HashMap<String, Int>().apply {
            put(KEY_TITLE_COLOR, resources.getColor(R.color.read_title_color_2))
            put(KEY_TEXT_COLOR, resources.getColor(R.color.read_text_color_2))
            put(KEY_BG_COLOR, resources.getColor(R.color.read_background_2))
        })

        colorThemes.add(HashMap<String, Int>().apply {
            put(KEY_TITLE_COLOR, resources.getColor(R.color.read_title_color_3))
            put(KEY_TEXT_COLOR, resources.getColor(R.color.read_text_color_3))
            put(KEY_BG_COLOR, resources.getColor(R.color.read_background_3))
        })

        colorThemes.add(HashMap<String, Int>().apply {
            put(KEY_TITLE_COLOR, resources.getColor(R.color.read_title_color_4))
            put(KEY_TEXT_COLOR, resources.getColor(R.color.read_text_color_4))
            put(KEY_BG_COLOR, resources.getColor(R.color.read_background_4))
        })

        colorThemes.add(HashMap<String, Int>().apply {
            put(KEY_TITLE_COLOR, resources.getColor(R.color.read_title_color_5))
            put(KEY_TEXT_COLOR, resources.getColor(R.color.read_text_color_5))
            put(KEY_BG_COLOR, resources.getColor(R.color.read_background_5))
        })

        // The night theme is kept apart from the day list, so dayThemeIndex keeps its value when
        // night mode is switched on and off.
        nightTheme.apply {
            put(KEY_TITLE_COLOR, resources.getColor(R.color.read_night_theme_title_color))
            put(KEY_TEXT_COLOR, resources.getColor(R.color.read_night_theme_text_color))
            put(KEY_BG_COLOR, resources.getColor(R.color.read_night_theme_background))
        }
    }

    /**
     * The private spacing constants feed the language-dependent defaults above. The public min and
     * max copies expose those bounds to other classes.
     */
    companion object {
        private val DEFAULT_TEXT_LETTER_SPACING = 0f
        private val DEFAULT_LINE_SPACING_MULTIPLIER = 1f
        private val MIN_LINE_SPACING_MULTIPLIER = 0.7f
        val minLineSpacingMultiplier = MIN_LINE_SPACING_MULTIPLIER
        private val MAX_LINE_SPACING_MULTIPLIER = 2.9f
        val maxLineSpacingMultiplier = MAX_LINE_SPACING_MULTIPLIER
        private val DEFAULT_PARAGRAPH_SPACING_MULTIPLIER = 3f

        // SharedPref keys
        private const val KEY_IS_NIGHT_THEME = "isNightTheme"
        /**
         * These strings are the stored key names. Renaming one makes the old stored value
         * unreachable, and the matching property falls back to its default.
         */
        private const val KEY_DAY_THEME_INDEX = "dayThemeIndex"
        private const val KEY_FIT_NOTCH_MODE = "fitNotchMode"
        private const val KEY_IMMERSION_STATUS_BAR = "immersionStatusBar"
        private const val KEY_HIDE_STATUS_BAR = "hideStatusBar"
        private const val KEY_HIDE_NAVIGATION_BAR = "hideNavigationBar"
        private const val KEY_STATUS_BAR_COLOR_INT = "statusBarColorInt"
        private const val KEY_NAV_BAR_COLOR_INT = "navBarColorInt"
        private const val KEY_SHOW_TITLE = "showTitle"
        private const val KEY_SHOW_TIME_BATTERY = "showTimeBattery"
        private const val KEY_SHOW_TIP_LINE = "showTipLine"
        private const val KEY_PAGE_MODE = "pageMode"
        private const val KEY_SIMULATION_PAGE_ANIM_BACK_BLUR_MODE = "simulationPageAnimBackBlurMode"
        private const val KEY_DISABLE_SCROLL_PAGE_ANIM_CLICK_PAGE = "disableScrollPageAnimClickPage"
        private const val KEY_SCREEN_TIME_OUT = "screenTimeOut"
        private const val KEY_SCREEN_DIRECTION = "screenDirection"
        private const val KEY_BRIGHTNESS = "brightness"
        private const val KEY_USE_SYSTEM_BRIGHTNESS = "useSystemBrightness"
        private const val KEY_TITLE_COLOR = "titleColor"
        private const val KEY_INDENT = "indent"
        private const val KEY_TEXT_SIZE = "textSize"
        private const val KEY_TEXT_COLOR = "textColor"
        private const val KEY_BG_COLOR = "bgColor"
        private const val KEY_TEXT_BOLD = "textBold"
        private const val KEY_FONT_PATH = "fontPath"
        private const val KEY_TEXT_LETTER_SPACING = "textLetterSpacing"
        private const val KEY_LINE_SPACING_MULTIPLIER = "lineSpacingMultiplier"
        private const val KEY_PARAGRAPH_SPACING_MULTIPLIER = "paragraphSpacingMultiplier"
        private const val KEY_BODY_MARGIN_LEFT = "bodyMarginLeft"
        private const val KEY_BODY_MARGIN_TOP = "bodyMarginTop"
        private const val KEY_BODY_MARGIN_RIGHT = "bodyMarginRight"
        private const val KEY_BODY_MARGIN_BOTTOM = "bodyMarginBottom"
        private const val KEY_TIP_MARGIN_LEFT = "tipMarginLeft"
        private const val KEY_TIP_MARGIN_RIGHT = "tipMarginRight"
        private const val KEY_TOP_TIP_MARGIN_HEIGHT = "topTipMarginHeight"
        private const val KEY_BOTTOM_TIP_MARGIN_HEIGHT = "bottomTipMarginHeight"
        private const val KEY_CAN_SELECT_TEXT = "canSelectText"
        private const val KEY_CAN_CLICK_TO_TURN_PAGE = "canClickToTurnPage"
        private const val KEY_CLICK_ALWAYS_TO_TURN_NEXT_PAGE = "clickAlwaysToTurnNextPage"
        private const val KEY_CAN_VOLUME_KEY_TO_TURN_PAGE = "canVolumeKeyToTurnPage"
        private const val KEY_TEXT_CONVERT = "textConvert"

        /**
         * Volatile makes a fully built instance written by one thread visible to the unlocked read
         * in getInstance on other threads.
         */
        @Volatile
        private var instance: PageSettings? = null

        /**
         * The first read takes no lock. Only when it sees null does the thread lock the companion
         * and check again, so two racing threads construct at most one instance. Construction
         * reads the store and resources while holding that lock.
         */
        fun getInstance(): PageSettings =
            instance ?: synchronized(this) {
                instance ?: PageSettings().also { instance = it }
            }
    }
}
