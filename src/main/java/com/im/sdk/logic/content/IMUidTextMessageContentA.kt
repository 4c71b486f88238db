package com.im.sdk.logic.content

/**
 * A system text with links (type 20): [text] is markup such as `<a color="#FF00FF" id="vip">Join</a>`,
 * and [temId] names the template it was made from.
 */
class IMUidTextMessageContentA(var text: String? = null, var temId: String? = null)
