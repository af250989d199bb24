package com.tormelin.ereader.core.util

import android.content.Context
import android.text.TextUtils
import androidx.annotation.StringRes
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.text.Regex

object StringUtil {

    const val HALF_SPACE_INT = 32

    /**
     * Code point of the ideographic space, the full-width counterpart of the ASCII space held in
     * HALF_SPACE_INT.
     */
    const val FULL_SPACE_INT = 12288

    val FULL_SPACE_STR = Char(FULL_SPACE_INT).toString()

    fun trim(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return ""
        }

        var st = 0
        val length = str.length
        var len = length - 1
        var ch: Char
        while (st < len && (str[st].also { ch = it } <= ' ' || ch == '　')) {
            st++
        }
        while (st < len && (str[len].also { ch = it } <= ' ' || ch == '　')) {
            len--
        }
        if (len < length) {
            len++
        }
        // When nothing was trimmed, the same instance is returned.
        return if (st > 0 || len < length) str.substring(st, len) else str
    }

    /**
     * Drops only trailing characters at or below ' ', so a trailing full-width space is kept,
     * unlike in trim.
     */
    fun trimEnd(str: String): String {
        return try {
            var len = str.length
            while (len > 0 && str[len - 1] <= ' ') {
                len--
            }
            if (len < str.length) str.substring(0, len) else str
        } catch (e: Exception) {
            str
        }
    }

    fun halfToFull(qjStr: String): String {
        val sb = qjStr.toCharArray()
        for (i in sb.indices) {
            if (sb[i].toInt() == HALF_SPACE_INT) { //半角空格
                sb[i] = FULL_SPACE_INT.toChar()
                continue
            } else if (sb[i].toInt() in 33..126) { //其他字符半角(33-126)与全角(65281-65374)的距离为65248
                sb[i] = (sb[i] + 65248)
                continue
            }
        }
        return String(sb)
    }

    fun fullToHalf(qjStr: String): String {
        val sb = qjStr.toCharArray()
        for (i in sb.indices) {
            if (sb[i].toInt() == FULL_SPACE_INT) { //全角空格
                sb[i] = HALF_SPACE_INT.toChar()
                continue
            } else if (sb[i] in '！'..'～') { //其他字符半角(33-126)与全角(65281-65374)的距离为65248
                sb[i] = (sb[i] - 65248)
                continue
            }
        }
        return String(sb)
    }

    /**
     * 是否包含数字
     */
    fun isContainNumber(content: String): Boolean {
        // Only ASCII digits count, so a string whose only digits are full-width returns false.
        val p = Pattern.compile("[0-9]")
        val m = p.matcher(content)
        return m.find()
    }

    /**
     * 是否为Json对象,用于检测字符串是否为Json对象
     */
    fun isJsonObject(source: String): Boolean {
        //去除字符串中的空格,回车,换行符,制表符
        if (TextUtils.isEmpty(source)) {
            return false
        }
        // Only the first and last characters are checked after trimming, so "{abc}" passes; this
        // tests the shape of the text and does not parse it.
        val sequences = source.trim { it <= ' ' }
        return sequences.startsWith("{") && sequences.endsWith("}")
    }

    /**
     * 是否为Json数组,用于检测字符串是否为Json数组
     */
    fun isJsonArray(source: String): Boolean {
        //去除字符串中的空格,回车,换行符,制表符
        if (TextUtils.isEmpty(source)) {
            return false
        }
        val sequences = source.trim { it <= ' ' }
        return sequences.startsWith("[") && sequences.endsWith("]")
    }

    /**
     * 是否为Json类型
     */
    fun isJsonType(source: String): Boolean {
        //去除字符串中的空格,回车,换行符,制表符
        if (TextUtils.isEmpty(source)) {
            return false
        }
        val sequences = source.trim { it <= ' ' }
        return sequences.startsWith("{") && sequences.endsWith("}") || sequences.startsWith("[") && sequences.endsWith(
            "]"
        )
    }

    /**
     *
     * @param str the string to repeat
     * @param repeat 重复次数
     * @return a new string consisting of the original string repeated,
     */
    fun repeat(str: String, repeat: Int): String {
        val buffer: StringBuilder = StringBuilder()
        // A zero or negative count never runs the loop and returns "".
        for (i in 0 until repeat) {
            buffer.append(str)
        }
        return buffer.toString()
    }

    fun isNumeric(str: String): Boolean {
        if (str.isBlank()) return false
        // Character.isDigit accepts any Unicode decimal digit, full-width ones included, but no
        // sign, point or separator, so "-1" and "1.5" return false.
        return str.toCharArray().all {
            return@all Character.isDigit(it)
        }
    }

    /**
     * 移除Unicode字符
     */
    fun removeUTFCharacters(str: String?): String? {
        if (str == null) return null

        // Matches the six-character literal escape, a backslash, 'u' and four hex digits, in text
        // that has not yet been decoded.
        val pattern: Pattern = Pattern.compile("\\\\u(\\p{XDigit}{4})")
        val matcher: Matcher = pattern.matcher(str)
        val buf: StringBuffer = StringBuffer(str.length)
        while (matcher.find()) {
            val ch: String = matcher.group(1).toInt(16).toChar().toString()
            // quoteReplacement is needed because the decoded character may be '$' or '\', which
            // appendReplacement would otherwise read as a group reference or an escape.
            matcher.appendReplacement(buf, Matcher.quoteReplacement(ch))
        }
        matcher.appendTail(buf)
        return buf.toString()
    }

    fun getString(context: Context, @StringRes resId: Int): String {
        return context.resources.getString(resId)
    }

    fun getString(context: Context, @StringRes resId: Int, vararg args: Any?): String {
        return context.getString(resId, *args)
    }

    /**
     * text needs at least one character; for an empty string, substring(0, 1) throws.
     */
    fun toFirstCapital(text: String): String {
//        从索引0开始，截取一个字符
        val substring: String = text.substring(0, 1)
//        将第一个字符转换为大写，然后和text中从索引1开始截取的字符串拼接在一起
        return substring.uppercase(Locale.getDefault()) + text.substring(1)
    }

    /**
     * 汉字转数字
     * */
    fun chineseNumToInt(chinese: String): Int {
        val current = chinese.toCharArray()
        val basicChnNums = "零一二三四五六七八九十".toCharArray()
        val basicChnPureNums = "〇壹贰叁肆伍陆柒捌玖拾".toCharArray()
        val chnMap = HashMap<Char, Int>()
        var size: Int
        // 单个数独立出来直接转
        if (current.size > 1 && chinese.matches(Regex("^[〇零一二三四五六七八九壹贰叁肆伍陆柒捌玖]$"))) {
            size = basicChnNums.size
            for (i in 0 until size) {
                chnMap[basicChnNums[i]] = i
            }

            size = basicChnPureNums.size
            for (i in 0 until size) {
                chnMap[basicChnPureNums[i]] = i
            }
            size = current.size
            for (i in 0 until size) {
                current[i] = (chnMap[current[i]]!! + '0'.code).toChar()
            }
            val newChinese = String(current)
            return newChinese.toInt()
        }

        // total holds the value already scaled by 亿, result the running value below that, and ten
        // the digits still waiting for a unit.
        var total = 0
        var result = 0
        var ten = 0

        size = basicChnNums.size
        for (i in 0 until size) {
            chnMap[basicChnNums[i]] = i
        }

        size = basicChnPureNums.size
        for (i in 0 until size) {
            chnMap[basicChnPureNums[i]] = i
        }

        // Units and the colloquial 两 share the map with the digits; a character missing from the
        // map makes a !! fail, and the catch turns that into -1.
        chnMap['两'] = 2
        chnMap['百'] = 100
        chnMap['佰'] = 100
        chnMap['千'] = 1000
        chnMap['仟'] = 1000
        chnMap['万'] = 10000
        chnMap['亿'] = 100000000

        try {
            size = current.size
            // For "三百二十五": 三 sets ten to 3, 百 adds 300 to result, 二 sets ten to 2, 十 adds 20, 五
            // sets ten to 5, and the final result += ten gives 325.
            for (i in 0 until size) {
                val temp = chnMap[current[i]]
                if (chnMap[current[i]] == 100000000) {
                    result += ten
                    result *= temp!!
                    // 将result放到total中
                    total = total * 100000000 + result
                    result = 0
                    ten = 0
                } else if (chnMap[current[i]] == 10000) {
                    result += ten
                    result *= temp!!
                    ten = 0
                } else if (chnMap[current[i]]!! < 10) {
                    // Handles a shortened trailing digit after a unit: in "三百五", 五 is last and 百
                    // is above 10, so ten = 5*100/10 = 50 and the total is 350. 十 is exactly 10,
                    // so "三十五" takes the normal branch.
                    if (i >= 2 && i == current.size - 1 && chnMap[current[i - 1]]!! > 10) {
                        ten = temp!! * chnMap[current[i - 1]]!! / 10
                    } else {
                        ten = ten * 10 + temp!!
                    }
                } else {
                    //result  100以内
                    if (ten == 0) {
                        // A unit with no digit before it counts as one, so "十二" gives 10 + 2 = 12.
                        ten = 1
                    }
                    result += ten * temp!!
                    ten = 0
                }
            }
            //末尾的数拼接
            result += ten
            return total + result
        } catch (e: Exception) {
            return -1
        }
    }

    /**
     * Unicode转汉字
     * */
    fun unescape(text: String): String {
        val buffer = StringBuffer()
        buffer.ensureCapacity(text.length)
        var msgStartPos = 0
        var percentStartPos = 0
        while (msgStartPos < text.length) {
            // Each pass either decodes one escape at msgStartPos or copies the plain run up to the
            // next '%', so the loop always moves forward.
            percentStartPos = text.indexOf("%", msgStartPos, false)
            if (percentStartPos == msgStartPos) {
                // "%uXXXX" reads four hex digits and "%XX" reads two, so "%20" becomes a space; a
                // '%' too close to the end, or one followed by non-hex characters, throws, because
                // nothing here catches.
                if (text[percentStartPos + 1] == 'u') {
                    val str = text.substring(percentStartPos + 2, percentStartPos + 6)
                    buffer.append(str.toInt(16).toChar())
                    msgStartPos = percentStartPos + 6
                } else {
                    val str = text.substring(percentStartPos + 1, percentStartPos + 3)
                    buffer.append(str.toInt(16).toChar())
                    msgStartPos = percentStartPos + 3
                }
            } else if (percentStartPos == -1) {
                buffer.append(text.substring(msgStartPos))
                msgStartPos = text.length
            } else {
                buffer.append(text.substring(msgStartPos, percentStartPos))
                msgStartPos = percentStartPos
            }
        }
        return buffer.toString()
    }

    /**
     * 汉字转Unicode
     * */
    fun escape(text: String): String {
        val buffer = StringBuilder()
        buffer.ensureCapacity(text.length * 6)

        for (c in text) {
            // Letters with a case, non-ASCII ones included, and digits pass through unchanged;
            // everything else is escaped, so a space becomes "%20".
            if (c.isDigit() || c.isLowerCase() || c.isUpperCase()) {
                buffer.append(c)
                continue
            }

            if (c < 256.toChar()) {
                buffer.append('%')
                // Pads single hex digits so that every escape below 256 has exactly two digits,
                // which matches the fixed two-character read in unescape.
                if (c < '\u0010') {
                    buffer.append('0')
                }

                buffer.append(c.code.toString(16))
            } else {
                buffer.append('%').append('u')
                // Codes from 256 up give three or four hex digits and are padded to four.
                buffer.append(c.code.toString(16).padStart(4, '0'))
            }
        }

        return buffer.toString()
    }

    /**
     * 格式化html文字
     * */
    fun formatHtml(text: String): String {
        var text = text
        if (!TextUtils.isEmpty(text)) {
            // This must run before the general tag removal so that line-breaking tags become
            // newlines instead of vanishing.
            text = text.replace("(?i)<(br[\\s/]*|/*p.*?|/*div.*?)>".toRegex(), "\n")
            // This character class matches any tag, not just script tags, and "&nbsp;" is removed
            // outright rather than turned into a space.
            text = text.replace("<[script>]*.*?>|&nbsp;".toRegex(), "")
            // Each line break, with the whitespace around it, becomes one newline followed by two
            // full-width spaces as a paragraph indent.
            text = text.replace("\\s*\\n+\\s*".toRegex(), "\n${StringUtil.FULL_SPACE_STR}${StringUtil.FULL_SPACE_STR}")
            // Leading newlines and whitespace are replaced by the same two-space indent, so the
            // first paragraph matches the others.
            text = text.replace("^[\\n\\s]+".toRegex(), FULL_SPACE_STR + FULL_SPACE_STR)
            text = text.replace("[\\n\\s]+$".toRegex(), "") //替换尾部回车换行
        } else {
            text = ""
        }
        return text
    }
}
