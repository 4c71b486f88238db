package com.im.sdk.config

/**
 * The caller's settings for the chat views; the cell views only pass it on.
 */
class IMUiSetting
