/*
 * Lets code read the session's profile without depending on a concrete session class.
 */
package com.im.common

/**
 * What the SDK's parts share of a signed-in session: `me` is the current user's profile.
 */
interface IMContext {
    val me: Any?
}
