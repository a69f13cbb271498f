/*
 * Provides two view helpers. One unwraps a Context chain to its Activity; the other visits every
 * descendant of a ViewGroup that is a T, depth-first, using a stack.
 */
package com.sky.core.player.sdk.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import java.util.Stack

internal fun Context.findActivity(): Activity? {
    var ctx = this
    // Follows baseContext links until it finds an Activity. A context that is not a wrapper ends
    // the loop with null.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

internal inline fun <reified T : View> ViewGroup.forEachChildView(fn: (T) -> Unit) {
    val stack = Stack<View>().apply { addAll((0 until childCount).map { getChildAt(it) }) }
    while (!stack.isEmpty()) {
        // A match is passed to fn and its own children are not searched. Only groups that do not
        // match are expanded.
        when (val next = stack.pop()) {
            is T -> {
                fn(next)
            }
            is ViewGroup -> {
                stack.addAll((0 until next.childCount).map { next.getChildAt(it) })
            }
        }
    }
}
