/*
 * Returns true for a center-sender message whose messageType is 18, whatever the position.
 */
package com.im.sdk.view

import com.im.sdk.view.vo.IMMessageVo

internal object CenterSenderType18 : ((Int, IMMessageVo) -> Boolean) {
	override fun invoke(position: Int, model: IMMessageVo) = model.isCenterSender && model.messageType == 18
}
