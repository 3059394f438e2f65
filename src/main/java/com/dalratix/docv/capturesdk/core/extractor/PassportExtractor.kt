package com.dalratix.docv.capturesdk.core.extractor

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect

/**
 * Finds the machine-readable zone of a passport's data page: the two lowest text lines, in the
 * page's lower half, each running across most of its width. Answers the zone's flattened Rect.
 */
class PassportExtractor(private val bitmap: Bitmap, private val listener: ExtractionListener) {
    fun extract() = extractOffMain({ findZone()?.flattenToString() }, listener::onExtracted)

    private fun findZone(): Rect? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        val lines = mutableListOf<Rect>()
        var line: Rect? = null
        for (y in 0 until height) {
            val dark = (0 until width).filter { isDark(pixels[y * width + it]) }
            if (dark.size * TEXT_ROW_SHARE < width) {
                line?.let(lines::add)
                line = null
            } else {
                val row = Rect(dark.first(), y, dark.last() + 1, y + 1)
                line = line?.apply { union(row) } ?: row
            }
        }
        line?.let(lines::add)
        val zone = lines.takeLast(2)
        if (zone.size < 2 || zone[0].top < height / 2 || zone.any { it.width() * 5 < width * 3 }) return null
        return Rect(zone[0]).apply { union(zone[1]) }
    }

    private fun isDark(pixel: Int) =
        Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114 < 128_000

    private companion object {
        /** A row with fewer dark pixels than one in this many is blank. */
        const val TEXT_ROW_SHARE = 50
    }
}
