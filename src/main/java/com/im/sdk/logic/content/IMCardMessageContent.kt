/*
 * Holds a card's styled text as ordered pairs of value and colour.
 */
package com.im.sdk.logic.content

/** A card (type 19): runs of text, each in its own colour when it names one. */
class IMCardMessageContent(var text: List<Text>? = null) {

    class Text(var value: String? = null, var color: String? = null)
}
