/*
 * Returns true for a moment message whose isOutMessage is false; position is ignored.
 */
package com.im.sdk.view

import com.im.sdk.view.vo.IMMessageVo

internal object IncomingMoment : ((Int, IMMessageVo) -> Boolean) {
	override fun invoke(position: Int, model: IMMessageVo) = !model.isOutMessage && model.isMoment
}
