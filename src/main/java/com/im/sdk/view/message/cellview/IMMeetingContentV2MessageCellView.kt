/*
 * Renders one chat row for a voice or video call record. A full bind pads and colors the bubble by
 * message direction, then writes the call summary text and icon, the time label and the
 * sending-status indicator. The full onBind caches the message in messageVo, which both
 * setSendTime and the payload onBind read, so a full bind must come before any payload update on
 * the same holder. Payload updates arrive as a Bundle and refresh only the status or the time. The
 * call summary is picked from meetingResult, from whether the call was voice, and from whether the
 * current user created it.
 */
package com.im.sdk.view.message.cellview

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.im.common.oss.OSS
import com.im.sdk.IMSdk
import com.im.sdk.R
import com.im.sdk.config.IMUiSetting
import com.im.sdk.db.model.IMShareMeModel
import com.im.sdk.id.ChatId
import com.im.sdk.logic.content.IMMeetingMessageContentV2
import com.im.sdk.view.ChatView
import com.im.sdk.view.ext.gone
import com.im.sdk.view.ext.visible
import com.im.sdk.view.message.widget.IMMessageSendingView
import com.im.sdk.view.theme.DrawableUtils
import com.im.sdk.view.theme.IMThemeUtils
import com.im.sdk.view.time.IMChatTime
import com.im.sdk.view.time.IMMeetingTimeUtil
import com.im.sdk.view.vo.IMMessageVo
import java.util.concurrent.TimeUnit

/**
 * A reusable cell holder. Click handling is wired once in init, and all content is rewritten on
 * each bind. messageContainerView, itemView, layoutPosition and getItem come from the base cell.
 */
class IMMeetingContentV2MessageCellView(
    view: View,
    oss: OSS?,
    imContext: IMSdk.IMSDKContext,
    userDelegate: IMSdk.IMDelegate? = null,
    delegate: ChatView.ChatDelegate? = null,
    uiSetting: IMUiSetting = IMUiSetting()
) : IMMessageCellView(
    view,
    oss,
    imContext,
    delegate,
    userDelegate,
    uiSetting
) {
    /**
     * Seven dp converted to pixels once per holder, used as the bubble's padding on the side that
     * matches its direction.
     */
    private var dp7: Int = ConvertUtils.dp2px(7f)
    /**
     * Last message given to the full onBind; it stays null until the first bind.
     */
    private var messageVo: IMMessageVo? = null

    init {
        // A tap within 400 ms of the previous tap is dropped.
        val debounceTime = 400L
        messageContainerView?.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime: Long = 0
            override fun onClick(v: View) {
                if (debounceTime == 0L) {
                    onItemViewClick(v, layoutPosition, getItem(layoutPosition), false)
                } else {
                    if (SystemClock.elapsedRealtime() - lastClickTime > debounceTime) {
                        // Position and item are read at tap time, so they match wherever the
                        // recycled holder currently sits.
                        onItemViewClick(v, layoutPosition, getItem(layoutPosition), false)
                    }
                    // Updated on every tap, dropped ones included, so each tap restarts the
                    // window: with taps at 0, 300 and 600 ms after the first, only the first
                    // fires, because both gaps are 300 ms, which is not over 400.
                    lastClickTime = SystemClock.elapsedRealtime()
                }
            }
        })
    }

    override fun onBind(message: IMMessageVo, position: Int) {
        // The base bind runs first; messageVo is cached before setSendTime reads it.
        super.onBind(message, position)
        messageVo = message
        // Outgoing bubbles get the padding on the right, incoming bubbles on the left.
        if (message.isOutMessage == true) {
            messageContainerView?.setPadding(0, 0, dp7, 0)
        } else {
            messageContainerView?.setPadding(dp7, 0, 0, 0)
        }
        // All colors are reapplied on every bind because the holder is reused across incoming and
        // outgoing rows; this branch uses the receive palette and the else branch uses the sender
        // palette.
        if (!message.isOutMessage) {

            itemView.findViewById<TextView>(R.id.im_message_text_content_tv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailReceiveTextColor)
            messageContainerView?.setMessageBackgroundColor(IMThemeUtils.getInstance().colorModel.chatDetailReceiveTextBgColor)
            itemView.findViewById<TextView>(R.id.messageTimeTv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailReceiveTimeColor)
            val drawable = DrawableUtils.bgReceiveTextMessageOutLine(
                IMThemeUtils.getInstance().colorModel.chatDetailReceiveTextFrameColor,
                )
            // This lookup has no null check, so the layout must contain layoutTextMessage.
            itemView.findViewById<View>(R.id.layoutTextMessage).background = drawable
        } else {

            itemView.findViewById<TextView>(R.id.im_message_text_content_tv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailMeTextColor)
            messageContainerView?.setMessageBackgroundColor(IMThemeUtils.getInstance().colorModel.chatDetailMeTextBgColor)
            itemView.findViewById<TextView>(R.id.messageTimeTv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailMeTimeColor)
            val drawable = DrawableUtils.bgSenderTextMessageOutLine(
                IMThemeUtils.getInstance().colorModel.chatDetailMeTextFrameColor,
            )
            // Same requirement as the incoming branch: layoutTextMessage must exist in the layout.
            itemView.findViewById<View>(R.id.layoutTextMessage).background = drawable
        }
        // showMeetingContent takes a non-null TextView, so im_message_text_content_tv must exist
        // in the layout.
        showMeetingContent(
            itemView.findViewById<TextView>(R.id.im_message_text_content_tv),
            message
        )
        // The time label reads direction and timestamps from the messageVo cached above.
        setSendTime(message.createTime)
        // The status indicator is shown only for outgoing messages; see setMessageStatus.
        setMessageStatus(
            message.status,
            ChatId.isSingle(message.onlyTwo),
            message
        )

    }

    /**
     * Partial refresh for a row that is already bound. It reacts only to a Bundle in the first
     * payload entry.
     */
    override fun onBind(imMessage: IMMessageVo, position: Int, payloads: MutableList<Any>) {
        super.onBind(imMessage, position, payloads)
        // With no payloads, only the base bind's work is done here.
        if (payloads.isEmpty()) {
            return
        }
        // Ignores a payload whose message id differs from the one this holder last fully bound, so
        // a recycled holder does not take another row's update.
        if (imMessage.mid != this.messageVo?.mid) {
            return
        }
        // Only the first payload is examined; any later entries are ignored.
        val bundle = payloads[0]
        if (bundle !is Bundle) {
            return
        }
        // One Bundle may carry both keys, and each is applied; keys other than these two are
        // skipped.
        bundle.keySet().forEach {
            when (it) {
                "MessageStatus" -> {
                    // The key is known to be present, so the default 0 is returned only when the
                    // stored value is not an Int.
                    val messageStatus = bundle.getInt(
                        "MessageStatus",
                        0
                    )
                    setMessageStatus(
                        messageStatus,
                        ChatId.isSingle(imMessage.onlyTwo),
                        imMessage
                    )
                    // The new status is also passed to the base updateMessageStatus.
                    updateMessageStatus(messageStatus)
                }
                "SendTime" -> {
                    val sendTime = bundle.getLong(
                        "SendTime",
                        0
                    )
                    setSendTime(
                        sendTime
                    )
                }

            }
        }
    }

    /**
     * Shows the sending indicator with the given status for outgoing messages and hides it for
     * incoming ones, so a recycled holder never keeps an old indicator.
     */
    private fun setMessageStatus(
        status: Int,
        isSingle: Boolean,
        message: IMMessageVo
    ) {
        if (message.isOutMessage == true) {
            itemView.findViewById<IMMessageSendingView>(R.id.imMessageStatusImg)?.visible()
            itemView.findViewById<IMMessageSendingView>(R.id.imMessageStatusImg)
                ?.showMessageStatus(
                    status,
                    isSingle
                )
        } else {
            itemView.findViewById<IMMessageSendingView>(R.id.imMessageStatusImg)?.gone()
        }

    }

    /**
     * Stores the value into messageVo.createTime, then labels the row. For an outgoing message the
     * label uses that stored value. For an incoming one it uses messageVo.sendTime, so a passed
     * value of 5000 is saved but the label still shows sendTime. displayTime is passed along to
     * the formatter.
     */
    private fun setSendTime(sendTime: Long) {
        messageVo?.createTime = sendTime
        val date = IMChatTime
            .getChatTimeSpanString(
                if (messageVo?.isOutMessage == true) messageVo?.createTime ?: 0 else {
                    messageVo?.sendTime ?: 0
                }, messageVo?.displayTime
            )
        itemView.findViewById<TextView>(R.id.messageTimeTv)
            ?.text = date
    }

    /**
     * 显示语音、视频信息
     */
    private fun showMeetingContent(
        textView: TextView,
        message: IMMessageVo
    ) {
        // When the message has no V2 meeting content, the when below matches no branch and the
        // text view keeps whatever it showed before.
        val imMeetingContent: IMMeetingMessageContentV2? = message.imMeetingMessageContentV2
        // When the session user is not an IMShareMeModel, the uid falls back to an empty string.
        val currentUid = (imContext.me as? IMShareMeModel)?.uid ?: ""
        // 类型 1、3 为语音通话
        val isVoice: Boolean =
            (imMeetingContent?.meetingType == 1 || imMeetingContent?.meetingType == 3)

        // Results 1, 6, 7 and 8 use the answered icons. Results 2 through 5 use the unanswered
        // icons with text that depends on whether the current user created the call. Any other
        // value changes nothing.
        when (imMeetingContent?.meetingResult) {
            1 -> {
                // 已接听(语音或视频)
                val time = (imMeetingContent?.endTime
                    ?: 0) - (imMeetingContent?.startTime ?: 0)
                val text = when {
                    // Zero or negative durations, and durations of 10 hours (36,000,000 ms) or
                    // more, fill the template with an empty string instead of a time span.
                    time <= 0 -> {
                        // 通话时长为零
                        String.format(StringUtils.getString(R.string.video_call_singleremind_end), "")
                    }
                    time >= TimeUnit.HOURS.toMillis(10) -> {
                        // 通话时长超过10小时
                        String.format(StringUtils.getString(R.string.video_call_singleremind_end), "")
                    }
                    else -> {
                        String.format(
                            StringUtils.getString(R.string.video_call_singleremind_end),
                            IMMeetingTimeUtil.millis2FitTimeSpan(
                                time
                            )
                        )
                    }
                }
                // The current user is treated as the caller when their uid equals the call's
                // createUid; this picks the outgoing-call or incoming-call icon.
                val me = (currentUid == imMeetingContent?.createUid)
                setCallText(
                    message, textView, text,
                    when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                    }
                )
            }
            // For missed, busy, declined and canceled calls, the caller and the callee see
            // different strings but share the same unanswered icon pair.
            2 -> {
                // 未接听(语音或视频)
                val me = (currentUid == imMeetingContent?.createUid)
                val text =
                    if (me) StringUtils.getString(R.string.video_call_singleremind_miss_me) else StringUtils.getString(
                        R.string.video_call_singleremind_miss_other
                    )
                setCallText(
                    message, textView, text, when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                    }
                )
            }
            3 -> {
                // 占线(语音或视频)
                val me = (currentUid == imMeetingContent?.createUid)
                val text =
                    if (me) StringUtils.getString(R.string.video_call_singleremind_busy_me) else StringUtils.getString(
                        R.string.video_call_singleremind_busy_other
                    )
                setCallText(
                    message, textView, text, when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                    }
                )
            }
            4 -> {
                // 已拒绝(语音或视频)
                val me = (currentUid == imMeetingContent?.createUid)
                val text =
                    if (me) StringUtils.getString(R.string.video_call_singleremind_declined_me) else StringUtils.getString(
                        R.string.video_call_singleremind_declined_other
                    )
                setCallText(
                    message, textView, text, when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                    }
                )
            }
            5 -> {
                // 已取消(语音或视频)
                val me = (currentUid == imMeetingContent?.createUid)
                val text =
                    if (me) StringUtils.getString(R.string.video_call_singleremind_canceled_me) else StringUtils.getString(
                        R.string.video_call_singleremind_canceled_other
                    )
                setCallText(
                    message, textView, text, when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                    }
                )
            }
            // Switch-to-group results show fixed text without a duration, yet still pick voice or
            // video icons from meetingType, not from the switch direction.
            6 -> {
                // 音频切换
                val text = StringUtils.getString(
                    R.string.string_meeting_change_to_group_voice
                )
                val me = (currentUid == imMeetingContent?.createUid)
                setCallText(
                    message, textView, text, when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                    }
                )
            }
            7 -> {
                // 视频切换
                val text = StringUtils.getString(
                    R.string.string_meeting_change_to_group_video
                )
                val me = (currentUid == imMeetingContent?.createUid)
                setCallText(
                    message, textView, text, when {
                        isVoice -> if (me) R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                        else -> if (me) R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                    }
                )
            }

            8 -> {
                // 通话中断
                val isOut = (currentUid == imMeetingContent?.createUid)
                // Same duration bounds as result 1. For example, startTime 1000 and endTime 66000
                // give 65000 ms, which is formatted; 0 or 36,000,000 and above give an empty
                // suffix.
                val text: String =
                    // 计算通话时间长度
                    (imMeetingContent?.endTime ?: 0).minus(
                        (imMeetingContent?.startTime
                            ?: 0)
                    ).let {
                        if (it <= 0) {
                            ""
                        } else if (it >= TimeUnit.HOURS.toMillis(10)) {
                            ""
                        } else {
                            IMMeetingTimeUtil.millis2FitTimeSpan(it)
                        }
                    }
                val content = StringUtils.getString(R.string.video_call_singleremind_interrupted)
                // Unlike result 1, the duration is appended directly after the interrupted text
                // rather than placed into a template.
                setCallText(
                    message, textView, content + text, when {
                        isVoice -> if (isOut) R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                        else -> if (isOut) R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                    }
                )
            }

        }
    }

    /**
     * Puts the summary text into the view and sets the icon. The message parameter is not read.
     */
    private fun setCallText(
        message: IMMessageVo,
        text: TextView,
        string: String,
        icon: Int
    ) {
        text.text = string
        // The icon sits at the start side, meaning left in left-to-right layouts; a resource id of
        // 0 clears the top, end and bottom drawables.
        text.setCompoundDrawablesRelativeWithIntrinsicBounds(
            icon,
            0,
            0,
            0
        )
    }
}
