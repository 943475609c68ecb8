package com.bradania.courtcontrol.extension

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Shows the view when visible is true, otherwise removes it from the layout (GONE).
 */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Unlike setVisibility(false), the hidden view keeps its place in the layout (INVISIBLE).
 */
fun View.setInvisible(invisible: Boolean) {
    visibility = if (invisible) View.INVISIBLE else View.VISIBLE
}

fun View.hide() = setVisibility(false)

fun View.show() = setVisibility(true)

/**
 * Any state other than VISIBLE, INVISIBLE included, counts as hidden, so toggle shows the view.
 */
fun View.toggle() = setVisibility(visibility != View.VISIBLE)

/**
 * Ignores clicks that follow the last accepted one within 500 ms, as BaseRecyclerAdapter does.
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // The stamp lives in this closure, so each listener set here has its own throttle.
    var lastClickStamp = 0L
    setOnClickListener {
        val currentClickStamp = SystemClock.uptimeMillis()
        // Strictly more than 500 ms, so a click exactly 500 ms later is dropped. uptimeMillis does
        // not jump when the wall clock is changed.
        if (currentClickStamp - lastClickStamp > 500) {
            lastClickStamp = currentClickStamp
            onSafeClick(it)
        }
    }
}

/**
 * The keyboard is asked for once the view is attached, since a view still being created has no
 * window to show it in.
 */
fun EditText.focusAndShowKeyboard() {
    requestFocus()
    // post runs after the current layout pass, once the view has a window.
    post {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }
}
