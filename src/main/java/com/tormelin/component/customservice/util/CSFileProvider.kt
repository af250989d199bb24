/*
 * Empty subclass of AndroidX FileProvider that adds no behaviour of its own.
 */
package com.tormelin.component.customservice.util

import androidx.core.content.FileProvider

class CSFileProvider : FileProvider()
