// Part of the Restring replacement (dev.b3nedikt.restring): the Resources of a context wrapped by
// Restring.wrapContext. Text getters look the id's entry name up in the repository for
// Restring.locale and fall back to the wrapped resources; everything else is the wrapped app's.
package dev.b3nedikt.restring

import android.content.res.Resources

internal class RestringResources(private val baseResources: Resources) :
    Resources(baseResources.assets, baseResources.displayMetrics, baseResources.configuration) {

    override fun getText(id: Int): CharSequence = repositoryText(id) ?: baseResources.getText(id)

    override fun getText(id: Int, def: CharSequence?): CharSequence? = repositoryText(id) ?: baseResources.getText(id, def)

    override fun getString(id: Int): String = getText(id).toString()

    override fun getString(id: Int, vararg formatArgs: Any?): String =
        String.format(baseResources.configuration.locales[0], getString(id), *formatArgs)

    override fun getQuantityText(id: Int, quantity: Int): CharSequence =
        entryName(id)?.let { key ->
            Restring.stringRepository?.getQuantityString(Restring.locale, key)
                ?.get(PluralKeyword.fromQuantity(quantity, Restring.locale))
        } ?: baseResources.getQuantityText(id, quantity)

    override fun getQuantityString(id: Int, quantity: Int): String = getQuantityText(id, quantity).toString()

    override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String =
        String.format(baseResources.configuration.locales[0], getQuantityString(id, quantity), *formatArgs)

    override fun getTextArray(id: Int): Array<CharSequence> =
        entryName(id)?.let { key -> Restring.stringRepository?.getStringArray(Restring.locale, key) }
            ?.map { it }?.toTypedArray() ?: baseResources.getTextArray(id)

    override fun getStringArray(id: Int): Array<String> =
        entryName(id)?.let { key -> Restring.stringRepository?.getStringArray(Restring.locale, key) }
            ?.map { it.toString() }?.toTypedArray() ?: baseResources.getStringArray(id)

    private fun repositoryText(id: Int): CharSequence? =
        entryName(id)?.let { key -> Restring.stringRepository?.getString(Restring.locale, key) }

    private fun entryName(id: Int): String? =
        try {
            baseResources.getResourceEntryName(id)
        } catch (e: NotFoundException) {
            null
        }
}
