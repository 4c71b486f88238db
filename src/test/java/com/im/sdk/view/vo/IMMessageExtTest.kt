/*
 * Robolectric tests for the view-object conversions. vo() builds an IMMessage from a type number
 * and a content and converts it with transformToIMMessage under a test session. The tests then
 * read the derived fields back: direction, emoji and link spans, attachment paths, call records,
 * card colours, translations, reply ids, and conversation rows from transform. Expected file paths
 * are the file cache directory plus a name, so dir is read in start after TestHost.start.
 */
package com.im.sdk.view.vo

import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.View
import com.im.common.oss.filemanager.FileCacheServerImpl
import com.im.sdk.TestHost
import com.im.sdk.TestHost.ME
import com.im.sdk.logic.content.IMAtMessageContent
import com.im.sdk.logic.content.IMAttachmentMediaMessageContent
import com.im.sdk.logic.content.IMAttachmentType
import com.im.sdk.logic.content.IMCallMessage
import com.im.sdk.logic.content.IMCallMessageContent
import com.im.sdk.logic.content.IMCardMessageContent
import com.im.sdk.logic.content.IMImageMediaMessageContent
import com.im.sdk.logic.content.IMTextMessageContent
import com.im.sdk.logic.content.IMUidTextMessageContentA
import com.im.sdk.logic.content.IMVideoMediaMessageContent
import com.im.sdk.logic.content.IMVoiceMediaMessageContent
import com.im.sdk.logic.info.IMAvatarInfo
import com.im.sdk.logic.info.IMConversationInfo
import com.im.sdk.logic.info.IMMessage
import com.im.sdk.logic.info.IMMessageExtra
import com.im.sdk.view.theme.IMThemeUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IMMessageExtTest {
    private lateinit var dir: String
    private val ctx by lazy { TestHost.session(null) }

    @Before
    fun start() {
        TestHost.start()
        dir = FileCacheServerImpl.INSTANCE.fileCacheDirectory
    }

    /**
     * Rows default to an incoming sender, and the fixed amid reappears in the link clicks.
     */
    private fun vo(type: Int, content: Any?, sender: String? = "uid-other", extra: IMMessageExtra? = null) =
        runBlocking { IMMessage(type, content, sender, extra = extra, amid = "amid-1").transformToIMMessage(ctx) }

    @Test
    fun textRowsAreDirectedAndShowTheTableEmojiAsImages() {
        val row = vo(1, IMTextMessageContent("hi [smile] [nope]"), sender = ME)
        assertTrue(row.isOutMessage)
        assertFalse(vo(1, IMTextMessageContent("hi")).isOutMessage)
        assertEquals("hi [smile] [nope]", row.messageText.toString())
        // "hi " takes three characters, so [smile] starts at 3 and is the only image span; [nope]
        // gets no span and stays plain text.
        val emoji = (row.messageText as Spanned).let { it.getSpans(0, it.length, ImageSpan::class.java).map { span -> it.getSpanStart(span) } }
        assertEquals(listOf(3), emoji)
    }

    @Test
    fun mediaRowsGetTheirFilePathsAndSizes() {
        // An original 2560x1280 image keeps its 2:1 shape in both thumbnails, which are named
        // id_WxH: 1280x640 for the big one and 240x120 for the small one.
        val image = vo(2, IMImageMediaMessageContent("img", width = 2560, height = 1280, isOrigin = 1, size = 9L, fileType = "jpg")).attachment!!
        assertEquals(IMAttachmentType.IMAGE.ordinal, image.type)
        assertEquals(listOf(dir + "img.jpg", dir + "img_1280x640.jpg", dir + "img_240x120.jpg", "jpg"),
            listOf(image.originFilePath, image.bigThumbFilePath, image.smallThumbFilePath, image.fileFormat))
        // With isOrigin 0, the big thumb is the plain file and the small thumb carries the given
        // 100x50.
        val sent = vo(2, IMImageMediaMessageContent("img", width = 100, height = 50, isOrigin = 0, fileType = "png")).attachment!!
        assertEquals(listOf(dir + "img.png", dir + "img_100x50.png"), listOf(sent.bigThumbFilePath, sent.smallThumbFilePath))
        // A GIF, here in upper case, gets no sized thumbnails: all three paths are one file, with
        // the extension's case kept.
        val gif = vo(2, IMImageMediaMessageContent("anim", width = 800, height = 800, fileType = "GIF")).attachment!!
        assertEquals(List(3) { dir + "anim.GIF" }, listOf(gif.originFilePath, gif.bigThumbFilePath, gif.smallThumbFilePath))

        val voice = vo(3, IMVoiceMediaMessageContent("v1", fileType = "aac")).attachment!!
        assertEquals(IMAttachmentType.AUDIO.ordinal to dir + "v1.aac", voice.type to voice.filePath)

        val poster = IMVideoMediaMessageContent.Poster("p1", "jpg", 720.9f, 1280f)
        // The poster height 1280 becomes 240, a factor of 0.1875, and 720.9 times that is about
        // 135.2, hence p1_135x240. The size field carries the duration, and width stays 720.9.
        val video = vo(4, IMVideoMediaMessageContent("vid", duration = 15000L, poster = poster, fileType = "mp4")).attachment!!
        assertEquals(listOf(IMAttachmentType.VIDEO.ordinal, dir + "p1_135x240.jpg", dir + "vid.mp4", 15000L, 720.9f),
            listOf(video.type, video.videoCover, video.filePath, video.size, video.width))

        val file = vo(5, IMAttachmentMediaMessageContent("f1", name = "a.pdf", size = 1536L, fileType = "pdf")).attachment!!
        // 1536 bytes divided by 1024 give 1.5KB.
        assertEquals(listOf(IMAttachmentType.FILE.ordinal, dir + "f1.pdf", "a.pdf", "1.5KB"), listOf(file.type, file.filePath, file.name, file.fileSize))

        assertNull(vo(1, IMTextMessageContent("no file")).attachment)
    }

    @Test
    fun callRecordsDefaultToACancelledVoiceCallAndCardsTakeTheirColours() {
        val bare = vo(8, IMCallMessageContent()).callRecord!!
        assertEquals(IMCallMessage.Type.CANCEL.value to IMCallMessage.CallType.VOICE.value, bare.type to bare.callType)
        val full = vo(8, IMCallMessageContent(IMCallMessage(3, 60L, 2, "uid-x"))).callRecord!!
        assertEquals(listOf(3, 60L, 2, "uid-x"), listOf(full.type, full.duration, full.callType, full.operatorId))

        // Segments join in order. #FF0000 becomes the opaque 0xFFFF0000, and a segment with no
        // colour takes the theme's card text colour.
        val card = vo(19, IMCardMessageContent(listOf(IMCardMessageContent.Text("Red ", "#FF0000"), IMCardMessageContent.Text("plain"))))
            .cardMessageSpannableStringBuilder!!
        assertEquals("Red plain", card.toString())
        val colours = card.getSpans(0, card.length, ForegroundColorSpan::class.java).map { it.foregroundColor }
        assertEquals(listOf(0xFFFF0000.toInt(), IMThemeUtils.instance.colorModel.chatDetailHorizontalCardTextColor), colours)
    }

    @Test
    fun linkMarkupClicksReachTheirHandlerAndBrokenMarkupShowsUnknown() {
        val markup = """Join <a color="#FF00FF" id="vip">VIP</a> or <a color="#00FF00" id="faq">FAQ</a>"""
        val row = vo(20, IMUidTextMessageContentA(markup, "tem-1"), sender = null)
        val clicked = mutableListOf<String>()
        // The expected list holds one entry per click. The VIP link reaches only the first
        // listener and the FAQ link only the second, each with the row's amid, the template id and
        // the anchor id.
        row.clicks.add(IMMessageVo.ClickListener { amid, temId, tagId -> clicked.add("first $amid $temId $tagId") })
        row.clicks.add(IMMessageVo.ClickListener { amid, temId, tagId -> clicked.add("second $amid $temId $tagId") })

        val text = row.uidTextMessageA as Spanned
        assertEquals("Join VIP or FAQ", text.toString())
        // Sorted by start, so the clicks run in text order.
        text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
            .forEach { it.onClick(View(RuntimeEnvironment.getApplication())) }
        assertEquals(listOf("first amid-1 tem-1 vip", "second amid-1 tem-1 faq"), clicked)

        val broken = vo(20, IMUidTextMessageContentA("""<a color="#FF00FF">no id</a>""", "tem-1"), sender = null)
        // An anchor without an id turns the whole text into [Unknown message].
        assertEquals("[Unknown message]", broken.uidTextMessageA.toString())
    }

    @Test
    fun translationsShowUnlessHiddenAndQuotesKeepTheirIds() {
        val translated = vo(1, IMTextMessageContent("hola", "hello", 0, 2))
        // A third argument of 0 shows the translation and 1 hides it. An empty translation shows
        // none, and status 2 passes through.
        assertEquals(listOf(true, "hello", 2), listOf(translated.hasTranslation, translated.translation, translated.translateStatus))
        assertFalse(vo(1, IMTextMessageContent("hola", "hello", 1)).hasTranslation)
        assertFalse(vo(1, IMTextMessageContent("hola", "")).hasTranslation)
        // A type 15 at-message is expected to report a translation even when the translation is
        // empty.
        assertTrue(vo(15, IMAtMessageContent("@a", "")).hasTranslation)

        // Reply ids come from the extra in order; no extra gives no reply.
        assertEquals(listOf("m1", "m2"), vo(1, IMTextMessageContent("re"), extra = IMMessageExtra(listOf("m1", "m2"))).replyMessage!!.mids)
        assertNull(vo(1, IMTextMessageContent("re")).replyMessage)
    }

    @Test
    fun conversationRowsKeepTheirOrderWithLastMessageAndDraft() {
        val conversations = listOf(
            IMConversationInfo(id = 1L, name = "Alice", avatarInfo = IMAvatarInfo("av1", "png"), isMute = 1, lastMid = "m9",
                lastIMMessage = IMMessage(1, IMTextMessageContent("see [smile]"), ME),
                draftImMessage = IMMessage(1, IMTextMessageContent("draft [smile]"), ME, deleteStatus = 4)),
            IMConversationInfo(id = 2L)
        )
        // The list form keeps input order. A conversation with only an id gets an empty title, a
        // null avatar path and mute false.
        val rows = runBlocking { conversations.transform(ctx) }

        assertEquals(listOf(1L, 2L), rows.map { it.conversationId })
        assertEquals(listOf("Alice", ""), rows.map { it.title })
        assertEquals(listOf(dir + "av1.png", null), rows.map { it.localAvatarPath })
        assertEquals(listOf(true, false), rows.map { it.isMute })
        assertEquals("see [smile]", rows[0].lastIMMessage!!.messageText.toString())
        val draft = rows[0].draftImMessage!!
        // In the list form the draft text is a plain String and shieldNum is 1. The single form
        // below gives Spanned text and takes shieldNum from deleteStatus 4.
        assertEquals("draft [smile]", draft.messageText)
        assertEquals(1, draft.shieldNum)
        assertNull(rows[1].lastIMMessage)

        val single = runBlocking { conversations[0].transform(ctx) }
        assertTrue(single.draftImMessage!!.messageText is Spanned)
        assertEquals(4, single.draftImMessage!!.shieldNum)
    }
}
