/*
 * Loads the chat colours from resources into one shared model. The singleton is created on first
 * use, and the model reads every colour once when it is built, so later resource changes are not
 * seen.
 */
package com.im.sdk.view.theme

import com.blankj.utilcode.util.Utils
import com.im.sdk.R

/**
 * The chat's theme: its colours, read from the colour resources.
 */
class IMThemeUtils private constructor() {

    /**
     * Built together with the singleton, so it is the same model for the process's lifetime.
     */
    val colorModel = IMColorModel()

    companion object {
        // Renamed so Java sees instance(), avoiding a clash with getInstance() below.
        @get:JvmName("instance")
        val instance: IMThemeUtils by lazy { IMThemeUtils() }

        @JvmStatic
        fun getInstance(): IMThemeUtils = instance
    }

    class IMColorModel {
        /**
         * Context.getColor(int) requires API level 23 or higher.
         */
        private fun color(id: Int) = Utils.getApp().getColor(id)

        val chatDetailMeTextColor = color(R.color.chat_detail_me_text)
        val chatDetailMeTextBgColor = color(R.color.chat_detail_me_text_bg)
        val chatDetailMeTextFrameColor = color(R.color.chat_detail_me_text_frame)
        val chatDetailMeTimeColor = color(R.color.chat_detail_me_time)
        val chatDetailReceiveTextColor = color(R.color.chat_detail_receive_text)
        val chatDetailReceiveTextBgColor = color(R.color.chat_detail_receive_text_bg)
        val chatDetailReceiveTextFrameColor = color(R.color.chat_detail_receive_text_frame)
        val chatDetailReceiveTimeColor = color(R.color.chat_detail_receive_time)
        val chatDetailHorizontalCardTextColor = color(R.color.chat_detail_horizontal_card_text)
    }
}
