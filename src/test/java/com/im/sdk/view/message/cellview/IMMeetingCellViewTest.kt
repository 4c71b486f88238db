/*
 * Robolectric tests for the two meeting-call cells. row() wraps a meeting content in an IMMessage
 * and converts it with transformToIMMessage under a test session. Each test then binds the row to
 * a freshly inflated meeting layout and reads the views back. Type 14 rows go to
 * IMMeetingContentMessageCellView and type 17 rows to IMMeetingContentV2MessageCellView, and both
 * must match one text table and one icon naming scheme. The delegate appends every tap to taps,
 * which the tap tests compare.
 */
package com.im.sdk.view.message.cellview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.im.sdk.R
import com.im.sdk.TestHost
import com.im.sdk.TestHost.ME
import com.im.sdk.logic.content.IMMeetingMessageContent
import com.im.sdk.logic.content.IMMeetingMessageContentV2
import com.im.sdk.logic.info.IMMessage
import com.im.sdk.view.ChatView
import com.im.sdk.view.vo.IMMessageVo
import com.im.sdk.view.vo.transformToIMMessage
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class IMMeetingCellViewTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val ctx by lazy { TestHost.session(null) }
    /**
     * JUnit makes a new instance per test, so taps starts empty in each test.
     */
    private val taps = mutableListOf<String>()
    private val delegate = object : ChatView.ChatDelegate {
        override fun onMessageClick(view: View, position: Int, message: IMMessageVo?, isLongClick: Boolean) {
            // Records the position and mid, so position 5 with mid m1 gives "5 m1"; isLongClick is
            // not recorded.
            taps.add("$position ${message?.mid}")
        }
    }

    @Before
    fun start() = TestHost.start()

    private fun inflate() = LayoutInflater.from(app).inflate(R.layout.im_message_meeting_cell, null)

    /**
     * Type 14 picks IMMeetingMessageContent and any other type picks the V2 content. The times
     * 1_000 and 66_000 lie 65 000 ms apart, which matches the 01:05 in texts.
     */
    private fun row(type: Int, result: Int, meetingType: Int, creator: String, sender: String = ME, mid: String = "m1") = runBlocking {
        val content = if (type == 14) IMMeetingMessageContent(meetingType, result, 1_000L, 66_000L, creator)
        else IMMeetingMessageContentV2(meetingType, result, 1_000L, 66_000L, creator)
        IMMessage(type, content, sender, mid = mid, sendTime = System.currentTimeMillis(), serverTime = System.currentTimeMillis())
            .transformToIMMessage(ctx)
    }

    /**
     * Each result maps to its text when the creator is me and when the creator is another user:
     * result 2 reads No answer to me and Missed call to another.
     */
    private val texts = mapOf(
        1 to ("Call duration 01:05" to "Call duration 01:05"), 2 to ("No answer" to "Missed call"),
        3 to ("Callee busy" to "Busy"), 4 to ("Declined by callee" to "Declined"), 5 to ("Canceled" to "Canceled by caller"),
        6 to ("Switched to voice call" to "Switched to voice call"), 7 to ("Switched to video call" to "Switched to video call"),
        8 to ("Call interrupted 01:05" to "Call interrupted 01:05")
    )

    /** Binds results 1..8 of [type], voice and video, made by me and by another, and checks text and icon. */
    private fun showsEachResult(type: Int, bind: (View, IMMessageVo) -> Unit) {
        // There are 32 binds, from 8 results by 2 media by 2 creators. The sender stays ME, so
        // only the creator changes the text and the icon.
        for (result in 1..8) for (media in listOf("voice" to 1, "video" to 2)) for (me in listOf(true, false)) {
            val view = inflate()
            bind(view, row(type, result, media.second, if (me) ME else "uid-other"))
            val text = view.findViewById<TextView>(R.id.im_message_text_content_tv)
            assertEquals(if (me) texts[result]!!.first else texts[result]!!.second, text.text.toString())
            // Results 2 to 5 count as unanswered, so video, another creator and result 3 expect
            // ic_chat_video_meeting_incoming_unanswered.
            val icon = "ic_chat_${media.first}_meeting_${if (me) "call" else "incoming"}_${if (result in 2..5) "unanswered" else "answered"}"
            val iconId = app.resources.getIdentifier(icon, "drawable", app.packageName)
            assertEquals("$type $result $icon", iconId, shadowOf(text.compoundDrawablesRelative[0]).createdFromResId)
            // All rows here are outgoing, so the 7 dp padding sits on the right; the incoming row
            // in the next test expects it on the left.
            assertEquals(ConvertUtils.dp2px(7f), view.findViewById<View>(R.id.messageContainerView).paddingRight)
        }
    }

    @Test
    fun showsEachCallResultWithItsTextAndIcon() = showsEachResult(14) { view, message ->
        IMMeetingContentMessageCellView(view, null, ctx).onBind(message, 0)
    }

    @Test
    fun showsSendStateAndTimeAndAppliesPayloadsToTheBoundMessageOnly() {
        val view = inflate()
        val cell = IMMeetingContentMessageCellView(view, null, ctx)
        val outgoing = row(14, 1, 1, ME)
        cell.onBind(outgoing, 3)
        val status = view.findViewById<ImageView>(R.id.imMessageStatusImg)
        val time = view.findViewById<TextView>(R.id.messageTimeTv)
        assertEquals(View.VISIBLE, status.visibility)
        assertNotNull(status.drawable)
        assertTrue(time.text.matches(Regex("\\d\\d:\\d\\d")))

        // 400 days back always falls in an earlier year, so afterwards the time text is expected
        // to outgrow the five characters of HH:mm.
        val lastYear = System.currentTimeMillis() - Duration.ofDays(400).toMillis()
        // A payload for another mid must be ignored, so the status icon stays.
        cell.onBind(row(14, 1, 1, ME, mid = "other"), 3, mutableListOf(Bundle().apply { putInt("MessageStatus", 2) }))
        assertNotNull(status.drawable)
        // For the bound mid, MessageStatus 2 clears the icon, and SendTime is written into the
        // message object itself as createTime.
        cell.onBind(outgoing, 3, mutableListOf(Bundle().apply { putInt("MessageStatus", 2); putLong("SendTime", lastYear) }))
        assertNull(status.drawable)
        assertEquals(2 to lastYear, outgoing.status to outgoing.createTime)
        assertTrue(time.text.length > 5)

        val incoming = IMMeetingContentMessageCellView(inflate(), null, ctx)
        incoming.onBind(row(14, 2, 1, "uid-other", sender = "uid-other"), 0)
        assertEquals(View.GONE, incoming.itemView.findViewById<View>(R.id.imMessageStatusImg).visibility)
        assertEquals(ConvertUtils.dp2px(7f), incoming.messageContainerView!!.paddingLeft)
    }

    @Test
    fun aTapOnTheBubbleReachesTheDelegate() {
        val cell = IMMeetingContentMessageCellView(inflate(), null, ctx, delegate = delegate)
        cell.onBind(row(14, 1, 1, ME), 5)
        cell.messageContainerView!!.performClick()
        assertEquals(listOf("5 m1"), taps)
    }

    @Test
    fun v2ShowsEachCallResultWithItsTextAndIcon() = showsEachResult(17) { view, message ->
        IMMeetingContentV2MessageCellView(view, null, ctx).onBind(message, 0)
    }

    @Test
    fun v2SwallowsASecondTapWithin400Ms() {
        val cell = IMMeetingContentV2MessageCellView(inflate(), null, ctx, delegate = delegate)
        cell.onBind(row(17, 1, 1, ME, mid = "m2"), 1)
        // The clock moves 10 s forward first, so the first tap lies well past any 400 ms window
        // counted from the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        val bubble = cell.messageContainerView!!
        bubble.performClick()
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        bubble.performClick()
        assertEquals(listOf("1 m2"), taps)
        // This tap comes 401 ms after the swallowed one and 701 ms after the delivered one. So it
        // passes whether the window counts from the last delivered tap or from the last attempt.
        ShadowSystemClock.advanceBy(Duration.ofMillis(401))
        bubble.performClick()
        assertEquals(listOf("1 m2", "1 m2"), taps)
    }
}
