/*
 * Computes thumbnail dimensions for two bounds, 240 for the list and 1280 for previews, using one
 * scaling rule.
 */
package com.im.common.oss.bucket.utils

/**
 * Thumbnail sizes: an image scaled down, keeping its aspect ratio, until its longer side fits.
 */
object ImThumbUtils {
    private const val THUMB_SIDE = 240
    private const val BIG_THUMB_SIDE = 1280

    /** The chat list's thumbnail, as width to height. */
    @JvmStatic
    fun getImgThumb(width: Int, height: Int): Pair<Int, Int> = fit(width, height, THUMB_SIDE)

    /** The preview's thumbnail of an original image, as width to height. */
    @JvmStatic
    fun getBigImgThumb(width: Int?, height: Int?): Pair<Int, Int> = fit(width ?: 0, height ?: 0, BIG_THUMB_SIDE)

    private fun fit(width: Int, height: Int, side: Int): Pair<Int, Int> {
        val longer = maxOf(width, height)
        // An image already within the bound keeps its size and is never scaled up.
        if (longer <= side) return Pair(width, height)
        // Integer division truncates: 1000x500 with side 240 gives 240x120, and 1000x333 gives
        // 240x79.
        return Pair(width * side / longer, height * side / longer)
    }
}
