/*
 * Returns true for an outgoing type-19 message whose isCenterSender is false; position is ignored.
 */
package com.im.sdk.view

import com.im.sdk.view.vo.IMMessageVo

internal object OutgoingNotCenterType19 : ((Int, IMMessageVo) -> Boolean) {
	override fun invoke(position: Int, model: IMMessageVo) = model.isOutMessage && !model.isCenterSender && model.messageType == 19
}
