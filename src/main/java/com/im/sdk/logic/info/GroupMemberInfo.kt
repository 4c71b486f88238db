package com.im.sdk.logic.info

/** A member of a group chat, with the name they go by there. */
class GroupMemberInfo(var uid: String?, var userName: String?)
