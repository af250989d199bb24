// Stands for the method part of Restring's string repository (dev.b3nedikt.restring.StringRepository).
// Declared in Java so that each implementation in the app may state its own nullability and array
// variance for these methods; StringRepository (Kotlin) adds the supportedLocales property.
package dev.b3nedikt.restring;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public interface BaseStringRepository {
    CharSequence getString(Locale locale, String key);

    Map<String, CharSequence> getStrings(Locale locale);

    void setStrings(Locale locale, Map<String, CharSequence> strings);

    /** Puts one string, keeping the locale's other strings. */
    default void setString(Locale locale, String key, CharSequence value) {
        Map<String, CharSequence> current = getStrings(locale);
        Map<String, CharSequence> strings = current == null ? new HashMap<>() : new HashMap<>(current);
        strings.put(key, value);
        setStrings(locale, strings);
    }

    Map<PluralKeyword, CharSequence> getQuantityString(Locale locale, String key);

    Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);

    void setQuantityStrings(Locale locale, Map<String, Map<PluralKeyword, CharSequence>> quantityStrings);

    /** Puts one plural string, keeping the locale's other plural strings. */
    default void setQuantityString(Locale locale, String key, Map<PluralKeyword, CharSequence> quantityString) {
        Map<String, Map<PluralKeyword, CharSequence>> current = getQuantityStrings(locale);
        Map<String, Map<PluralKeyword, CharSequence>> strings = current == null ? new HashMap<>() : new HashMap<>(current);
        strings.put(key, quantityString);
        setQuantityStrings(locale, strings);
    }

    CharSequence[] getStringArray(Locale locale, String key);

    void setStringArray(Locale locale, String key, CharSequence[] stringArray);

    Map<String, CharSequence[]> getStringArrays(Locale locale);

    void setStringArrays(Locale locale, Map<String, CharSequence[]> stringArrays);
}
