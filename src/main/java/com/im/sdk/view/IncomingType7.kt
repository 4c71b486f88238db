/*
 * Returns true for a message that is not outgoing and has messageType 7; position is ignored.
 */
package com.im.sdk.view

import com.im.sdk.view.vo.IMMessageVo

internal object IncomingType7 : ((Int, IMMessageVo) -> Boolean) {
	override fun invoke(position: Int, model: IMMessageVo) = !model.isOutMessage && model.messageType == 7
}
