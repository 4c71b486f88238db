/*
 * Stored by ordinal, so IMAGE is 0 and FILE is 3; reordering the entries changes stored meanings.
 */
package com.im.sdk.logic.content

enum class IMAttachmentType {
    IMAGE, AUDIO, VIDEO, FILE
}
