package com.im.sdk.view.theme

import com.blankj.utilcode.util.ColorUtils
import com.im.sdk.R

/**
 * The chat's theme: its colours, read from the colour resources.
 */
class IMThemeUtils private constructor() {

    val colorModel = IMColorModel()

    companion object {
        @get:JvmName("instance")
        val instance: IMThemeUtils by lazy { IMThemeUtils() }

        @JvmStatic
        fun getInstance(): IMThemeUtils = instance

        @JvmStatic
        fun getInstance1(): IMThemeUtils = instance
    }

    class IMColorModel {
        val chatDetailMeTextColor = ColorUtils.getColor(R.color.chat_detail_me_text)
        val chatDetailMeTextBgColor = ColorUtils.getColor(R.color.chat_detail_me_text_bg)
        val chatDetailMeTextFrameColor = ColorUtils.getColor(R.color.chat_detail_me_text_frame)
        val chatDetailMeTimeColor = ColorUtils.getColor(R.color.chat_detail_me_time)
        val chatDetailReceiveTextColor = ColorUtils.getColor(R.color.chat_detail_receive_text)
        val chatDetailReceiveTextBgColor = ColorUtils.getColor(R.color.chat_detail_receive_text_bg)
        val chatDetailReceiveTextFrameColor = ColorUtils.getColor(R.color.chat_detail_receive_text_frame)
        val chatDetailReceiveTimeColor = ColorUtils.getColor(R.color.chat_detail_receive_time)
        val chatDetailHorizontalCardTextColor = ColorUtils.getColor(R.color.chat_detail_horizontal_card_text)
    }
}
