package com.im.sdk.db.model

/** A stored notice template: [content] is the JSON text of its operator, target and other texts. */
class IMTemplateEntity(
    var action: String?,
    var lang: String?,
    var content: String?
)
