// Stands for Restring's RestringConfig (dev.b3nedikt.restring): the repository that holds the
// strings, the loader that fills it at init, and whether that load runs off the calling thread.
package dev.b3nedikt.restring

class RestringConfig private constructor(
    val stringRepository: StringRepository,
    val stringsLoader: Restring.StringsLoader?,
    val loadAsync: Boolean
) {
    class Builder {
        private var stringRepository: StringRepository? = null
        private var stringsLoader: Restring.StringsLoader? = null
        private var loadAsync = true

        fun loadAsync(loadAsync: Boolean) = apply { this.loadAsync = loadAsync }

        fun stringRepository(stringRepository: StringRepository) = apply { this.stringRepository = stringRepository }

        fun stringsLoader(stringsLoader: Restring.StringsLoader) = apply { this.stringsLoader = stringsLoader }

        fun build() = RestringConfig(
            requireNotNull(stringRepository) { "RestringConfig needs a stringRepository" },
            stringsLoader,
            loadAsync
        )
    }
}
