/*
 * Short view helpers for click handling, visibility and dimension lookup.
 */
package com.im.sdk.view.ext

import android.view.View
import com.blankj.utilcode.util.Utils

fun View.click(action: (View) -> Unit) = setOnClickListener(action)

/**
 * GONE also frees the view's layout space, unlike INVISIBLE.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** A dimension resource, in pixels. */
fun getDimension(id: Int): Float = Utils.getApp().resources.getDimension(id)
