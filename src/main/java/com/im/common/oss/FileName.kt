/*
 * Derives cache file names from an object id; thumbnails append their size, so id "abc" at 240 by
 * 180 becomes "abc_240x180".
 */
package com.im.common.oss

/**
 * The local file names of a stored object: the original's and its thumbnails'.
 */
class FileName private constructor(val imFileName: String) {

    fun createThumbFileName(width: Int, height: Int): String = "${imFileName}_${width}x$height"

    companion object {
        @JvmStatic
        fun createFileName(objectId: String) = FileName(objectId)
    }
}
