package com.tormelin.ereader.core.cache

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ALocalCacheTest {
    @Test
    fun anEntryWithALifetimeIsGoneOnceItHasPassed() {
        val cache = ALocalCache.get(RuntimeEnvironment.getApplication(), "preview")
        cache.put("chapter1", "{\"title\":\"One\"}", 1)
        cache.put("bookshelf", "[]")
        assertEquals("{\"title\":\"One\"}", cache.getAsString("chapter1"))

        Thread.sleep(1100)

        assertNull(cache.getAsString("chapter1"))
        assertEquals("[]", cache.getAsString("bookshelf"))
    }
}
