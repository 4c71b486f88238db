package com.im.sdk.logic.content

/** The content of a card of the second kind (type 23); the chat rows only tell it by its type. */
class IMCardV2MessageContent
