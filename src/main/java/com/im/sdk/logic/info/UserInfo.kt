/*
 * Pairs a uid with the display name stored in im_user.
 */
package com.im.sdk.logic.info

class UserInfo(var uid: String?, var showName: String?)
