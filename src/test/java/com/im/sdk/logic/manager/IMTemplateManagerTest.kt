/*
 * Tests the template manager: syncing templates from the server, counting them, and turning a
 * template into a notice. Most tests insert templates directly into a session that has no server,
 * then store conversation, user and group-member rows for the name lookup. The default locale is
 * set to English before each test and restored afterwards, because the template's language follows
 * it. The last test checks how the bits of an int become five button flags.
 */
package com.im.sdk.logic.manager

import com.im.common.net.ResponseResult
import com.im.sdk.IMSdk
import com.im.sdk.LoopbackServer
import com.im.sdk.TestHost
import com.im.sdk.TestHost.ME
import com.im.sdk.api.ContentDto
import com.im.sdk.api.GetNoticeSettingsItem
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IMTemplateManagerTest {
    /**
     * The manager is a singleton shared by every test. Each test still gets its own database
     * through `TestHost.session`, so templates stored in one test never reach another.
     */
    private val manager = IMTemplateManager.getInstance()
    private val locale = Locale.getDefault()
    /**
     * Note that "@{target}to" has no space: in the results below, a filled target is followed by
     * one space, and an empty target adds nothing.
     */
    private val invite = ContentDto("@{operator} invited @{target}to the chat", "@{operator}invited @{target}to the chat", "@{operator} invited @{target}to the chat")

    @Before
    fun start() {
        TestHost.start()
        Locale.setDefault(Locale.ENGLISH)
    }

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * With no server URL, the only templates are the ones inserted here.
     */
    private fun sessionWithTemplates(vararg items: GetNoticeSettingsItem) = TestHost.session(null).also {
        runBlocking { manager.insert(items.map { item -> item.toTemplateEntity() }.toMutableList(), it) }
    }

    private fun text(ctx: IMSdk.IMSDKContext, chatId: String, operator: String?, vararg targets: String, action: String = "invite") =
        runBlocking { manager.getTemplateContent(chatId, operator, targets.toMutableList(), action, ctx) }

    @Test
    fun syncStoresTheServerTemplatesAndCountsThem() {
        // Three items across two languages and two actions. The count afterwards is 3, so each
        // action and language pair is stored as its own row.
        val answer = """{"items":[{"action":"invite","lang":"en","content":{"operator":"a","target":"b","other":"c"}},
            {"action":"invite","lang":"fr","content":{"other":"d"}},{"action":"kick","lang":"en","content":{"other":"e"}}]}"""
        // Anything but "getNoticeSettings" gets a 404, so a `Success` shows the sync asked for
        // that api.
        LoopbackServer { api -> if (api == "getNoticeSettings") 200 to answer else 404 to null }.use { server ->
            val ctx = TestHost.session(server.url)
            val result = TestHost.onMainLooper { manager.syncTemplates(ctx) }

            assertTrue(result is ResponseResult.Success)
            assertEquals(3, TestHost.onMainLooper { manager.getTemplateCount(ctx) })
            // `single` also shows the sync made exactly one request.
            assertEquals(TestHost.TOKEN, server.requests.single().first.getFirst("token"))
        }
    }

    @Test
    fun failedSyncStoresNothingAndReturnsTheFailure() {
        LoopbackServer { 500 to "down" }.use { server ->
            val ctx = TestHost.session(server.url)
            assertTrue(TestHost.onMainLooper { manager.syncTemplates(ctx) } is ResponseResult.Failure)
            // After a 500, the failure is returned and nothing is stored.
            assertEquals(0, runBlocking { manager.getTemplateCount(ctx) })
        }
    }

    @Test
    fun fillsEachViewpointWithProfileNamesInAOneToOneChat() {
        val ctx = sessionWithTemplates(GetNoticeSettingsItem(invite, "invite", "en"))
        // Flag 1 marks "single" as a one-to-one chat, so names come from the `im_user` profiles.
        TestHost.store(ctx, "INSERT INTO im_conversation VALUES (?, ?)", "single", 1)
        TestHost.store(ctx, "INSERT INTO im_user VALUES (?, ?), (?, ?)", "uid-alice", "Alice", "uid-bob", "Bob")

        // When `ME` is the operator, the operator reads "You" and the target names are joined by a
        // comma with no space.
        assertEquals("You invited Alice,Bob to the chat", text(ctx, "single", ME, "uid-alice", "uid-bob"))
        // When another user is the operator, `ME` is left out of the targets, so this gives the
        // same text as the next-but-one case.
        assertEquals("Alice invited Bob to the chat", text(ctx, "single", "uid-alice", ME, "uid-bob"))
        // With `ME` the only target, the target slot is empty and the text reads "invited to".
        assertEquals("Alice invited to the chat", text(ctx, "single", "uid-alice", ME))
        assertEquals("Alice invited Bob to the chat", text(ctx, "single", "uid-alice", "uid-bob"))
        // A null operator leaves its slot empty, which is why the text starts with a space.
        assertEquals(" invited Bob to the chat", text(ctx, "single", null, ME, "uid-bob"))
        assertEquals(" invited Bob to the chat", text(ctx, "single", null, "uid-bob"))
    }

    @Test
    fun takesGroupMemberNamesInAGroupChatAndHalfTheUidWhereNoneIsKnown() {
        val ctx = sessionWithTemplates(GetNoticeSettingsItem(invite, "invite", "en"))
        // Flag 0 marks a group, where the name stored in `im_group_member` wins over the profile
        // name.
        TestHost.store(ctx, "INSERT INTO im_conversation VALUES (?, ?)", "group", 0)
        TestHost.store(ctx, "INSERT INTO im_user VALUES (?, ?)", "uid-alice", "Alice")
        TestHost.store(ctx, "INSERT INTO im_group_member VALUES (?, ?, ?)", "group", "uid-alice", "Ali in group")

        // "zzzz9999" has no stored name, so its second half, "9999", is used.
        assertEquals("Ali in group invited 9999 to the chat", text(ctx, "group", "uid-alice", "zzzz9999"))
    }

    @Test
    fun takesTheCurrentLanguageOrElseEnglish() {
        val ctx = sessionWithTemplates(
            GetNoticeSettingsItem(ContentDto(null, null, "bonjour"), "hello", "fr"),
            GetNoticeSettingsItem(ContentDto(null, null, "hello"), "hello", "en")
        )
        // "none" is not a stored conversation, so only the template's language matters. French
        // picks the "fr" item, and German, having none, falls back to "en".
        Locale.setDefault(Locale.FRENCH)
        assertEquals("bonjour", text(ctx, "none", "uid-alice", action = "hello"))
        Locale.setDefault(Locale.GERMAN)
        assertEquals("hello", text(ctx, "none", "uid-alice", action = "hello"))
    }

    @Test
    fun aSetBitFromOneToFiveDisablesItsButton() {
        // Bits 1 to 5 map to the five flags, and a set bit gives false. 6 (110) turns off the
        // first two flags. 1 sets only bit 0, which is outside the range, so all flags stay true.
        // 62 (111110) turns all five off.
        assertEquals(listOf(false, false, true, true, true), manager.isButtonEnable(6))
        assertEquals(List(5) { true }, manager.isButtonEnable(1))
        assertEquals(List(5) { false }, manager.isButtonEnable(62))
    }
}
