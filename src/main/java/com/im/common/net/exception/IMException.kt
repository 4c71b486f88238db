/*
 * Builds the SDK's exception from IMError entries, so every failure carries a numeric code and
 * matching text. parse turns any caught throwable into a ready Failure result.
 */
package com.im.common.net.exception

import com.im.common.net.ResponseResult
import java.io.IOException

class IMException(val code: Int, message: String?) : Exception(message) {

    companion object {
        /** The common failure, for a request that failed for no more precise reason. */
        @JvmStatic
        fun common() = IMException(IMError.ERROR_COMMON.code, IMError.ERROR_COMMON.dec)

        /** A connection fault gives [IMError.ERROR_NETWORK]; anything else the common failure. */
        @JvmStatic
        fun parse(e: Throwable): ResponseResult.Failure {
            // Only IOException and its subclasses count as network errors (-2); a
            // RuntimeException, for example, gives the common code -1.
            val error = if (e is IOException) IMError.ERROR_NETWORK else IMError.ERROR_COMMON
            return ResponseResult.Failure(IMException(error.code, error.dec))
        }
    }
}
