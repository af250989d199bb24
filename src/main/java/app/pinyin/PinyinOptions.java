/*
 * Options type for the pinyin conversion method; it has no fields or settings.
 */
package app.pinyin;

public class PinyinOptions {
}
