// Stands for Restring's StringRepository (dev.b3nedikt.restring): where Restring keeps the strings,
// plural strings and string arrays per locale. The app's component layer names it Repository.
package dev.b3nedikt.restring

import java.util.Locale

interface StringRepository : BaseStringRepository {
    val supportedLocales: Set<Locale>
}

typealias Repository = StringRepository
