/*
 * Builds outlined bubble drawables with one square top corner. Both public methods share one
 * builder, which converts dp to pixels and sets a 1 dp stroke in the given colour.
 */
package com.im.sdk.view.theme

import android.graphics.drawable.GradientDrawable
import com.blankj.utilcode.util.ConvertUtils

/**
 * The outlines of the text bubbles: rounded but at the corner that points at the sender.
 */
object DrawableUtils {

    /** An incoming bubble's outline: its top left corner is square. */
    @JvmStatic
    fun bgReceiveTextMessageOutLine(color: Int) = outline(color, 0f, RADIUS_DP)

    /** An outgoing bubble's outline: its top right corner is square. */
    @JvmStatic
    fun bgSenderTextMessageOutLine(color: Int) = outline(color, RADIUS_DP, 0f)

    /**
     * The radius, in dp, of every rounded corner.
     */
    private const val RADIUS_DP = 12f

    private fun outline(color: Int, topLeftDp: Float, topRightDp: Float) = GradientDrawable().apply {
        val topLeft = ConvertUtils.dp2px(topLeftDp).toFloat()
        val topRight = ConvertUtils.dp2px(topRightDp).toFloat()
        val other = ConvertUtils.dp2px(RADIUS_DP).toFloat()
        // The pairs run top-left, top-right, bottom-right, bottom-left, each as x then y radius.
        cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight, other, other, other, other)
        setStroke(ConvertUtils.dp2px(1f), color)
    }
}
