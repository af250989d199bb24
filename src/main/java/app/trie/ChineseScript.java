/*
 * Converts text between simplified and traditional Chinese characters by delegating to the
 * library's two ready-made converters.
 */
package app.trie;

import com.luhuiguo.chinese.Converter;

public class ChineseScript {
	
	public static String toTraditional(String simplifiedStr) {
		return Converter.TRADITIONAL.convert(simplifiedStr);
	}
	
	public static String toSimplified(String traditionalStr) {
		return Converter.SIMPLIFIED.convert(traditionalStr);
	}
	
}
