/*
 * Fetches notice templates from the server and parses the answer. The transport returns raw JSON
 * text, which Gson reads into a response. Each item in that response can become a database entity
 * for NoticeDao.
 */
package com.im.sdk.api

import com.google.gson.Gson
import com.im.common.net.ResponseResult
import com.im.common.net.exception.IMException
import com.im.sdk.IMSdk
import com.im.sdk.db.model.IMTemplateEntity

/**
 * Fetches the notice templates from the IM server.
 */
object GetNoticeSettings {
    private const val PATH = "/getNoticeSettings"

    /** The server's templates; a failed request, or an answer that is not their JSON, fails. */
    suspend fun getNoticeSettings(imContext: IMSdk.IMSDKContext): ResponseResult<GetNoticeSettingsResponse?> {
        // "{}" is an empty JSON object body, and the request carries the session's token.
        val result = imContext.streamClient.request(imContext.net, imContext.token, "{}", PATH, GetNoticeSettingsResponse::class.java)
        return when (result) {
            is ResponseResult.Failure -> result
            is ResponseResult.Success -> try {
                // Gson returns null for empty text, hence the nullable success value.
                ResponseResult.Success(Gson().fromJson(result.value, GetNoticeSettingsResponse::class.java))
            } catch (e: Exception) {
                // Gson's parse errors are not IOExceptions, so a malformed answer becomes the
                // common failure.
                IMException.parse(e)
            }
        }
    }
}

class GetNoticeSettingsResponse(val items: List<GetNoticeSettingsItem>?)

/** One template: the texts of [content] for [action] in language [lang]. */
class GetNoticeSettingsItem(
    val content: ContentDto?,
    val action: String?,
    val lang: String?
) {
    /**
     * The content is stored as JSON text, and a null content becomes the text "null".
     */
    fun toTemplateEntity() = IMTemplateEntity(action, lang, Gson().toJson(content))
}

/** A notice's text as the operator, a target and anyone else sees it. */
class ContentDto(
    val operator: String?,
    val target: String?,
    val other: String?
)
