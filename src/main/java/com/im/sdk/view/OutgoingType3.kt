/*
 * Returns true for an outgoing message whose messageType is 3, whatever the position.
 */
package com.im.sdk.view

import com.im.sdk.view.vo.IMMessageVo

internal object OutgoingType3 : ((Int, IMMessageVo) -> Boolean) {
	override fun invoke(position: Int, model: IMMessageVo) = model.isOutMessage && model.messageType == 3
}
