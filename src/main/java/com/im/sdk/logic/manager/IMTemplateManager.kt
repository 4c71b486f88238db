/*
 * Keeps notice templates and turns them into display text. syncTemplates fetches templates from
 * the server and stores them in the user database through insert. getTemplateContent then reads
 * the template for the current language, falling back to English. It resolves display names either
 * from user info or from group member info, and fills the @{operator} and @{target} placeholders
 * in one of three template variants. isButtonEnable separately turns a status bitmask into five
 * button flags. A single instance is shared through getInstance.
 */
package com.im.sdk.logic.manager

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.im.common.net.ResponseResult
import com.im.sdk.IMSdk
import com.im.sdk.IMSdk.IMSDKContext
import com.im.sdk.R
import com.im.sdk.api.ContentDto
import com.im.sdk.api.GetNoticeSettings
import com.im.sdk.api.GetNoticeSettingsItem
import com.im.sdk.constant.enums.LanguageType
import com.im.sdk.db.getIMDataBase
import com.im.sdk.db.cache.getShareUserId
import com.im.sdk.db.dao.ConversationDbManager
import com.im.sdk.db.model.IMTemplateEntity
import com.im.sdk.id.ChatId
import com.im.sdk.logic.info.GroupMemberInfo
import com.im.sdk.logic.info.UserInfo
import com.im.sdk.logic.util.IMLanguageUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * 消息提醒模版类
 */
class IMTemplateManager private constructor() {
    private val scope = CoroutineScope(Dispatchers.IO)

    companion object {
        private var instance: IMTemplateManager? = null
        private const val TAG = "IMTemplateManager"
        @JvmName("getInstance1")
        fun getInstance(): IMTemplateManager {
            // The instance is created lazily on the first call, and the null check is repeated
            // inside the lock so that two first calls still leave a single instance.
            return instance ?: run {
                synchronized(this) {
                    instance = instance ?: IMTemplateManager()
                    instance!!
                }
            }
        }
    }

    /**
     * The server result is returned unchanged whatever happens, so callers see failures. Items are
     * stored only on Success; a null value or null items list passes null to insert.
     */
    suspend fun syncTemplates(imContext:IMSDKContext): ResponseResult<*> {
        val result = GetNoticeSettings.getNoticeSettings(imContext)
        if(result is ResponseResult.Success){
            insert(result.value?.items?.map { it.toTemplateEntity() }?.toMutableList(),imContext)
        }
        return result
    }

    suspend fun insert(templates: MutableList<IMTemplateEntity>?,imContext:IMSDKContext) {
        getIMDataBase(imContext.userDbQueue).noticeDao().insertTemplates(templates)
    }

    suspend fun getTemplateCount(imContext:IMSDKContext): Int {
        return getIMDataBase(imContext.userDbQueue).noticeDao().getTemplateCount()
    }

    /**
     * 查询模板
     */
    private suspend fun getTemplate(action:String?,lang:String?,imContext:IMSDKContext): GetNoticeSettingsItem {
        val noticeDao = getIMDataBase(imContext.userDbQueue).noticeDao()
        var content = noticeDao.getTemplateContent(action ?: "", lang)
            ?: noticeDao.getTemplateContent(action ?: "", "en")//没有默认英文
        val actionResult = content?.action
        val langResult = content?.lang
        // Stored content is JSON for ContentDto. If parsing fails, the trace is printed and the
        // content becomes null, so callers fall through to their null checks and return null.
        val contentInfo = content?.content?.let {
            try {
                Gson().fromJson(it, ContentDto::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        val templateInfo = GetNoticeSettingsItem(
            content = contentInfo,
            action = actionResult,
            lang = langResult
        )
        return templateInfo
    }

    /**
     * 构建模版消息内容
     */
    suspend fun getTemplateContent(
        chatId:String?,
        operator: String?,
        target: MutableList<String>?,
        action: String?,
        imContext:IMSDKContext,
        delegate: IMSdk.IMDelegate? = null
    ): String? {
        // An empty current language is treated as English before the lookup.
        var lang = IMLanguageUtil.getCurrentLanguage()
        if (lang.isEmpty()){
            lang = LanguageType.English.value
        }
        val template = getTemplate(action, lang,imContext)
        val shareUserId = getShareUserId(imContext)
        // A set is used so that an operator who is also a target is fetched only once.
        val useIds: MutableSet<String> = mutableSetOf()
        useIds.add(operator ?: "")
        target?.let {
            useIds.addAll(it)
        }
        if (useIds.isEmpty()) {
            return null
        }
        var showNames: Map<String, UserInfo> = mutableMapOf()
        var groupNames: Map<String, GroupMemberInfo> = mutableMapOf()
        var conversationInfo = ConversationDbManager.queryRawConversations(
            mutableSetOf(chatId ?: ""),imContext
        )?.firstOrNull()
        // Only one of the two name maps is filled for a chat. Each name lookup below tries the
        // group nickname first, then the user showName, so the empty map simply falls through.
        if (!ChatId.isGroup(conversationInfo?.onlyTwo)) {
            //单聊获取用户showName
            val showNameList = IMUserManager.getUserinfoList(useIds.toMutableList(),imContext)
            showNames = showNameList.associateBy { it.uid ?: ""}
        } else {
            //群聊获取群内成员昵称
            groupNames = IMGroupMemberManager.getInstance()
                .getGroupMembersInfos(chatId, useIds,imContext)?.associateBy { it.uid?:"" }
                    ?: mapOf()
        }
        var info: String?
        val contentBuff = SpanUtils().create()
        // The variant is chosen by the current user's role. The operator text is used when the
        // user acted, the target text when the user is among the targets, and the other text
        // otherwise.
        if (operator == shareUserId) {
            info = template.content?.operator
            // Only the first @{operator} is replaced, here with the localized word for "you".
            if (info != null && info.contains("@{operator}")) {
                val you = StringUtils.getString(R.string.string_red_packet_luck_you)
                info = info.replaceFirst("@{operator}", you)
            }
            if (info != null && info.contains("@{target}")) {
                // The text before @{target} is written first. Names are joined with commas, and
                // the last name is followed by a space and the text after the placeholder. For
                // "You invited @{target} to join" with targets A and B, the result is "You invited
                // A,B  to join".
                val targetData = info.split("@{target}")
                contentBuff.append(targetData[0])
                target?.forEachIndexed { index, it ->
                    val tipNames = if (it == shareUserId) {
                        StringUtils.getString(R.string.string_red_packet_luck_you)
                    } else {
                        // If no name is found, the second half of the uid is shown. For the uid
                        // "abcdef", substring(3, 6) gives "def".
                        groupNames[it]?.userName ?: (showNames[it])?.showName
                            ?: it.substring(it.length / 2, it.length)
                    }
                    if (index == target.lastIndex) {
                        contentBuff.append("$tipNames ${targetData[1]}")
                    } else {
                        contentBuff.append("$tipNames,")
                    }
                }
                return contentBuff.toString()
            }
            return info
        } else {
            // This branch is taken only when the current user appears in the target list.
            if (target?.contains(shareUserId) == true) {
                info = template.content?.target
                if (info != null && info.contains("@{operator}")) {
                    val tipNames = if (operator == shareUserId) {
                        StringUtils.getString(R.string.string_red_packet_luck_you)
                    } else {
                        operator?.let {
                            groupNames[it]?.userName ?: (showNames[operator]?.showName)
                                ?: it.substring(it.length / 2, it.length)
                        } ?: ""
                    }
                    // In this variant the operator name gets a trailing space before the rest of
                    // the text.
                    info = info.replaceFirst(
                        "@{operator}",
                        "$tipNames "
                    )
                }
                if (info != null && info.contains("@{target}")) {
                    val targetData = info.split("@{target}")
                    contentBuff.append(targetData[0])
                    // The current user is removed from the target list, so the listed names cover
                    // only the other targets.
                    val targetUids = target.filter { it != shareUserId }.toMutableList()

                    targetUids.forEachIndexed { index, it ->
                        val tipNames = if (it == shareUserId) {
                            StringUtils.getString(R.string.string_red_packet_luck_you)
                        } else {
                            groupNames[it]?.userName ?: (showNames[it])?.showName
                                ?: it.substring(it.length / 2, it.length)
                        }
                        if (index == targetUids.lastIndex) {
                            contentBuff.append("$tipNames ${targetData[1]}")
                        } else {
                            contentBuff.append("$tipNames,")
                        }
                    }
                    // When the current user was the only target, the loop writes nothing. The last
                    // split part is then appended, so the text after @{target} is still kept.
                    if (targetUids.isEmpty() && targetData.size > 1) {
                        val lastTarget = targetData[targetData.size - 1]
                        contentBuff.append(lastTarget)
                    }
                    return contentBuff.toString()
                }
                return info
            } else {
                // The current user is neither the operator nor a target, so the neutral wording is
                // used.
                info = template.content?.other
                if (info != null && info.contains("@{operator}")) {
                    val tipNames = if (operator == shareUserId) {
                        StringUtils.getString(R.string.string_red_packet_luck_you)
                    } else {
                        operator?.let {
                            groupNames[it]?.userName ?: (showNames[operator]?.showName)
                                ?: it.substring(it.length / 2, it.length)
                        } ?: ""
                    }
                    // Unlike the target variant, no space is added after the operator name here.
                    info = info.replaceFirst(
                        "@{operator}",
                        "$tipNames"
                    )
                }
                if (info != null && info.contains("@{target}")) {
                    val targetData = info.split("@{target}")
                    contentBuff.append(targetData[0])
                    // Every target is listed, and any target equal to the current user is shown as
                    // the localized "you".
                    target?.forEachIndexed { index, it ->
                        val tipNames = if (it == shareUserId) {
                            StringUtils.getString(R.string.string_red_packet_luck_you)
                        } else {
                            groupNames[it]?.userName ?: (showNames[it])?.showName
                                ?: it.substring(it.length / 2, it.length)
                        }
                        if (index == target.lastIndex) {
                            contentBuff.append("$tipNames ${targetData[1]}")
                        } else {
                            contentBuff.append("$tipNames,")
                        }
                    }
                    return contentBuff.toString()
                }
                return info
            }
        }
    }

    // 根据 status 的值判断每个按钮是否可用
    fun isButtonEnable(status: Int): MutableList<Boolean> {
        // A set bit disables its button, and bit 0 is ignored. For status 6 (binary 110), bits 1
        // and 2 are set, which gives [false, false, true, true, true].
        val buttonStatus = mutableListOf<Boolean>()
        val button1Enabled = (status and 2) == 0  // 判断第2位（Bit 1）
        val button2Enabled = (status and 4) == 0  // 判断第3位（Bit 2）
        val button3Enabled = (status and 8) == 0  // 判断第4位（Bit 3）
        val button4Enabled = (status and 16) == 0 // 判断第5位（Bit 4）
        val button5Enabled = (status and 32) == 0 // 判断第6位（Bit 5）
        buttonStatus.add(button1Enabled)
        buttonStatus.add(button2Enabled)
        buttonStatus.add(button3Enabled)
        buttonStatus.add(button4Enabled)
        buttonStatus.add(button5Enabled)
        return buttonStatus
    }
}
