/*
 * Builds an avatar's cache path without checking that the file exists.
 */
package com.im.common.oss.bucket.image

import com.im.common.oss.FileName
import com.im.common.oss.filemanager.FileCacheServerImpl

object AvatarThumb {

    /**
     * The cached file of an avatar, [text] being its object id; null when there is no avatar.
     */
    @JvmStatic
    fun getAvatarLocalPath(text: String?, fileType: String?): String? {
        if (text.isNullOrEmpty()) return null
        // For example, "a1" with "jpg" gives <cache dir>a1.jpg, and a null file type adds no
        // extension.
        return FileCacheServerImpl.INSTANCE.fileCacheDirectory + FileName.createFileName(text).imFileName + (fileType?.let { ".$it" } ?: "")
    }
}
