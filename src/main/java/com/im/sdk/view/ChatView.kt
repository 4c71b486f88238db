/*
 * Defines the callback that cell views use to report taps to the chat screen.
 */
package com.im.sdk.view

import android.view.View
import com.im.sdk.view.vo.IMMessageVo

/**
 * The chat screen, which lives in the caller's app; the cells report their taps to its
 * [ChatDelegate].
 */
class ChatView {

    /**
     * One method serves both tap kinds, told apart by isLongClick.
     */
    interface ChatDelegate {
        /** [message] at [position] was tapped, or long-pressed when [isLongClick]. */
        fun onMessageClick(view: View, position: Int, message: IMMessageVo?, isLongClick: Boolean)
    }
}
