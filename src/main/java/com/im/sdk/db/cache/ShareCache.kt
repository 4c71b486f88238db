/*
 * Resolves the current uid, callable plainly or as an extension.
 */
package com.im.sdk.db.cache

import com.im.common.IMContext
import com.im.sdk.db.model.IMShareMeModel

/** The current user's uid; empty when the context holds no profile. */
fun getShareUserId(imContext: IMContext): String = (imContext.me as? IMShareMeModel)?.uid ?: ""

/**
 * The extension compiles to the same JVM signature as the plain function, so it needs its own
 * name.
 */
@JvmName("shareUserIdOf")
fun IMContext.getShareUserId(): String = getShareUserId(this)
