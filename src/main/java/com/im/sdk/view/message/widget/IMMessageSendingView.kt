/*
 * Shows a sending icon only for the Sending status code, and any other status clears the image.
 */
package com.im.sdk.view.message.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.im.sdk.R
import com.im.sdk.db.constant.IMMessageStatus

/** An outgoing message's send state: an icon while it is being sent, nothing once it is. */
class IMMessageSendingView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    fun showMessageStatus(status: Int, isSingle: Boolean) {
        // Resource id 0 removes the current drawable, leaving the view empty.
        setImageResource(if (status == IMMessageStatus.Sending.value()) R.drawable.ic_message_sending else 0)
    }
}
