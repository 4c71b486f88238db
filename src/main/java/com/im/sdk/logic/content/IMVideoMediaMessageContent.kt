/*
 * Carries a video's stored file together with a separate Poster for its cover image.
 */
package com.im.sdk.logic.content

/** A video (type 4), with its poster image. */
class IMVideoMediaMessageContent(
    var objectId: String? = null,
    var bucketId: String? = null,
    var duration: Long? = null,
    var poster: Poster? = null,
    var transferType: Int? = null,
    fileType: String? = null
) : IMMediaMessageContent(fileType) {

    /**
     * The poster has its own object id, file type and size, apart from the video's.
     */
    class Poster(
        var objectId: String? = null,
        var fileType: String? = null,
        var width: Float? = null,
        var height: Float? = null
    )
}
