/*
 * Walks through the SDK the way an app uses it, printing each result. The steps run in order: file
 * logging, an encryption round trip, template sync from a loopback server, then a notice built
 * from stored rows. After those come conversation and message view rows and a bound meeting cell.
 * `start` must come first, the sync must store templates before the notice is asked for, and the
 * conversation and user rows must be stored before the notice lookup reads them.
 */
package com.im.sdk.example

import android.view.LayoutInflater
import android.widget.TextView
import com.im.common.utils.IMLogUtils
import com.im.common.utils.encrypt.EncryptUtils
import com.im.sdk.LoopbackServer
import com.im.sdk.R
import com.im.sdk.TestHost
import com.im.sdk.TestHost.ME
import com.im.sdk.logic.content.IMImageMediaMessageContent
import com.im.sdk.logic.content.IMMeetingMessageContent
import com.im.sdk.logic.content.IMTextMessageContent
import com.im.sdk.logic.info.IMConversationInfo
import com.im.sdk.logic.info.IMMessage
import com.im.sdk.logic.manager.IMTemplateManager
import com.im.sdk.view.message.cellview.IMMeetingContentMessageCellView
import com.im.sdk.view.vo.transform
import com.im.sdk.view.vo.transformToIMMessage
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The SDK used as an app would use it, each step printing what it gives. Robolectric is the
 * Android host; TestHost plays the app's start, its main looper and the IM server.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    /**
     * The fixed prefix makes the example's lines easy to find in test output.
     */
    private fun show(step: String, value: Any?) = println("example | $step: $value")

    @Test
    fun run() {
        TestHost.start()

        val log = IMLogUtils.getInstance()
        log.w("Example", "the SDK is up")
        // The warning just written guarantees at least one log file exists, and its last line is
        // that warning.
        val logFile = File(log.logFilePath).listFiles()!!.first()
        show("log file", logFile.path)
        show("log line", logFile.readLines().last())

        val cipher = EncryptUtils.encode("""{"uid":"$ME"}""", "0123456789abcdef")
        show("encrypted", cipher)
        show("decrypted", EncryptUtils.decode(cipher, "0123456789abcdef"))

        // The "operator" variant is the text for when the signed-in user is the operator. The
        // "other" variant covers every other case.
        val templates = """{"items":[{"action":"invite","lang":"en",
            "content":{"operator":"@{operator} invited @{target}to the chat","other":"@{operator} invited @{target}to the chat"}}]}"""
        LoopbackServer { 200 to templates }.use { server ->
            val ctx = TestHost.session(server.url)
            val manager = IMTemplateManager.getInstance()
            // Prints only the result's class name, `Success` or `Failure`.
            show("sync templates", TestHost.onMainLooper { manager.syncTemplates(ctx) }::class.simpleName)
            show("templates stored", runBlocking { manager.getTemplateCount(ctx) })
            // Inserts by position, so the values follow the table's column order. A flag of 1
            // marks a one-to-one chat, whose names come from `im_user`.
            TestHost.store(ctx, "INSERT INTO im_conversation VALUES (?, ?)", "chat-1", 1)
            TestHost.store(ctx, "INSERT INTO im_user VALUES (?, ?)", "uid-alice", "Alice")
            // `ME` is the operator here, so the notice uses the operator variant with the stored
            // profile name as the target.
            show("notice", runBlocking { manager.getTemplateContent("chat-1", ME, mutableListOf("uid-alice"), "invite", ctx) })
            // 6 is binary 110, so bits 1 and 2 are set and the first two of the five flags come
            // back false.
            show("button flags of 6", manager.isButtonEnable(6))

            val text = IMMessage(1, IMTextMessageContent("hello [smile]"), "uid-alice", mid = "m1")
            // The sender is `ME`, so this row's `isOutMessage` is true.
            val image = IMMessage(2, IMImageMediaMessageContent("photo-1", width = 800, height = 600, fileType = "jpg"), ME, mid = "m2")
            val conversation = IMConversationInfo(id = 1L, name = "Alice", chatId = "chat-1", lastIMMessage = text, onlyTwo = 1)
            // `transform` maps the whole list, and `single` expects exactly one row back.
            val row = runBlocking { listOf(conversation).transform(ctx) }.single()
            show("conversation", "${row.title}: ${row.lastIMMessage?.messageText}")
            val imageRow = runBlocking { image.transformToIMMessage(ctx) }
            show("image row", "outgoing=${imageRow.isOutMessage} thumb=${imageRow.attachment?.smallThumbFilePath}")

            // The send time is the current clock, so the printed call cell reflects the moment the
            // example runs.
            val call = IMMessage(14, IMMeetingMessageContent(2, 1, 0L, 95_000L, ME), ME, mid = "m3", sendTime = System.currentTimeMillis())
            // Inflated without a parent, so the cell view stands alone.
            val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.im_message_meeting_cell, null)
            IMMeetingContentMessageCellView(view, null, ctx).onBind(runBlocking { call.transformToIMMessage(ctx) }, 0)
            show("call cell", view.findViewById<TextView>(R.id.im_message_text_content_tv).text)
        }
    }
}
