/*
 * Holds the reader page's appearance and behaviour settings in memory. Each value is loaded from
 * the settings preferences at construction and written back through its setter. Construction
 * builds the five preset colour styles and the night style first. It then restores the current and
 * previous styles from stored JSON, falling back to the first preset. Choosing a style goes
 * through applyColorStyle, which moves the old current style into previousStyle, stores both, sets
 * or clears the background bitmap and may save the style to the book data store. The background
 * getters derive a drawable or colour from the current style, falling back to preset or night
 * colours when no usable bitmap exists.
 */
package com.tormelin.ereader.readerengine.page

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.util.GsonUtil
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader3.R

/**
 * One shared instance is reached through getInstance in the companion object, so all readers of
 * these settings see the same in-memory values.
 */
class ReadPageSettings {
    /**
     * Preference store that every setter, applyColorStyle and resetColorStyle write through; the
     * init block reads all starting values from it.
     */
    private val prefs: SharedPrefsHelper = AppPreferencesHelper.settingsPrefs

    /**
     * Preset day styles at indices 0 to 4, filled by resetColorStyles during init. Index 0 is the
     * fallback for unparsable stored styles, for resets and for image backgrounds without a
     * bitmap, so the list must not be empty when those run.
     */
    val colorStyles = ArrayList<ReadPageColorStyle>()

    @JvmField
    var nightStyle = ReadPageColorStyle(0, false, true, "")

    @JvmField
    var currentStyle: ReadPageColorStyle

    /**
     * Style that was current before the last applyColorStyle or resetColorStyle; applyCurrentStyle
     * returns to it when leaving night mode.
     */
    @JvmField
    var previousStyle: ReadPageColorStyle

    /**
     * Decoded background image for a custom image style; null for presets and after
     * resetColorStyle. The background getters and needsBgBitmapReload treat a recycled bitmap as
     * missing.
     */
    @JvmField
    var bgBitmap: Bitmap? = null

    /**
     * Set once in init to the first preset's background colour and not updated when the style
     * changes; getBgDrawable builds a drawable from the current style instead.
     */
    @JvmField
    var bgDrawable: Drawable

    private var useSystemBrightness: Boolean

    val isUseSystemBrightness: Boolean get() = useSystemBrightness
    private var showTipLine: Boolean
    private var showTimeBattery: Boolean
    private var hideStatusBar: Boolean
    private var hideNavigationBar: Boolean

    /**
     * Public fields like this one can be assigned directly, but only the matching setters write
     * the value to prefs, so a direct assignment is lost when the settings are next constructed.
     */
    @JvmField
    var pageMode: Int

    @JvmField
    var fitNotchMode: Boolean

    @JvmField
    var immersionStatusBar: Boolean

    @JvmField
    var statusBarColor: Int

    @JvmField
    var navBarColor: Int

    @JvmField
    var brightness: Int

    @JvmField
    var bodyMarginLeft: Int

    @JvmField
    var bodyMarginTop: Int

    @JvmField
    var bodyMarginRight: Int

    @JvmField
    var bodyMarginBottom: Int

    @JvmField
    var textConvert: Int

    /**
     * Read-only from outside; setParagraphSpacingMultiplier changes and stores it. Its default
     * depends on the app language, see init.
     */
    var paragraphSpacingMultiplier: Float
        private set
    var textLetterSpacing: Float
        private set
    var lineSpacingMultiplier: Float
        private set

    @JvmField
    var indent: Int

    /**
     * Base text size; titleTextSize and defaultParagraphSpacingMultiplier are derived from it on
     * every read.
     */
    var textSize: Int
        private set

    @JvmField
    var textBold: Boolean

    @JvmField
    var fontPath: String

    private var volumeKeyToTurnPage: Boolean
    private var clickAlwaysToTurnNextPage: Boolean
    private var canClickToTurnPage: Boolean
    private var canSelectText: Boolean

    @JvmField
    var tipMarginLeft: Int
    /**
     * Read only through getTipMarginRightValue; no setter here writes it, so it keeps the stored
     * or default value.
     */
    private var tipMarginRight: Int

    @JvmField
    var topTipMarginHeight: Int

    @JvmField
    var bottomTipMarginHeight: Int
    private var disableScrollPageAnimClickPage: Boolean
    var screenTimeOut: Int
        private set

    @JvmField
    var screenDirection: Int
    private var simulationBackBlur: Boolean

    // Fixed value, not read from the preferences
    @JvmField
    var presetValue: Int

    /**
     * Re-decodes the background only for custom styles with an image background; colour
     * backgrounds and presets leave bgBitmap as it was.
     */
    fun reloadBgBitmap() {
        if (currentStyle.isCustom) {
            if (!currentStyle.bgIsColor()) {
                bgBitmap = currentStyle.getBgBitmap()
            }
        }
    }

    // Switches between the night style and the previously used style
    fun applyCurrentStyle() {
        // Example: with day style A current, the first call applies nightStyle and previousStyle
        // becomes A; the second call sees the night id, applies A, and previousStyle becomes
        // nightStyle, so repeated calls alternate between the two.
        if (this.isCurrentSameAsNight) {
            applyColorStyle(this.previousStyle)
        } else {
            applyColorStyle(this.nightStyle)
        }
    }

    /**
     * Each setter below follows the same pattern: update the field, then write the same value
     * under its key so the next construction restores it.
     */
    fun setUseSystemBrightness(useSystemBrightness: Boolean) {
        this.useSystemBrightness = useSystemBrightness
        prefs.putBoolean(KEY_USE_SYSTEM_BRIGHTNESS, useSystemBrightness)
    }

    fun setTextSize(textSize: Int) {
        this.textSize = textSize
        prefs.putInt(KEY_TEXT_SIZE, textSize)
    }

    fun setTextLetterSpacing(textLetterSpacing: Float) {
        this.textLetterSpacing = textLetterSpacing
        prefs.putFloat(KEY_TEXT_LETTER_SPACING, textLetterSpacing)
    }

    fun setTextConvert(textConvert: Int) {
        this.textConvert = textConvert
        prefs.putInt(KEY_TEXT_CONVERT, textConvert)
    }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) {
        this.lineSpacingMultiplier = lineSpacingMultiplier
        prefs.putFloat(KEY_LINE_SPACING_MULTIPLIER, lineSpacingMultiplier)
    }

    fun setPageMode(mode: Int) {
        this.pageMode = mode
        prefs.putInt(KEY_PAGE_MODE, mode)
    }

    fun setParagraphSpacingMultiplier(paragraphSpacingMultiplier: Float) {
        this.paragraphSpacingMultiplier = paragraphSpacingMultiplier
        prefs.putFloat(KEY_PARAGRAPH_SPACING_MULTIPLIER, paragraphSpacingMultiplier)
    }

    fun setFontPath(fontPath: String) {
        this.fontPath = fontPath
        prefs.putString(KEY_FONT_PATH, fontPath)
    }

    /**
     * Passing shouldStoreInDb as false skips only the book data save; both preference entries and
     * the bitmap are still updated.
     */
    fun applyColorStyle(colorStyle: ReadPageColorStyle, shouldStoreInDb: Boolean = true) {
        // Must run before currentStyle is overwritten, otherwise previousStyle would equal the new
        // style and applyCurrentStyle could not toggle back.
        previousStyle = currentStyle
        currentStyle = colorStyle
        prefs.putString(
            KEY_CURRENT_STYLE,
            GsonUtil.toJsonStr(colorStyle)
        )
        prefs.putString(
            KEY_PREVIOUS_STYLE,
            GsonUtil.toJsonStr(previousStyle)
        )
        // Only custom styles load a bitmap; any other style clears it, so no image from an earlier
        // custom style stays in use.
        if (colorStyle.isCustom) {
            bgBitmap = colorStyle.getBgBitmap()
        } else {
            bgBitmap = null
        }
        // Trial styles are kept in prefs but never saved to the book data store.
        if (!colorStyle.isTrial && shouldStoreInDb) {
            BookDataManager.saveStyle(colorStyle)
        }
    }

    fun setBrightness(brightness: Int) {
        this.brightness = brightness
        prefs.putInt(KEY_BRIGHTNESS, brightness)
    }

    fun setBodyMarginTop(bodyMarginTop: Int) {
        this.bodyMarginTop = bodyMarginTop
        prefs.putInt(KEY_BODY_MARGIN_TOP, bodyMarginTop)
    }

    fun setBodyMarginRight(bodyMarginRight: Int) {
        this.bodyMarginRight = bodyMarginRight
        prefs.putInt(KEY_BODY_MARGIN_RIGHT, bodyMarginRight)
    }

    fun setBodyMarginLeft(bodyMarginLeft: Int) {
        this.bodyMarginLeft = bodyMarginLeft
        prefs.putInt(KEY_BODY_MARGIN_LEFT, bodyMarginLeft)
    }

    fun setBodyMarginBottom(bodyMarginBottom: Int) {
        this.bodyMarginBottom = bodyMarginBottom
        prefs.putInt(KEY_BODY_MARGIN_BOTTOM, bodyMarginBottom)
    }

    /**
     * Sets both current and previous style to the first preset. Unlike applyColorStyle, it has no
     * flag to skip the book data save; only a trial style skips it.
     */
    fun resetColorStyle() {
        previousStyle = colorStyles[0]
        currentStyle = colorStyles[0]
        prefs.putString(KEY_CURRENT_STYLE, GsonUtil.toJsonStr(currentStyle))
        prefs.putString(KEY_PREVIOUS_STYLE, GsonUtil.toJsonStr(previousStyle))
        bgBitmap = null
        if (!currentStyle.isTrial) {
            BookDataManager.saveStyle(currentStyle)
        }
    }

    /**
     * Appends without clearing, so indices 0 to 4 match the presets only when the list starts
     * empty, as it does in init. Each preset takes title, text and background colours from
     * resources, with 0 and empty strings in the remaining arguments.
     */
    fun resetColorStyles() {
        val resources: Resources = CDApplication.CONTEXT.resources
        colorStyles.add(
            ReadPageColorStyle(
                0, false, false, "",
                resources.getColor(R.color.read_title_color_1),
                resources.getColor(R.color.read_text_color_1),
                0,
                resources.getColor(R.color.read_background_1),
                ""
            )
        )

        colorStyles.add(
            ReadPageColorStyle(
                1, false, false, "",
                resources.getColor(R.color.read_title_color_2),
                resources.getColor(R.color.read_text_color_2),
                0,
                resources.getColor(R.color.read_background_2),
                ""
            )
        )

        colorStyles.add(
            ReadPageColorStyle(
                2, false, false, "",
                resources.getColor(R.color.read_title_color_3),
                resources.getColor(R.color.read_text_color_3),
                0,
                resources.getColor(R.color.read_background_3),
                ""
            )
        )

        colorStyles.add(
            ReadPageColorStyle(
                3, false, false, "",
                resources.getColor(R.color.read_title_color_4),
                resources.getColor(R.color.read_text_color_4),
                0,
                resources.getColor(R.color.read_background_4),
                ""
            )
        )

        colorStyles.add(
            ReadPageColorStyle(
                4, false, false, "",
                resources.getColor(R.color.read_title_color_5),
                resources.getColor(R.color.read_text_color_5),
                0,
                resources.getColor(R.color.read_background_5),
                ""
            )
        )

        // Replaces the placeholder from the field initializer with a style built from the night
        // theme resource colours.
        nightStyle = ReadPageColorStyle(
            0,
            false,
            true,
            "",
            resources.getColor(R.color.read_night_theme_title_color),
            resources.getColor(R.color.read_night_theme_text_color),
            0,
            resources.getColor(R.color.read_night_theme_background),
            ""
        )
    }


    /** The colour of links and amounts on the reading page (day or night). */
    val accentTextColor: Int
        get() = CDApplication.CONTEXT.resources.getColor(if (isNightMode) R.color.main_primary_night_color else R.color.main_primary_color)

    /** The status bar is hidden, so the page starts at the top of the screen. */
    val isImmersive: Boolean
        get() = hideStatusBar

    val isShowTipLine: Boolean
        get() = showTipLine

    val isShowTimeBattery: Boolean
        get() = showTimeBattery

    val isHideStatusBar: Boolean
        get() = hideStatusBar

    val isHideNavigationBar: Boolean
        get() = hideNavigationBar

    /**
     * Reads the current style's own night flag rather than comparing it with nightStyle, so it is
     * a different test from isCurrentSameAsNight.
     */
    val isNightMode: Boolean
        get() = currentStyle.isNight

    val isShowTitle: Boolean
        get() = showTitle

    val isTextBold: Boolean
        get() = textBold

    val isSimulationBackBlur: Boolean
        get() = simulationBackBlur

    val isTextSelectable: Boolean
        get() = canSelectText

    val isClickToTurnPage: Boolean
        get() = canClickToTurnPage

    val isClickAlwaysToTurnNextPage: Boolean
        get() = clickAlwaysToTurnNextPage

    val isVolumeKeyToTurnPage: Boolean
        get() = volumeKeyToTurnPage

    val isDisableScrollPageAnimClickPage: Boolean
        get() = disableScrollPageAnimClickPage

    /**
     * Compares by getFullId rather than by reference, so a night style restored from stored JSON,
     * which is a new object, can still match.
     */
    val isCurrentSameAsNight: Boolean
        get() = currentStyle.getFullId() == nightStyle.getFullId()

    /**
     * Derived from textSize, not from the stored paragraph multiplier: 1.4 times the size,
     * truncated. For example, 16 gives 22 (22.4).
     */
    val defaultParagraphSpacingMultiplier: Int
        get() = (textSize * 1.4).toInt()

    fun getTipMarginRightValue(): Int {
        return tipMarginRight
    }
    /**
     * Same formula as defaultParagraphSpacingMultiplier; the default Chinese size 19 gives 26
     * (26.6 truncated).
     */
    val titleTextSize: Int
        get() = (textSize * 1.4).toInt()

    val textColor: Int
        get() = currentStyle.textColor

    private var showTitle: Boolean

    /**
     * Returns a mutable ARGB_8888 copy, or null when no bitmap is loaded; the caller owns the
     * copy, and recycling it does not touch bgBitmap.
     */
    fun getBgBitmapCopy(): Bitmap? {
        return bgBitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Falls back to a colour when an image style has no usable bitmap: the night background when
     * the current style is night, otherwise the first preset's background.
     */
    fun getBgDrawable(): Drawable {
        val drawable: Drawable
        if (currentStyle.bgIsColor()) {
            drawable = ColorDrawable(currentStyle.bgColor)
        } else {
            val bitmap: Bitmap? = bgBitmap
            drawable = if (bitmap == null || bitmap.isRecycled()) {
                if (currentStyle.isNight) {
                    ColorDrawable(nightStyle.bgColor)
                } else {
                    ColorDrawable(colorStyles[0].bgColor)
                }
            } else {
                // Wraps bgBitmap itself, not a copy, so recycling bgBitmap also affects the
                // returned drawable.
                BitmapDrawable(
                    CDApplication.RESOURCE_CONTEXT.getResources(),
                    bgBitmap
                )
            }
        }
        return drawable
    }

    /**
     * Colour counterpart of getBgDrawable with the same fallback order, but an image background
     * always yields a fallback colour, even when its bitmap is loaded.
     */
    fun getBgColor2(): Int {
        return if (currentStyle.bgIsColor()) {
            currentStyle.bgColor
        } else if (currentStyle.isNight) {
            nightStyle.bgColor
        } else {
            colorStyles[0].bgColor
        }
    }

    // Reloads a recycled background bitmap; false only when that reload fails
    // or the style has no image background
    fun needsBgBitmapReload(): Boolean {
        // A bitmap that is null but not recycled returns true without any reload attempt.
        return if (currentStyle.isCustom && !currentStyle.bgIsColor()) {
            val bitmap: Bitmap? = bgBitmap
            if (bitmap != null && bitmap.isRecycled()) {
                bgBitmap = currentStyle.getBgBitmap()
                bgBitmap != null
            } else {
                true
            }
        } else {
            false
        }
    }
    /**
     * These key strings name values already stored on devices; changing one makes the init block
     * read its default instead of the saved value.
     */
    companion object {
        const val KEY_CURRENT_STYLE: String = "currentColorStyle"
        const val KEY_PREVIOUS_STYLE: String = "previousColorStyle"
        const val KEY_FIT_NOTCH_MODE: String = "fitNotchMode"
        const val KEY_IMMERSION_STATUS_BAR: String = "immersionStatusBar"
        const val KEY_HIDE_STATUS_BAR: String = "hideStatusBar"
        const val KEY_HIDE_NAVIGATION_BAR: String = "hideNavigationBar"

        const val KEY_STATUS_BAR_COLOR: String = "statusBarColorInt"
        const val KEY_NAV_BAR_COLOR: String = "navBarColorInt"

        const val KEY_SHOW_TITLE: String = "showTitle"
        const val KEY_SHOW_TIME_BATTERY: String = "showTimeBattery"
        const val KEY_SHOW_TIP_LINE: String = "showTipLine"

        const val KEY_PAGE_MODE: String = "pageMode"
        const val KEY_SIMULATION_BACK_BLUR: String = "simulationPageAnimBackBlurMode"
        const val KEY_DISABLE_SCROLL_CLICK_PAGE: String = "disableScrollPageAnimClickPage"

        const val KEY_SCREEN_TIMEOUT: String = "screenTimeOut"
        const val KEY_SCREEN_DIRECTION: String = "screenDirection"

        const val KEY_BRIGHTNESS: String = "brightness"
        const val KEY_USE_SYSTEM_BRIGHTNESS: String = "useSystemBrightness"

        const val KEY_INDENT: String = "indent"

        const val KEY_TEXT_SIZE: String = "textSize"
        const val KEY_TEXT_BOLD: String = "textBold"
        const val KEY_FONT_PATH: String = "fontPath"
        const val KEY_TEXT_LETTER_SPACING: String = "textLetterSpacing"

        const val KEY_LINE_SPACING_MULTIPLIER: String = "lineSpacingMultiplier"
        /**
         * Language-specific defaults that init uses when no value is stored; the _ZH variants
         * apply when CDConstants.IS_CHINESE_LANGUAGE is true.
         */
        val DEFAULT_LINE_SPACING_MULTIPLIER_ZH: Float = 0.7f
        const val DEFAULT_LINE_SPACING_MULTIPLIER_EN: Float = 1.0f

        const val KEY_PARAGRAPH_SPACING_MULTIPLIER: String = "paragraphSpacingMultiplier"
        val DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_ZH: Float = 2.9f
        const val DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_EN: Float = 3.0f

        const val KEY_BODY_MARGIN_LEFT: String = "bodyMarginLeft"
        const val KEY_BODY_MARGIN_TOP: String = "bodyMarginTop"
        const val KEY_BODY_MARGIN_RIGHT: String = "bodyMarginRight"
        const val KEY_BODY_MARGIN_BOTTOM: String = "bodyMarginBottom"
        const val KEY_TIP_MARGIN_LEFT: String = "tipMarginLeft"
        const val KEY_TIP_MARGIN_RIGHT: String = "tipMarginRight"
        const val KEY_TOP_TIP_MARGIN_HEIGHT: String = "topTipMarginHeight"
        const val KEY_BOTTOM_TIP_MARGIN_HEIGHT: String = "bottomTipMarginHeight"

        const val KEY_CAN_SELECT_TEXT: String = "canSelectText"
        const val KEY_CAN_CLICK_TO_TURN_PAGE: String = "canClickToTurnPage"
        const val KEY_CLICK_ALWAYS_TO_TURN_NEXT_PAGE: String = "clickAlwaysToTurnNextPage"
        const val KEY_VOLUME_KEY_TO_TURN_PAGE: String = "canVolumeKeyToTurnPage"
        const val KEY_TEXT_CONVERT: String = "textConvert"

        const val DEFAULT_TEXT_LETTER_SPACING: Float = 0.0f

        @Volatile
        private var instance: ReadPageSettings? = null

        fun getInstance(): ReadPageSettings {
            var settings = instance
            if (settings == null) {
                synchronized(this) {
                    settings = instance
                    if (settings == null) {
                        settings = ReadPageSettings()
                        instance = settings
                    }
                }
            }
            return settings!!
        }
    }

    init {
        // Must run first: the style fallbacks and bgDrawable below index colorStyles[0], and
        // nightStyle gets its real colours here.
        this.resetColorStyles()

        // The stored JSON is parsed back into a style; when the parse yields null, the first
        // preset is used.
        this.currentStyle =
            GsonUtil.fromJsonStr<ReadPageColorStyle>(
                prefs.getString(KEY_CURRENT_STYLE, ""),
                ReadPageColorStyle::class.java
            )
                ?: this.colorStyles[0]

        // Unlike reloadBgBitmap, this does not check bgIsColor before loading the bitmap for a
        // custom style.
        if (currentStyle.isCustom) {
            bgBitmap = currentStyle.getBgBitmap()
        }

        this.previousStyle =
            GsonUtil.fromJsonStr<ReadPageColorStyle>(
                prefs.getString(KEY_PREVIOUS_STYLE, ""),
                ReadPageColorStyle::class.java
            )
                ?: this.colorStyles[0]

        // Each default here and below applies only when its key has never been stored.
        this.fitNotchMode = prefs.getBoolean(KEY_FIT_NOTCH_MODE, true)
        this.immersionStatusBar = prefs.getBoolean(KEY_IMMERSION_STATUS_BAR, true)
        this.hideStatusBar = prefs.getBoolean(KEY_HIDE_STATUS_BAR, true)
        this.hideNavigationBar = prefs.getBoolean(KEY_HIDE_NAVIGATION_BAR, false)

        this.statusBarColor = prefs.getInt(KEY_STATUS_BAR_COLOR, 0)
        this.navBarColor = prefs.getInt(KEY_NAV_BAR_COLOR, 0)

        this.showTitle = prefs.getBoolean(KEY_SHOW_TITLE, true)
        this.showTimeBattery = prefs.getBoolean(KEY_SHOW_TIME_BATTERY, true)
        this.showTipLine = prefs.getBoolean(KEY_SHOW_TIP_LINE, false)

        this.pageMode = prefs.getInt(KEY_PAGE_MODE, 1)
        this.simulationBackBlur = prefs.getBoolean(KEY_SIMULATION_BACK_BLUR, true)
        this.disableScrollPageAnimClickPage =
            prefs.getBoolean(KEY_DISABLE_SCROLL_CLICK_PAGE, false)

        this.screenTimeOut = prefs.getInt(KEY_SCREEN_TIMEOUT, 0)
        this.screenDirection = prefs.getInt(KEY_SCREEN_DIRECTION, 0)

        this.brightness = prefs.getInt(KEY_BRIGHTNESS, 128)
        this.useSystemBrightness = prefs.getBoolean(KEY_USE_SYSTEM_BRIGHTNESS, true)

        this.indent = prefs.getInt(KEY_INDENT, 2)

        // A stored value wins over both language defaults: 19 for Chinese, 16 otherwise.
        this.textSize =
            if (CDConstants.IS_CHINESE_LANGUAGE) prefs.getInt(
                KEY_TEXT_SIZE,
                19
            ) else prefs.getInt(KEY_TEXT_SIZE, 16)
        this.textBold = prefs.getBoolean(KEY_TEXT_BOLD, false)
        // For Chinese the default font path is empty; otherwise it points to a font bundled in the
        // assets.
        this.fontPath =
            if (CDConstants.IS_CHINESE_LANGUAGE) prefs.getString(KEY_FONT_PATH, "") else prefs.getString(
                KEY_FONT_PATH, "assets://fonts/CaeciliaLTStd.otf"
            )
        this.textLetterSpacing =
            prefs.getFloat(KEY_TEXT_LETTER_SPACING, DEFAULT_TEXT_LETTER_SPACING)

        // Line and paragraph spacing defaults come from the companion constants; the language flag
        // chooses between the _ZH and _EN values.
        this.lineSpacingMultiplier =
            if (CDConstants.IS_CHINESE_LANGUAGE) prefs.getFloat(
                KEY_LINE_SPACING_MULTIPLIER,
                DEFAULT_LINE_SPACING_MULTIPLIER_ZH
            ) else prefs.getFloat(KEY_LINE_SPACING_MULTIPLIER, DEFAULT_LINE_SPACING_MULTIPLIER_EN)
        this.paragraphSpacingMultiplier =
            if (CDConstants.IS_CHINESE_LANGUAGE) prefs.getFloat(
                KEY_PARAGRAPH_SPACING_MULTIPLIER,
                DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_ZH
            ) else prefs.getFloat(
                KEY_PARAGRAPH_SPACING_MULTIPLIER,
                DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_EN
            )

        this.bodyMarginLeft = prefs.getInt(KEY_BODY_MARGIN_LEFT, 16)
        this.bodyMarginTop = prefs.getInt(KEY_BODY_MARGIN_TOP, 18)
        this.bodyMarginRight = prefs.getInt(KEY_BODY_MARGIN_RIGHT, 16)
        this.tipMarginLeft = prefs.getInt(KEY_TIP_MARGIN_LEFT, 16)
        this.tipMarginRight = prefs.getInt(KEY_TIP_MARGIN_RIGHT, 16)
        this.bodyMarginBottom = prefs.getInt(KEY_BODY_MARGIN_BOTTOM, 18)
        this.topTipMarginHeight = prefs.getInt(KEY_TOP_TIP_MARGIN_HEIGHT, 5)
        this.bottomTipMarginHeight = prefs.getInt(KEY_BOTTOM_TIP_MARGIN_HEIGHT, 5)

        this.textConvert = prefs.getInt(KEY_TEXT_CONVERT, 0)
        this.canSelectText = prefs.getBoolean(KEY_CAN_SELECT_TEXT, true)
        this.canClickToTurnPage = prefs.getBoolean(KEY_CAN_CLICK_TO_TURN_PAGE, true)
        this.clickAlwaysToTurnNextPage =
            prefs.getBoolean(KEY_CLICK_ALWAYS_TO_TURN_NEXT_PAGE, false)
        this.volumeKeyToTurnPage = prefs.getBoolean(KEY_VOLUME_KEY_TO_TURN_PAGE, false)

        this.presetValue = 26

        // Starts on the first preset's colour whatever style was restored above.
        this.bgDrawable = ColorDrawable(this.colorStyles[0].bgColor)
    }
}
