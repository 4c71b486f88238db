/*
 * Renders emoji tokens as images inside a mutable text. createEmoji scans the text for bracketed
 * tokens, looks each one up in the name-to-drawable table, and spans the match in place. The
 * shared instance is created on first use.
 */
package com.im.common.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import com.blankj.utilcode.util.Utils
import com.im.sdk.R

/**
 * The SDK's emoji: a "[name]" token in a text shows as the image of that name.
 */
class ExpressionUtils private constructor() {

    /**
     * Keys include the brackets, so they compare against TOKEN's whole match.
     */
    private val emojis = mapOf(
        "[smile]" to R.drawable.im_emoji_smile,
        "[sad]" to R.drawable.im_emoji_sad
    )

    /**
     * Puts an image span of [width] x [height] pixels over each token of the table in [text];
     * other text, unknown tokens included, stays as it is. [sizeTag] names the size.
     */
    fun createEmoji(text: SpannableStringBuilder, width: Float, height: Float, sizeTag: String): SpannableStringBuilder {
        // The given builder is changed and returned, so the spans stay on the caller's object.
        TOKEN.findAll(text).forEach { token ->
            val res = emojis[token.value] ?: return@forEach
            val drawable = Utils.getApp().getDrawable(res) ?: return@forEach
            // Sizes are truncated to whole pixels, so 20.7 becomes 20.
            drawable.setBounds(0, 0, width.toInt(), height.toInt())
            // The span end is exclusive, hence last + 1; "[sad]" at index 0 covers 0 until 5.
            text.setSpan(ImageSpan(drawable), token.range.first, token.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    companion object {
        /**
         * Needs at least one non-bracket character inside, so "[[smile]]" yields only "[smile]".
         */
        private val TOKEN = Regex("\\[[^\\[\\]]+]")

        @JvmStatic
        val instance: ExpressionUtils by lazy { ExpressionUtils() }
    }
}
