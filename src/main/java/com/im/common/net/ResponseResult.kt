/*
 * Carries a request's outcome so callers branch on its kind instead of catching exceptions.
 */
package com.im.common.net

import com.im.common.net.exception.IMException

/**
 * The outcome of a request: a [Success] with its value, or a [Failure] that serves as any result.
 */
sealed class ResponseResult<out T> {
    data class Success<out T>(val value: T) : ResponseResult<T>()
    /**
     * Nothing as the type argument lets one Failure stand for any T.
     */
    data class Failure(val exception: IMException) : ResponseResult<Nothing>()
}
