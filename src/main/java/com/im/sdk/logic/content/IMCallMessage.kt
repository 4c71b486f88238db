/*
 * Describes a call record; its nested enums give the stored integers for the type and callType
 * fields.
 */
package com.im.sdk.logic.content

/** A call's record: how it ended ([Type]), how long it took, voice or video ([CallType]). */
class IMCallMessage(
    var type: Int? = null,
    var duration: Long? = null,
    var callType: Int? = null,
    var operatorId: String? = null
) {
    enum class Type(val value: Int) {
        CANCEL(1)
    }

    enum class CallType(val value: Int) {
        VOICE(1)
    }
}
