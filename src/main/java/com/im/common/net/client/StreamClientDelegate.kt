/*
 * Abstracts the transport so API calls only supply a path, a JSON body and an answer type. They
 * get the raw answer text back.
 */
package com.im.common.net.client

import com.im.common.net.ResponseResult
import com.im.common.net.config.Net
import java.lang.reflect.Type

/**
 * Sends a request to the IM server; [type] names the type its answer is read as.
 */
interface StreamClientDelegate {

    suspend fun request(net: Net, token: String, data: String?, path: String, type: Type): ResponseResult<String>

    suspend fun requestNoToken(net: Net, data: String?, path: String, type: Type): ResponseResult<String>
}
