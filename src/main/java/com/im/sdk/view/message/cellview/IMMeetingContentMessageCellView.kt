/*
 * Renders one chat bubble that records the outcome of a voice or video call, and keeps it current
 * as the message's status and time change. A full bind sets padding, theme colors and the outline
 * drawable by message direction. It then builds the call text and icon from the meeting content
 * and fills in time and delivery status. A partial bind reads a Bundle of changed fields and
 * refreshes only status or time, and only while the payload's message id matches the message
 * stored by the last full bind. That stored message is the shared state: setSendTime both writes
 * its creation time and reads it back to format the label.
 */
package com.im.sdk.view.message.cellview

import android.os.Bundle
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
import com.im.sdk.view.ChatView
import com.im.sdk.view.ext.click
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
 * All six constructor arguments go straight to IMMessageCellView; this class adds only the click
 * wiring and the bind logic below.
 */
class IMMeetingContentMessageCellView(
    view: View,
    oss: OSS?,
    imContext: IMSdk.IMSDKContext,
    userDelegate: IMSdk.IMDelegate? = null,
    delegate: ChatView.ChatDelegate? = null,
    uiSetting: IMUiSetting = IMUiSetting()
) : IMMessageCellView(view, oss, imContext, delegate, userDelegate, uiSetting) {

    /**
     * Seven density-independent pixels converted once to pixels; it is the only non-zero padding
     * the bubble container receives.
     */
    private var dp7 = ConvertUtils.dp2px(7f)
    /**
     * Last message passed to the full onBind; it stays null until then, and setSendTime and the
     * partial bind's mid check both read it.
     */
    private var messageVo: IMMessageVo? = null

    init {
        // A tap anywhere on the bubble container is handed to the base class's processFullClick;
        // it is registered once per holder, so it covers every message later bound here.
        messageContainerView?.click {
            processFullClick()
        }
    }


    override fun onBind(message: IMMessageVo, position: Int) {
        // The base bind runs first, so every setting below takes precedence over anything it
        // applied to the same views.
        super.onBind(message, position)
        // Stored before setSendTime runs, because setSendTime reads direction and times from this
        // field rather than from its argument.
        messageVo = message
        // setPadding replaces all four sides, so an outgoing bubble gets dp7 on the right and zero
        // elsewhere, and an incoming one gets dp7 on the left; reapplying it on every bind matters
        // because a recycled holder may have shown the other direction.
        if (message.isOutMessage) {
            messageContainerView?.setPadding(0, 0, dp7, 0)
        } else {
            messageContainerView?.setPadding(dp7, 0, 0, 0)
        }

        // Both branches set the same four things (text color, bubble color, time color, outline
        // drawable) from the receive or me palette of the current theme, read at bind time so a
        // theme change shows on the next bind.
        if (!message.isOutMessage) {
            itemView.findViewById<TextView?>(R.id.im_message_text_content_tv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailReceiveTextColor)
            messageContainerView?.setMessageBackgroundColor(
                IMThemeUtils.getInstance().colorModel.chatDetailReceiveTextBgColor
            )
            itemView.findViewById<TextView?>(R.id.messageTimeTv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailReceiveTimeColor)
            val chatTextMessageOutLineDr =
                DrawableUtils.bgReceiveTextMessageOutLine(IMThemeUtils.getInstance().colorModel.chatDetailReceiveTextFrameColor)
            // Unlike the lookups above, this one is not null-safe, so the layout must contain
            // layoutTextMessage or the bind throws.
            itemView.findViewById<View>(R.id.layoutTextMessage).background =
                chatTextMessageOutLineDr
        } else {
            itemView.findViewById<TextView?>(R.id.im_message_text_content_tv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailMeTextColor)
            messageContainerView?.setMessageBackgroundColor(
                IMThemeUtils.getInstance().colorModel.chatDetailMeTextBgColor
            )
            itemView.findViewById<TextView?>(R.id.messageTimeTv)
                ?.setTextColor(IMThemeUtils.getInstance().colorModel.chatDetailMeTimeColor)
            val chatTextMessageOutLineDr =
                DrawableUtils.bgSenderTextMessageOutLine(IMThemeUtils.getInstance().colorModel.chatDetailMeTextFrameColor)
            itemView.findViewById<View>(R.id.layoutTextMessage).background =
                chatTextMessageOutLineDr
        }

        // The lookup here is typed non-null, so the content TextView must also exist in the
        // layout.
        showMeetingContent(
            itemView.findViewById<TextView>(R.id.im_message_text_content_tv),
            message
        )

        // Time and status come last; isSingle tells the status view whether the chat is
        // one-to-one, judged from onlyTwo.
        setSendTime(message.createTime)
        setMessageStatus(message.status, ChatId.isSingle(message.onlyTwo), message)
    }

    /**
     * Partial bind driven by change payloads: only the first payload is read, and only if it is a
     * Bundle, and each recognised key updates one piece while unknown keys are skipped.
     */
    override fun onBind(imMessage: IMMessageVo, position: Int, payloads: MutableList<Any>) {
        super.onBind(imMessage, position, payloads)
        if (payloads.isEmpty()) {
            return
        }

        // Stops a payload meant for another message from touching a recycled holder: after a
        // rebind, messageVo holds the newer message and its mid differs.
        if (imMessage.mid != messageVo?.mid) {
            return
        }

        val bundle = payloads[0]
        if (bundle is Bundle) {
            bundle.keySet().forEach {
                when (it) {
                    "MessageStatus" -> {
                        // The default of 0 is never reached here, since the key came from keySet.
                        val status = bundle.getInt("MessageStatus", 0)
                        setMessageStatus(status, ChatId.isSingle(imMessage.onlyTwo), imMessage)
                        // After the icon is refreshed, the base class's updateMessageStatus
                        // receives the same status.
                        updateMessageStatus(status)
                    }
                    "SendTime" -> {
                        // Routed through setSendTime, which also stores the value as
                        // messageVo.createTime, so later reads see the new time.
                        setSendTime(bundle.getLong("SendTime", 0L))
                    }
                }
            }
        }

    }


    /**
     * Outgoing messages show the status view and pass it both status and chat kind; incoming ones
     * hide it, because a recycled holder might still be showing it.
     */
    private fun setMessageStatus(status: Int, isSingle: Boolean, message: IMMessageVo) {
        if (message.isOutMessage) {
            itemView.findViewById<IMMessageSendingView?>(R.id.imMessageStatusImg)?.visible()
            itemView.findViewById<IMMessageSendingView?>(R.id.imMessageStatusImg)?.showMessageStatus(
                status,
                isSingle
            )
        } else {
            itemView.findViewById<IMMessageSendingView?>(R.id.imMessageStatusImg)?.gone()
        }
    }

    /**
     * The argument always overwrites createTime, but only outgoing messages display that field;
     * incoming messages display sendTime, so for them the stored value changes while the label
     * does not. If messageVo is null, both times fall back to 0L and displayTime to null.
     */
    private fun setSendTime(sendTime: Long) {
        messageVo?.createTime = sendTime
        val time = IMChatTime.getChatTimeSpanString(
            if (messageVo?.isOutMessage == true) (messageVo?.createTime
                ?: 0L) else (messageVo?.sendTime ?: 0L), messageVo?.displayTime
        )
        itemView.findViewById<TextView?>(R.id.messageTimeTv)?.text = time
    }


    /**
     * 展示通话结果
     * 1 结束  时长
     * 2 未接听
     * 3 忙线
     * 4 拒绝
     * 5 取消
     * 6 转为语音
     * 7 转为视频
     * 8 中断  时长
     *
     * @param content TextView
     * @param message IMMessage
     */
    private fun showMeetingContent(
        content: TextView, message: IMMessageVo
    ) {
        // With no meeting content, meetingResult is null, no branch below matches, and the
        // TextView keeps its previous text and icon.
        val meetingMessageContent = message.imMeetingMessageContent
        // Compared with createUid in every branch: a match picks the "me" strings and the call
        // icons, meaning this user started the call, otherwise the "other" strings and the
        // incoming icons.
        val uid = (imContext.me as? IMShareMeModel)?.uid ?: ""
        // meetingType 1 or 3 selects the voice icons; any other value, including missing content,
        // selects the video icons.
        var isVoice = meetingMessageContent?.meetingType == 1
        if (!isVoice) {
            isVoice = meetingMessageContent?.meetingType == 3
        }
        when (meetingMessageContent?.meetingResult) {
            1 -> {
                // Duration in milliseconds, where a missing start or end counts as 0L. Example:
                // start 1,000 and end 91,000 give 90,000, which millis2FitTimeSpan formats into
                // the end string's placeholder; a duration of 36,000,000 (exactly ten hours) or
                // more, or zero or less, fills the placeholder with an empty string instead.
                val duration = (meetingMessageContent?.endTime ?: 0L) - (meetingMessageContent?.startTime ?: 0L)
                /**
                 * <= 0 或 >= 10小时 不显示时长
                 */
                val des  : String =
                    when {
                        duration <= 0 -> {
                            String.format(
                                StringUtils.getString(R.string.video_call_singleremind_end),
                                ""
                            )
                        }
                        duration >= TimeUnit.HOURS.toMillis(10) -> {
                            String.format(
                                StringUtils.getString(R.string.video_call_singleremind_end),
                                ""
                            )
                        }
                        else -> {
                            String.format(
                                StringUtils.getString(R.string.video_call_singleremind_end),
                                IMMeetingTimeUtil.millis2FitTimeSpan(duration)
                            )
                        }
                    }

                // An ended call uses the answered icons, chosen by voice or video and by who
                // started it.
                setCallText(
                    message,
                    content,
                    des,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                )
            }
            // Results 2 through 5 differ only in their pair of strings; all of them use the
            // unanswered icons.
            2 -> {
                setCallText(
                    message,
                    content,
                    if (uid == meetingMessageContent?.createUid)
                        StringUtils.getString(R.string.video_call_singleremind_miss_me)
                    else
                        StringUtils.getString(R.string.video_call_singleremind_miss_other)
                    ,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                )
            }

            3 -> {
                setCallText(
                    message,
                    content,
                    if (uid == meetingMessageContent?.createUid)
                        StringUtils.getString(R.string.video_call_singleremind_busy_me)
                    else
                        StringUtils.getString(R.string.video_call_singleremind_busy_other)
                    ,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                )
            }
            4 -> {
                setCallText(
                    message,
                    content,
                    if (uid == meetingMessageContent?.createUid)
                        StringUtils.getString(R.string.video_call_singleremind_declined_me)
                    else
                        StringUtils.getString(R.string.video_call_singleremind_declined_other)
                    ,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                )
            }
            5 -> {
                setCallText(
                    message,
                    content,
                    if (uid == meetingMessageContent?.createUid)
                        StringUtils.getString(R.string.video_call_singleremind_canceled_me)
                    else
                        StringUtils.getString(R.string.video_call_singleremind_canceled_other)
                    ,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_unanswered else R.drawable.ic_chat_voice_meeting_incoming_unanswered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_unanswered else R.drawable.ic_chat_video_meeting_incoming_unanswered
                )
            }
            // Results 6 and 7 use a fixed string whoever started the call, together with the
            // answered icons.
            6 -> {
                val des = StringUtils.getString(R.string.string_meeting_change_to_group_voice)
                setCallText(
                    message,
                    content,
                    des,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                )
            }
            7 -> {
                val des = StringUtils.getString(R.string.string_meeting_change_to_group_video)
                setCallText(
                    message,
                    content,
                    des,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                )
            }
            8 -> {
                // Same duration rule as result 1, but here the duration text is appended to the
                // interrupted string rather than formatted into it, so an out-of-range duration
                // leaves the bare string.
                val duration = (meetingMessageContent?.endTime ?: 0L) - (meetingMessageContent?.startTime ?: 0L)
                /**
                 * <= 0 或 >= 10小时 不显示时长
                 */
                val des: String = when {
                            duration <= 0 -> {
                                ""
                            }
                            duration >= TimeUnit.HOURS.toMillis(10) -> {
                                ""
                            }
                            else -> {
                                IMMeetingTimeUtil.millis2FitTimeSpan(duration)
                            }
                        }

                setCallText(
                    message,
                    content,
                    StringUtils.getString(R.string.video_call_singleremind_interrupted) + des,
                    if (isVoice)
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_voice_meeting_call_answered else R.drawable.ic_chat_voice_meeting_incoming_answered
                    else
                        if (uid == meetingMessageContent?.createUid)
                            R.drawable.ic_chat_video_meeting_call_answered else R.drawable.ic_chat_video_meeting_incoming_answered
                )
            }
        }

    }

    private fun setCallText(
        message: IMMessageVo, textView: TextView, string: String, icon: Int
    ) {
        // The text replaces whatever a previous bind left in this recycled view.
        textView.text = string
        // The icon goes on the start edge (left in left-to-right layouts, right in right-to-left)
        // at its intrinsic size, and the zeros clear the other three edges.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    }
}
