/*
 * Wraps message content in a frame whose background colour the row sets.
 */
package com.im.sdk.view.message.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The bubble that holds a message's content. */
class IMMessageContainerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun setMessageBackgroundColor(color: Int) = setBackgroundColor(color)
}
