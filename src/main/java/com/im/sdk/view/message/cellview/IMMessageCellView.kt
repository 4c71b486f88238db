/*
 * Base row holder for a message list. onBind records the position and the message, and later calls
 * read them back, so clicks and status updates act on whatever was bound last. Subclasses override
 * onBind to fill their views and call through to keep this state.
 */
package com.im.sdk.view.message.cellview

import android.view.View
import com.im.common.oss.OSS
import com.im.sdk.IMSdk
import com.im.sdk.R
import com.im.sdk.config.IMUiSetting
import com.im.sdk.view.ChatView
import com.im.sdk.view.message.widget.IMMessageContainerView
import com.im.sdk.view.vo.IMMessageVo

/**
 * The holder of one message's row: it keeps the position and message it was last bound with, and
 * hands taps on to the caller's [ChatView.ChatDelegate].
 */
open class IMMessageCellView(
    val itemView: View,
    oss: OSS?,
    val imContext: IMSdk.IMSDKContext,
    private val delegate: ChatView.ChatDelegate?,
    userDelegate: IMSdk.IMDelegate?,
    uiSetting: IMUiSetting
) {
    /**
     * Stays -1 until the first bind.
     */
    var layoutPosition = -1
        private set
    private var item: IMMessageVo? = null

    /**
     * Looked up on every read; null when the row layout has no container.
     */
    val messageContainerView: IMMessageContainerView?
        get() = itemView.findViewById(R.id.messageContainerView)

    open fun onBind(message: IMMessageVo, position: Int) {
        layoutPosition = position
        item = message
    }

    /** With no payloads this is the full bind, as in a list adapter. */
    open fun onBind(message: IMMessageVo, position: Int, payloads: MutableList<Any>) {
        // Binds that carry payloads record nothing here.
        if (payloads.isEmpty()) onBind(message, position)
    }

    fun updateMessageStatus(status: Int) {
        // Changes the bound message object itself, so later reads see the new status.
        item?.status = status
    }

    /**
     * Any index other than the bound one gives null, guarding against stale positions.
     */
    fun getItem(position: Int): IMMessageVo? = if (position == layoutPosition) item else null

    fun onItemViewClick(view: View, position: Int, item: IMMessageVo?, isLongClick: Boolean) {
        delegate?.onMessageClick(view, position, item, isLongClick)
    }

    /** A tap anywhere on the bubble. */
    fun processFullClick() {
        // Falls back to the row view when the layout has no container.
        onItemViewClick(messageContainerView ?: itemView, layoutPosition, getItem(layoutPosition), false)
    }
}
