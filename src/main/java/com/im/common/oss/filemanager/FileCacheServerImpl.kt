/*
 * Resolves the SDK's download cache folder; the private constructor makes INSTANCE the one shared
 * object.
 */
package com.im.common.oss.filemanager

import com.blankj.utilcode.util.PathUtils
import java.io.File

/**
 * Where downloaded files are kept: "<external app cache>/IMSDK_File/".
 */
class FileCacheServerImpl private constructor() {

    /**
     * Recomputed on each read, and it always ends with a separator so file names append directly.
     */
    val fileCacheDirectory: String
        get() = PathUtils.getExternalAppCachePath() + File.separator + "IMSDK_File" + File.separator

    companion object {
        @JvmField
        val INSTANCE = FileCacheServerImpl()
    }
}
