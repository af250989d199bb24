// Stands for Restring's PluralKeyword (dev.b3nedikt.restring): the CLDR plural categories that key a
// plural string's forms.
package dev.b3nedikt.restring

import android.icu.text.PluralRules
import java.util.Locale

enum class PluralKeyword {
    ZERO, ONE, TWO, FEW, MANY, OTHER;

    companion object {
        /** The category the locale's plural rules give to [quantity], e.g. 1 in English is ONE. */
        fun fromQuantity(quantity: Int, locale: Locale): PluralKeyword =
            valueOf(PluralRules.forLocale(locale).select(quantity.toDouble()).uppercase(Locale.ROOT))
    }
}
