/*
 * Converts stored conversation and message records into view objects for the chat list and the
 * chat screen. The conversation transforms copy record fields and convert the last message and the
 * draft, and they take lastMessageStatus from the converted last message. Both message conversions
 * branch on the numeric type code: codes fill typed content fields, codes 2–5 fill an
 * IMAttachment's cache paths, 19 builds colored card spans and 20 parses link markup into
 * clickable spans. transformToIMMessage also adds emoji spans, cardV2Message, content and a
 * deleteStatus-based shieldNum. Code 20 is parsed in also, after the view object exists, because
 * its click handlers read that object.
 */
package com.im.sdk.view.vo

import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.im.common.oss.FileName
import com.im.common.oss.bucket.image.AvatarThumb
import com.im.common.oss.bucket.utils.ImThumbUtils
import com.im.common.oss.filemanager.FileCacheServerImpl
import com.im.common.utils.ExpressionUtils
import com.im.sdk.IMSdk
import com.im.sdk.R
import com.im.sdk.db.cache.getShareUserId
import com.im.sdk.db.constant.IMMessageStatus
import com.im.sdk.logic.content.IMAppletMessageContent
import com.im.sdk.logic.content.IMAtMessageContent
import com.im.sdk.logic.content.IMAttachment
import com.im.sdk.logic.content.IMAttachmentMediaMessageContent
import com.im.sdk.logic.content.IMAttachmentType
import com.im.sdk.logic.content.IMCallMessage
import com.im.sdk.logic.content.IMCallMessageContent
import com.im.sdk.logic.content.IMCardMessageContent
import com.im.sdk.logic.content.IMCardV2MessageContent
import com.im.sdk.logic.content.IMCustomMessageContent
import com.im.sdk.logic.content.IMImageMediaMessageContent
import com.im.sdk.logic.content.IMLocationMessageContent
import com.im.sdk.logic.content.IMMediaMessageContent
import com.im.sdk.logic.content.IMMeetingMessageContent
import com.im.sdk.logic.content.IMMeetingMessageContentV2
import com.im.sdk.logic.content.IMMomentMessageContent
import com.im.sdk.logic.content.IMNotificationMessageContent
import com.im.sdk.logic.content.IMPayMessageContent
import com.im.sdk.logic.content.IMRedPacketCenterMessageContent
import com.im.sdk.logic.content.IMRedPacketMessageContent
import com.im.sdk.logic.content.IMRevokeMessageContent
import com.im.sdk.logic.content.IMTextMessageContent
import com.im.sdk.logic.content.IMUidTextMessageContent
import com.im.sdk.logic.content.IMUidTextMessageContentA
import com.im.sdk.logic.content.IMVideoMediaMessageContent
import com.im.sdk.logic.content.IMVirtualCurrencyTransferMessageContent
import com.im.sdk.logic.content.IMVoiceMediaMessageContent
import com.im.sdk.logic.info.IMConversationInfo
import com.im.sdk.logic.info.IMMessage
import com.im.sdk.view.ext.getDimension
import com.im.sdk.view.theme.IMThemeUtils
import java.io.StringReader
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.InputSource

/**
 * 转换
 * @return MutableList<IMConversationVo>
 */
suspend fun List<IMConversationInfo>.transform(imContext: IMSdk.IMSDKContext): MutableList<IMConversationVo> {
    // List order is preserved: one view object per conversation, in input order. The draft here
    // goes through transformToIMMessageNoUser, unlike the single-conversation transform below.
    val conversationList = arrayListOf<IMConversationVo>()
    // Each message conversion is a suspending call made in turn inside forEach, so one
    // conversation's last message and draft are finished before the next conversation starts.
    this.forEach {
        val title = it.name
        // A null last message leaves both lastIMMessage and lastMessageStatus null in the row.
        val imMessage = it.lastIMMessage?.transformToIMMessage(imContext)
        // Through that path the draft keeps the plain digest as messageText and always gets
        // shieldNum 1.
        val draft = it.draftImMessage?.transformToIMMessageNoUser(imContext)
        // isMute is true only for the stored value 1, so 0, 2 or any other number reads as not
        // muted. A null name becomes an empty title, and a null lastMid becomes an empty string.
        val imConversationVo = IMConversationVo(
            conversationId = it.id,
            targetId = it.uid,
            title = title ?: "",
            marker = it.marker,
            avatarInfo = it.avatarInfo,
            contentText = it.content,
            time = it.timestamp,
            topTime = it.topTimestamp,
            localAvatarPath = AvatarThumb.getAvatarLocalPath(it.avatarInfo?.text, it.avatarInfo?.fileType),
            isMute = it.isMute == 1,
            muteShow = it.isMuteShow,
            unReadCount = it.unReadCount,
            type = it.type,
            lastMid = it.lastMid ?: "",
            chatId = it.chatId,
            groupTag = it.subName,
            aChatId = it.aChatId,
            lastIMMessage = imMessage,
            draftImMessage = draft,
            introduce = it.introduce,
            isExistInGroup = it.isExistInGroup,
            lastMessageStatus = imMessage?.status,
            initCount = it.initCount,
            targetUid = it.targetUid,
            onlyTwo = it.onlyTwo
        )
        // A row is added only after all its fields are built. If any conversion throws, the
        // exception leaves the loop and no list is returned.
        conversationList.add(imConversationVo)
    }
    // The result is returned as a copy of the list built above.
    return conversationList.toMutableList()
}

/**
 * Fields not passed here, such as marker, contentText, type and groupTag, keep their
 * IMConversationVo defaults.
 */
suspend fun IMConversationInfo.transform(imContext: IMSdk.IMSDKContext): IMConversationVo {
    val title = this.name
    // The last message goes through the full conversion, as in the list transform.
    val imMessage = this.lastIMMessage?.transformToIMMessage(imContext)
    // Here the draft gets emoji spans, a content digest and a deleteStatus-based shieldNum, none
    // of which the list transform's draft gets.
    val draft = this.draftImMessage?.transformToIMMessage(imContext)
    // lastMessageStatus copies the converted message's status, which is already defaulted to
    // Sending. It is therefore null only when there is no last message.
    return IMConversationVo(
        conversationId = this.id,
        targetId = this.uid,
        title = title ?: "",
        avatarInfo = this.avatarInfo,
        time = this.timestamp,
        topTime = this.topTimestamp,
        localAvatarPath = AvatarThumb.getAvatarLocalPath(this.avatarInfo?.text, this.avatarInfo?.fileType),
        isMute = this.isMute == 1,
        muteShow = this.isMuteShow,
        unReadCount = this.unReadCount,
        lastMid = this.lastMid ?: "",
        chatId = this.chatId,
        aChatId = this.aChatId,
        lastIMMessage = imMessage,
        draftImMessage = draft,
        introduce = this.introduce,
        isExistInGroup = this.isExistInGroup,
        lastMessageStatus = imMessage?.status,
        initCount = this.initCount,
        targetUid = this.targetUid,
        onlyTwo = this.onlyTwo
    )
}

/**
 * Builds the chat-screen view object for one stored message. It fills only the typed fields that
 * match the type code, then parses code-20 link markup once the object exists.
 */
suspend fun IMMessage.transformToIMMessage(imContext: IMSdk.IMSDKContext): IMMessageVo {
    // A message is outgoing when its sender equals the shared user id of this SDK context.
    val isOutBox = sender == imContext.getShareUserId()
    // Every branch below keys on this code rather than on the content's class. A code with no
    // branch leaves all typed fields null, although media content still yields an attachment.
    val contentType = type
    // Each typed field below is filled only when the type code matches and the content is of the
    // expected class. A mismatched class gives null instead of an error.
    val textMessage = if (contentType == 1) this.content as? IMTextMessageContent else null
    // The digest is computed once. Its plain form goes to content, and a span-decorated copy
    // becomes messageText.
    val normalDesc = digest(imContext)
    // Emoji spans are built only when the digest contains "[", and each emoji is sized at 20dp.
    // Other digests stay plain strings.
    val messageSS = normalDesc.let { contentText ->
        if (contentText.contains("[")) {
            // createEmoji works on a new SpannableStringBuilder over the digest, so normalDesc
            // stays a plain string.
            ExpressionUtils.instance.createEmoji(SpannableStringBuilder(contentText), getDimension(R.dimen.dp_20), getDimension(R.dimen.dp_20), "20dp")
        } else {
            contentText
        }
    }
    val messageText = if (isOutBox) {
        SpanUtils().append(messageSS).create()
    } else {
        SpanUtils().append(messageSS).create()
    }
    // Codes 7, 6, 11 and 12 pass their content objects through by reference, without building
    // anything new.
    val transfer = if (contentType == 7) this.content as? IMVirtualCurrencyTransferMessageContent else null
    val redpacket = if (contentType == 6) this.content as? IMRedPacketMessageContent else null
    val pay = if (contentType == 11) this.content as? IMPayMessageContent else null
    // Code 12 content is stored as redPacketCenter, separate from code 6's redPacket.
    val redPacketCenter = if (contentType == 12) this.content as? IMRedPacketCenterMessageContent else null
    // A call record with no inner call message defaults to a cancelled voice call.
    val callRecord = (if (contentType == 8) this.content as? IMCallMessageContent else null)?.let {
        // Only type and callType get defaults. duration and operatorId stay null when the inner
        // call message or that field is missing.
        IMCallMessage(
            type = it.callMessage?.type ?: IMCallMessage.Type.CANCEL.value,
            duration = it.callMessage?.duration,
            callType = it.callMessage?.callType ?: IMCallMessage.CallType.VOICE.value,
            operatorId = it.callMessage?.operatorId
        )
    }
    // Round-tripping through JSON copies the fields shared by media content into a new
    // IMAttachment. This includes fileType, which the branches below read but never set. For
    // non-media content the cast gives null, Gson writes "null" and reads it back as null, so the
    // whole apply block is skipped.
    val attachment: IMAttachment? = GsonUtils.fromJson(GsonUtils.toJson(this.content as? IMMediaMessageContent), IMAttachment::class.java)
    attachment?.apply {
        when (contentType) {
            2 -> {
                // type stores the enum's ordinal, so reordering IMAttachmentType would change the
                // number saved here.
                this.type = IMAttachmentType.IMAGE.ordinal
                // This hard cast relies on type 2 always carrying IMImageMediaMessageContent. Any
                // other class throws ClassCastException out of this function. The same rule holds
                // for types 3, 4 and 5 below.
                val imageContent = this@transformToIMMessage.content as IMImageMediaMessageContent
                // These image fields are set from the typed content and overwrite whatever the
                // JSON copy left in them.
                this.bucketId = imageContent.bucketId
                // Integer dimensions become floats, so 1080 becomes 1080.0. A null dimension stays
                // null.
                this.width = imageContent.width?.toFloat()
                this.height = imageContent.height?.toFloat()
                // Only an isOrigin of exactly 1 counts as original. 0 or null gives false.
                this.isOriginal = imageContent.isOrigin == 1
                this.size = imageContent.size
                this.objectId = imageContent.objectId
                this.transferType = imageContent.transferType
                // Images keep the content's own filePath. The voice, video and file branches
                // instead set filePath to a path in the file cache.
                this.filePath = imageContent.filePath
                // The cache file name derives from objectId. The same FileName object also builds
                // both thumbnail names below.
                val fileName = FileName.createFileName(imageContent.objectId ?: "")
                // The path is the cache directory, then the file name built from objectId, then
                // "." and fileType. If fileType is null, Kotlin concatenation yields the text
                // "null", giving a path ending in ".null".
                val originPath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                val gifCheck = this.fileType?.lowercase(Locale.getDefault())
                // The comparison ignores case, so "GIF" and "gif" both take this branch. Here all
                // three paths point at the same original file and no thumbnail name is built.
                if (gifCheck == "gif") {
                    // All three paths share one string, so every size resolves to the original
                    // file.
                    this.bigThumbFilePath = originPath
                    this.originFilePath = originPath
                    this.smallThumbFilePath = originPath
                } else {
                    // Missing image dimensions are passed as 0 to the thumbnail size calculation.
                    val thumb = ImThumbUtils.getImgThumb(imageContent.width ?: 0, imageContent.height ?: 0)
                    // Only original-quality images get a separate big thumbnail. Otherwise the big
                    // thumbnail path is the original file itself.
                    if (this.isOriginal == true) {
                        // Unlike the small thumbnail, the big-thumbnail size is computed from the
                        // raw nullable width and height, with no 0 substituted.
                        val bigThumb = ImThumbUtils.getBigImgThumb(imageContent.width, imageContent.height)
                        // The big-thumbnail name is built from the same FileName with the computed
                        // size, so an original image can use up to three cache paths.
                        this.bigThumbFilePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.createThumbFileName(bigThumb.first, bigThumb.second) +
                                "." + this.fileType
                        this.originFilePath = originPath
                    } else {
                        this.originFilePath = originPath
                        // This assignment must follow the one above because it copies the origin
                        // path just set. Here bigThumbFilePath and originFilePath hold the same
                        // string.
                        this.bigThumbFilePath = this.originFilePath
                    }
                    // Every non-GIF image gets a small thumbnail named with the getImgThumb size,
                    // whether or not it is original.
                    this.smallThumbFilePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.createThumbFileName(thumb.first, thumb.second) +
                            "." + this.fileType
                }
            }
            3 -> {
                this.type = IMAttachmentType.AUDIO.ordinal
                val voiceContent = this@transformToIMMessage.content as IMVoiceMediaMessageContent
                val fileName = FileName.createFileName(voiceContent.objectId ?: "")
                // Voice sets no size or dimensions here, so those keep whatever the JSON copy
                // supplied.
                this.filePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                this.objectId = voiceContent.objectId
                this.bucketId = voiceContent.bucketId
                this.transferType = voiceContent.transferType
            }
            4 -> {
                this.type = IMAttachmentType.VIDEO.ordinal
                val videoContent = this@transformToIMMessage.content as IMVideoMediaMessageContent
                val poster = videoContent.poster
                // The cover uses the poster's own format, while filePath below uses the video's
                // fileType. With no poster, the cover path ends in ".null".
                this.videoCoverFormat = poster?.fileType
                // The poster dimensions are truncated with toInt, so a width of 720.9 becomes 720.
                // A missing poster gives 0 x 0 and an objectId of "".
                val thumb = ImThumbUtils.getImgThumb(poster?.width?.toInt() ?: 0, poster?.height?.toInt() ?: 0)
                val posterFileName = FileName.createFileName(poster?.objectId ?: "")
                // The cover path always uses a thumbnail name, never the poster's full-size name.
                this.videoCover = FileCacheServerImpl.INSTANCE.fileCacheDirectory + posterFileName.createThumbFileName(thumb.first, thumb.second) +
                        "." + this.videoCoverFormat
                val fileName = FileName.createFileName(videoContent.objectId ?: "")
                // The video file path uses the attachment's fileType, copied by JSON, not the
                // poster's format.
                this.filePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                // For video, size holds the duration taken from the content, not a byte count.
                this.size = videoContent.duration
                this.postObjectId = poster?.objectId
                this.objectId = videoContent.objectId
                this.bucketId = videoContent.bucketId
                // Video dimensions come from the poster and are assigned without conversion,
                // unlike the image branch's toFloat. With no poster they are null.
                this.width = poster?.width
                this.height = poster?.height
                this.transferType = videoContent.transferType
            }
            5 -> {
                this.type = IMAttachmentType.FILE.ordinal
                val fileContent = this@transformToIMMessage.content as IMAttachmentMediaMessageContent
                // The file's cache path is based on objectId, so the stored display name does not
                // affect where it is cached.
                val fileName = FileName.createFileName(fileContent.objectId ?: "")
                this.filePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                // Only the file branch sets name and the readable fileSize.
                this.name = fileContent.name
                this.size = fileContent.size
                // The size is formatted with one decimal place, so 1536 bytes gives "1.5KB". A
                // null size is formatted as 0.
                this.fileSize = ConvertUtils.byte2FitMemorySize(this.size ?: 0L, 1)
                this.objectId = fileContent.objectId
                this.bucketId = fileContent.bucketId
                this.transferType = fileContent.transferType
            }
        }
        // fileFormat mirrors fileType for every attachment, including media types outside 2–5 that
        // no branch above handles.
        this.fileFormat = this.fileType
    }
    // Codes 9, 14, 17, 15, 18, 81, 10 and 13 are passed through by reference, each only when its
    // content has the expected class.
    val miniAppMessage = if (contentType == 9) this.content as? IMAppletMessageContent else null
    val videoMeeting = if (contentType == 14) this.content as? IMMeetingMessageContent else null
    // Codes 14 and 17 map to separate fields, videoMeeting and agoraMeeting, with different
    // content classes.
    val agoraMeeting = if (contentType == 17) this.content as? IMMeetingMessageContentV2 else null
    // Code 15 content goes to atContentText, and its translation is also read below.
    val atContentText = if (contentType == 15) this.content as? IMAtMessageContent else null
    val icMessageContent = if (contentType == 18) this.content as? IMUidTextMessageContent else null
    // Code 81 is the only code above 23 handled here.
    val revokeMessageContent = if (contentType == 81) this.content as? IMRevokeMessageContent else null
    val momentMessageContent = if (contentType == 10) this.content as? IMMomentMessageContent else null
    val locationMessageContent = if (contentType == 13) this.content as? IMLocationMessageContent else null
    // Code 19 content is kept raw here and is also turned into colored spans below.
    val cardMessageContent = if (contentType == 19) this.content as? IMCardMessageContent else null
    // Only this conversion fills cardV2Message. transformToIMMessageNoUser does not pass it.
    val cardV2MessageContent = if (contentType == 23) this.content as? IMCardV2MessageContent else null
    // Each card segment uses its own color when one is given, and the theme's horizontal card
    // color otherwise. An unparseable color string throws out of this function, because this code
    // is not inside any try.
    val horizontalMessageContent = (if (contentType == 19) this.content as? IMCardMessageContent else null)?.let {
        // Segments are appended in list order. A null text list yields an empty span builder, and
        // a null value appends "" but still applies its color.
        SpanUtils().run {
            it.text?.forEach { cardText ->
                cardText.color?.let { colorString ->
                    append(cardText.value ?: "").setForegroundColor(ColorUtils.string2Int(colorString))
                } ?: kotlin.run {
                    // The theme color is read at conversion time, so the span keeps that color
                    // even if the theme changes later.
                    append(cardText.value ?: "").setForegroundColor(IMThemeUtils.instance.colorModel.chatDetailHorizontalCardTextColor)
                }
            }
            this.create()
        }
    }
    val notificationMessageContent = if (contentType == 21) this.content as? IMNotificationMessageContent else null
    val customMessageContent= if (contentType == 22) this.content as? IMCustomMessageContent else null
    // Text messages need a translation that is neither null nor "". At-messages only need a
    // non-null translation, so an empty one still counts. In both cases the translation must not
    // be hidden.
    val hasTranslation = when (val content = this.content) {
        is IMTextMessageContent -> !TextUtils.isEmpty(content.translation) && content.isTranslationHide == 0
        is IMAtMessageContent -> content.translation != null && content.isTranslationHide == 0
        else -> false
    }
    // Both translations are copied even when hidden or empty, so only hasTranslation reflects the
    // hide flag.
    val translation = (this.content as? IMTextMessageContent)?.translation
    val atTranslation = (this.content as? IMAtMessageContent)?.translation
    // Contents other than text and at-messages report a translateStatus of 0.
    val translationStatus = when (val content = this.content) {
        is IMTextMessageContent -> content.translateStatus
        is IMAtMessageContent -> content.translateStatus
        else -> 0
    }
    // A quote object is created only when extra is present, and it carries only the quoted message
    // ids.
    var replyMessage: IMQuoteMessageVo? = null
    // Inside apply, this refers to extra, so mids come from the extra object rather than from the
    // message.
    this.extra?.apply {
        replyMessage =IMQuoteMessageVo()
        replyMessage!!.mids = this.mids
    }
    // The disappear time is always 0 in this conversion.
    val disappearTime = 0

    // A message with no status is shown as Sending.
    return IMMessageVo(
        messageId = this.messageId,
        messageText = messageText,
        textWidth = null,
        textTotalHeight = null,
        time = serverTime,
        createData = sendTime,
        modifyData = displayTime,
        isOutbox = isOutBox,
        attachment = attachment,
        textMessage = textMessage,
        vCoinTransfer = transfer,
        redPacket = redpacket,
        redPacketCenter = redPacketCenter,
        payMessage = pay,
        videoMeeting = videoMeeting,
        agoraMeeting = agoraMeeting,
        atContentText = atContentText,
        icMessageContent = icMessageContent,
        locationMessage = locationMessageContent,
        callRecord = callRecord,
        type = contentType,
        sender = sender,
        status = status?.value() ?: IMMessageStatus.Sending.value(),
        hasTranslation = hasTranslation,
        translation = translation,
        atTranslation = atTranslation,
        translateStatus = translationStatus,
        replyMessage = replyMessage,
        miniAppMessage = miniAppMessage,
        cardMessage = cardMessageContent,
        cardMessageSpannableStringBuilder = horizontalMessageContent,
        notificationMessage = notificationMessageContent,
        cardV2Message = cardV2MessageContent,
        revokeMessage = revokeMessageContent,
        momentsMessage = momentMessageContent,
        customMessage = customMessageContent,
        disappearTime = disappearTime,
        mid = mid,
        amid = amid,
        chatId = chatId,
        aChatId = aChatId,
        action = action,
        localSend = localSend,
        shieldNum = deleteStatus ?: 0,
        isOnlyTwo = onlyTwo,
        content = normalDesc
    ).also {
        (if (contentType == 20) content as? IMUidTextMessageContentA else null)?.let { uidTextMessageA ->
            try {
                // The text is wrapped in a single root element so that a fragment with loose text
                // and several tags parses as one document. Bare "&" or "<", or unbalanced tags,
                // make the parse throw, and the catch below then shows the unknown-message text.
                val xml = "<resources>${messageText}</resources>"
                // A new factory and document builder are made for each parsed message, so nothing
                // is shared between messages.
                val factory = DocumentBuilderFactory.newInstance()
                try {
                    // Rejecting DOCTYPE declarations stops the message text from declaring
                    // entities that the parser would expand. Parsers without this feature skip the
                    // setting and parse as before.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                } catch (e: ParserConfigurationException) {
                    // the platform parser does not support this feature
                }
                // The builder is created only after the feature attempt above, so it carries the
                // DOCTYPE rule whenever the parser accepted it.
                val parser = factory.newDocumentBuilder()
                // The string interpolation above took only messageText's characters, so emoji or
                // other spans on it never reach the parser.
                val doc = parser.parse(InputSource(StringReader(xml)))
                // Item 0 is the wrapping resources element, and its children are the loose text
                // and link nodes in document order.
                val nodeList = doc.childNodes.item(0).childNodes
                // This local messageSS is a new builder that shadows the digest spans above. Only
                // it becomes uidTextMessageA.
                val messageSS = SpanUtils()
                // All click handlers of this message share tags. Because indexOf returns the first
                // match, two links with the same id both use the first link's handler.
                val tags = mutableListOf<String>()
                for (i in 0 until nodeList.length) {
                    val node = nodeList.item(i)
                    // Any node that is not an "a" element contributes only its text content.
                    // Markup nested inside it is flattened to plain text.
                    if (node.nodeName != "a") { // 普通 text
                        messageSS.append(node.textContent)
                        continue
                    }
                    // <a color="#FF00FF" id="开通">开通VIP享受权益</a>
                    val nodeMap = node.attributes
                    // A link without a color or id attribute makes getNamedItem return null. The
                    // NullPointerException is caught below and the message shows as unknown.
                    val color = nodeMap.getNamedItem("color").nodeValue
                    // The id is used both as the tags key and as the value passed to the click
                    // handler.
                    val tagId = nodeMap.getNamedItem("id").nodeValue
                    // Tag ids are recorded in link order, so a link's position matches its index
                    // in the clicks list.
                    tags.add(tagId)
                    // textContent flattens any markup inside the link to its text, so nested tags
                    // show only their characters.
                    val textContent = node.textContent
                    // Text color and click color both come from the link's color attribute. A
                    // color that ColorUtils cannot parse throws and leads to the unknown-message
                    // fallback.
                    messageSS.append(textContent).setForegroundColor(ColorUtils.string2Int(color)).setClickSpan(ColorUtils.string2Int(color), false) { _ ->
                        val index = tags.indexOf(tagId)
                        // Clicks are read from the view object when tapped, so handlers set after
                        // this conversion still apply. An index with no matching handler is
                        // ignored.
                        it.clicks.getOrNull(index)?.onClick(it.amid, uidTextMessageA.temId ?: "", tagId)
                    }
                }
                // This is only reached when every node was parsed. Any failure leaves the
                // unknown-message fallback in place instead of partially built text.
                it.uidTextMessageA = messageSS.create()
            } catch (e: Exception) {
                //如果解析报错就是错误消息转化有问题, 依然显示未知消息
                it.uidTextMessageA = SpannableStringBuilder(StringUtils.getString(R.string.unknown_message))
            }

        }
    }
}

/**
 * Here messageText is the plain digest, with no emoji spans. shieldNum is always 1 and content is
 * left at its default.
 */
suspend fun IMMessage.transformToIMMessageNoUser(imContext: IMSdk.IMSDKContext): IMMessageVo {
    // Outgoing is decided as in transformToIMMessage, by comparing sender with the context's
    // shared user id.
    val isOutBox = sender == imContext.getShareUserId()
    val contentType = type
    // Type code 1 fills textMessage only when the content really is IMTextMessageContent.
    val textMessage = if (contentType == 1) this.content as? IMTextMessageContent else null
    // The digest is used directly as messageText, with no emoji or SpanUtils pass. The same string
    // is what the code-20 parser wraps below.
    val messageText = digest(imContext)
    val transfer = if (contentType == 7) this.content as? IMVirtualCurrencyTransferMessageContent else null
    val redpacket = if (contentType == 6) this.content as? IMRedPacketMessageContent else null
    val pay = if (contentType == 11) this.content as? IMPayMessageContent else null
    // Codes 7, 6, 11 and 12 pass their content through by reference, as in the full conversion.
    val redPacketCenter = if (contentType == 12) this.content as? IMRedPacketCenterMessageContent else null
    // Defaults match the full conversion: CANCEL and VOICE fill a missing type and callType, while
    // duration and operatorId stay null.
    val callRecord = (if (contentType == 8) this.content as? IMCallMessageContent else null)?.let {
        IMCallMessage(
            type = it.callMessage?.type ?: IMCallMessage.Type.CANCEL.value,
            duration = it.callMessage?.duration,
            callType = it.callMessage?.callType ?: IMCallMessage.CallType.VOICE.value,
            operatorId = it.callMessage?.operatorId
        )
    }
    // The same JSON round-trip as above applies, so non-media content leaves the attachment null.
    val attachment: IMAttachment? = GsonUtils.fromJson(GsonUtils.toJson(this.content as? IMMediaMessageContent), IMAttachment::class.java)
    // Gson has already copied fields such as fileType. The branches below add the type-specific
    // paths and ids.
    attachment?.apply {
        when (contentType) {
            2 -> {
                // The ordinal is stored, so IMAttachmentType's declaration order decides these
                // numbers.
                this.type = IMAttachmentType.IMAGE.ordinal
                // This relies on type 2 carrying image content, as above. A mismatch throws
                // ClassCastException.
                val imageContent = this@transformToIMMessageNoUser.content as IMImageMediaMessageContent
                // These fields come from the typed content and overwrite whatever the JSON copy
                // left in them.
                this.bucketId = imageContent.bucketId
                this.width = imageContent.width?.toFloat()
                this.height = imageContent.height?.toFloat()
                // isOriginal is true only for an isOrigin of exactly 1.
                this.isOriginal = imageContent.isOrigin == 1
                this.size = imageContent.size
                this.objectId = imageContent.objectId
                this.transferType = imageContent.transferType
                // The image keeps the content's own filePath. The other branches build filePath
                // inside the file cache.
                this.filePath = imageContent.filePath
                val fileName = FileName.createFileName(imageContent.objectId ?: "")
                // A null fileType makes this path end in ".null", because Kotlin writes null as
                // text when concatenating.
                val originPath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                val gifCheck = this.fileType?.lowercase(Locale.getDefault())
                // GIF images point all three paths at the original file, matching the full
                // conversion above.
                if (gifCheck == "gif") {
                    // All three paths share the original file, so no thumbnail name is built for a
                    // GIF.
                    this.bigThumbFilePath = originPath
                    this.originFilePath = originPath
                    this.smallThumbFilePath = originPath
                } else {
                    // Missing dimensions are passed as 0 for the small-thumbnail size.
                    val thumb = ImThumbUtils.getImgThumb(imageContent.width ?: 0, imageContent.height ?: 0)
                    if (this.isOriginal == true) {
                        // The big-thumbnail size is computed from the raw nullable width and
                        // height.
                        val bigThumb = ImThumbUtils.getBigImgThumb(imageContent.width, imageContent.height)
                        this.bigThumbFilePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.createThumbFileName(bigThumb.first, bigThumb.second) +
                                "." + this.fileType
                        this.originFilePath = originPath
                    } else {
                        this.originFilePath = originPath
                        // This copies the origin path set on the line above, so the order of these
                        // two lines matters.
                        this.bigThumbFilePath = this.originFilePath
                    }
                    // Non-GIF images always get a small thumbnail named from the getImgThumb size.
                    this.smallThumbFilePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.createThumbFileName(thumb.first, thumb.second) +
                            "." + this.fileType
                }
            }
            3 -> {
                this.type = IMAttachmentType.AUDIO.ordinal
                val voiceContent = this@transformToIMMessageNoUser.content as IMVoiceMediaMessageContent
                val fileName = FileName.createFileName(voiceContent.objectId ?: "")
                // The voice file path is built from objectId in the cache directory. No size or
                // dimensions are set in this branch.
                this.filePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                this.objectId = voiceContent.objectId
                this.bucketId = voiceContent.bucketId
                this.transferType = voiceContent.transferType
            }
            4 -> {
                this.type = IMAttachmentType.VIDEO.ordinal
                val videoContent = this@transformToIMMessageNoUser.content as IMVideoMediaMessageContent
                val poster = videoContent.poster
                // The cover path uses the poster's format. With no poster, it ends in ".null".
                this.videoCoverFormat = poster?.fileType
                // Poster dimensions are truncated with toInt, and a missing poster gives 0 x 0.
                val thumb = ImThumbUtils.getImgThumb(poster?.width?.toInt() ?: 0, poster?.height?.toInt() ?: 0)
                val posterFileName = FileName.createFileName(poster?.objectId ?: "")
                this.videoCover = FileCacheServerImpl.INSTANCE.fileCacheDirectory + posterFileName.createThumbFileName(thumb.first, thumb.second) +
                        "." + this.videoCoverFormat
                // The video file path uses the JSON-copied fileType, not the poster's format.
                val fileName = FileName.createFileName(videoContent.objectId ?: "")
                this.filePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                // For video, size holds the duration, not a byte count.
                this.size = videoContent.duration
                // postObjectId keeps the poster's id alongside the video's objectId.
                this.postObjectId = poster?.objectId
                this.objectId = videoContent.objectId
                this.bucketId = videoContent.bucketId
                // Width and height come from the poster, so a video with no poster has null
                // dimensions.
                this.width = poster?.width
                this.height = poster?.height
                this.transferType = videoContent.transferType
            }
            5 -> {
                this.type = IMAttachmentType.FILE.ordinal
                // Like the other media branches, this hard cast throws ClassCastException if code
                // 5 carries another class.
                val fileContent = this@transformToIMMessageNoUser.content as IMAttachmentMediaMessageContent
                // The cache path is based on objectId, and the display name is stored separately.
                val fileName = FileName.createFileName(fileContent.objectId ?: "")
                this.filePath = FileCacheServerImpl.INSTANCE.fileCacheDirectory + fileName.imFileName +
                        "." + this.fileType
                // Only the file branch sets name and fileSize.
                this.name = fileContent.name
                this.size = fileContent.size
                // The size is formatted with one decimal place, so 1536 bytes gives "1.5KB".
                this.fileSize = ConvertUtils.byte2FitMemorySize(this.size ?: 0L, 1)
                this.objectId = fileContent.objectId
                this.bucketId = fileContent.bucketId
                this.transferType = fileContent.transferType
            }
        }
        // fileFormat is copied last, after any branch, so it always equals fileType, even for
        // media content whose code has no branch.
        this.fileFormat = this.fileType
    }
    // Codes 9, 14, 17, 15, 18, 81, 10 and 13 pass their content by reference when the class
    // matches.
    val miniAppMessage = if (contentType == 9) this.content as? IMAppletMessageContent else null
    val videoMeeting = if (contentType == 14) this.content as? IMMeetingMessageContent else null
    val agoraMeeting = if (contentType == 17) this.content as? IMMeetingMessageContentV2 else null
    val atContentText = if (contentType == 15) this.content as? IMAtMessageContent else null
    val icMessageContent = if (contentType == 18) this.content as? IMUidTextMessageContent else null
    val revokeMessageContent = if (contentType == 81) this.content as? IMRevokeMessageContent else null
    val momentMessageContent = if (contentType == 10) this.content as? IMMomentMessageContent else null
    val locationMessageContent = if (contentType == 13) this.content as? IMLocationMessageContent else null
    // Code 19 content is kept raw and is also turned into spans below.
    val cardMessageContent = if (contentType == 19) this.content as? IMCardMessageContent else null
    // Each card segment gets its own color or the theme's horizontal card color. An unparseable
    // color string throws out of this function.
    val horizontalMessageContent = (if (contentType == 19) this.content as? IMCardMessageContent else null)?.let {
        SpanUtils().run {
            it.text?.forEach { cardText ->
                cardText.color?.let { colorString ->
                    append(cardText.value ?: "").setForegroundColor(ColorUtils.string2Int(colorString))
                } ?: kotlin.run {
                    // The theme color is read now, so later theme changes do not alter this span.
                    append(cardText.value ?: "").setForegroundColor(IMThemeUtils.instance.colorModel.chatDetailHorizontalCardTextColor)
                }
            }
            this.create()
        }
    }
    // No cardV2 content is read here, so cardV2Message takes its default in the result.
    val customMessageContent= if (contentType == 22) this.content as? IMCustomMessageContent else null
    // Codes 22 and 21 pass their content by reference when the class matches.
    val notificationMessageContent = if (contentType == 21) this.content as? IMNotificationMessageContent else null
    // Text messages need a non-empty translation, and at-messages only a non-null one. In either
    // case the translation must not be hidden.
    val hasTranslation = when (val content = this.content) {
        is IMTextMessageContent -> !TextUtils.isEmpty(content.translation) && content.isTranslationHide == 0
        is IMAtMessageContent -> content.translation != null && content.isTranslationHide == 0
        else -> false
    }
    // Translations are copied even when hidden, so only hasTranslation carries the hide flag.
    val translation = (this.content as? IMTextMessageContent)?.translation
    val atTranslation = (this.content as? IMAtMessageContent)?.translation
    // Other contents report a translateStatus of 0.
    val translationStatus = when (val content = this.content) {
        is IMTextMessageContent -> content.translateStatus
        is IMAtMessageContent -> content.translateStatus
        else -> 0
    }
    var replyMessage: IMQuoteMessageVo? = null
    // Inside apply, this refers to extra, so mids come from the extra object. Without extra there
    // is no quote.
    this.extra?.apply {
        replyMessage =IMQuoteMessageVo()
        replyMessage!!.mids = this.mids
    }
    // The disappear time is always 0 here as well.
    val disappearTime = 0

    // textWidth, textTotalHeight and cardV2Message are left out, so they take their defaults.
    return IMMessageVo(
        messageId = this.messageId,
        messageText = messageText,
        time = serverTime,
        createData = sendTime,
        modifyData = displayTime,
        isOutbox = isOutBox,
        attachment = attachment,
        textMessage = textMessage,
        vCoinTransfer = transfer,
        redPacket = redpacket,
        redPacketCenter = redPacketCenter,
        payMessage = pay,
        videoMeeting = videoMeeting,
        agoraMeeting = agoraMeeting,
        atContentText = atContentText,
        icMessageContent = icMessageContent,
        locationMessage = locationMessageContent,
        callRecord = callRecord,
        type = contentType,
        sender = sender,
        status = status?.value() ?: IMMessageStatus.Sending.value(),
        hasTranslation = hasTranslation,
        translation = translation,
        atTranslation = atTranslation,
        translateStatus = translationStatus,
        replyMessage = replyMessage,
        miniAppMessage = miniAppMessage,
        cardMessage = cardMessageContent,
        cardMessageSpannableStringBuilder = horizontalMessageContent,
        notificationMessage = notificationMessageContent,
        revokeMessage = revokeMessageContent,
        momentsMessage = momentMessageContent,
        customMessage = customMessageContent,
        disappearTime = disappearTime,
        mid = mid,
        amid = amid,
        chatId = chatId,
        aChatId = aChatId,
        action = action,
        localSend = localSend,
        shieldNum = 1,
        isOnlyTwo = onlyTwo
    ).also {
        (if (contentType == 20) content as? IMUidTextMessageContentA else null)?.let { uidTextMessageA ->
            try {
                // The raw digest is wrapped in one root element so the fragment parses as a
                // document. Malformed markup falls through to the unknown-message text.
                val xml = "<resources>${messageText}</resources>"
                // A new factory is made for every parsed message.
                val factory = DocumentBuilderFactory.newInstance()
                try {
                    // DOCTYPE declarations are rejected where the parser supports it, so the
                    // message cannot declare entities.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
                } catch (e: ParserConfigurationException) {
                    // the platform parser does not support this feature
                }
                // The builder is created after the feature attempt, so it rejects DOCTYPE whenever
                // the parser supports that.
                val parser = factory.newDocumentBuilder()
                // The parsed string is exactly what digest returned, since this messageText had no
                // span processing.
                val doc = parser.parse(InputSource(StringReader(xml)))
                // Item 0 is the wrapping resources element, and its direct children are visited in
                // order.
                val nodeList = doc.childNodes.item(0).childNodes
                // This local messageSS builds the link spans, and only it becomes uidTextMessageA.
                val messageSS = SpanUtils()
                // tags maps each link's position to its id. indexOf finds the first match, so
                // duplicate ids share the first link's handler.
                val tags = mutableListOf<String>()
                // Only direct children are visited. Nested elements are reached only through
                // textContent.
                for (i in 0 until nodeList.length) {
                    val node = nodeList.item(i)
                    // Text nodes and any element other than a are appended as plain text, with
                    // nested markup flattened.
                    if (node.nodeName != "a") { // 普通 text
                        messageSS.append(node.textContent)
                        continue
                    }
                    // <a color="#FF00FF" id="开通">开通VIP享受权益</a>
                    val nodeMap = node.attributes
                    // A link missing its color or id attribute throws here and ends in the
                    // unknown-message fallback.
                    val color = nodeMap.getNamedItem("color").nodeValue
                    // The id serves both as the tags key and as the value passed to onClick.
                    val tagId = nodeMap.getNamedItem("id").nodeValue
                    // Appending in link order makes each link's index equal its position among the
                    // a elements.
                    tags.add(tagId)
                    // textContent flattens any markup inside the link to its text.
                    val textContent = node.textContent
                    // Text and click color both come from the color attribute. An unparseable
                    // color throws into the fallback below.
                    messageSS.append(textContent).setForegroundColor(ColorUtils.string2Int(color)).setClickSpan(ColorUtils.string2Int(color), false) { _ ->
                        val index = tags.indexOf(tagId)
                        // clicks and amid are read from the view object at tap time. An index past
                        // the end of clicks does nothing.
                        it.clicks.getOrNull(index)?.onClick(it.amid, uidTextMessageA.temId ?: "", tagId)
                    }
                }
                // This is reached only after every node parsed successfully.
                it.uidTextMessageA = messageSS.create()
            } catch (e: Exception) {
                //如果解析报错就是错误消息转化有问题, 依然显示未知消息
                it.uidTextMessageA = SpannableStringBuilder(StringUtils.getString(R.string.unknown_message))
            }

        }
    }
}
