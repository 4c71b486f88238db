/*
 * Declares the session object that other parts receive, along with the caller's listener type. The
 * caller builds a session, and its fields are fixed once it is made, so a new token needs a new
 * context.
 */
package com.im.sdk

import com.im.common.IMContext
import com.im.common.net.client.StreamClientDelegate
import com.im.common.net.config.Net

class IMSdk {

    /**
     * One signed-in user's session, made by the SDK's caller: [userDbQueue] names the user's
     * database, [me] is the user's profile, and requests go through [streamClient] with [net] and
     * [token].
     */
    class IMSDKContext(
        val userDbQueue: String,
        override val me: Any?,
        val net: Net,
        val token: String,
        val streamClient: StreamClientDelegate
    ) : IMContext

    /** The caller's own listener, handed on to the views. */
    interface IMDelegate
}
