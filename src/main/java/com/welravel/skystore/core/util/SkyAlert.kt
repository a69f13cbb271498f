/*
 * Wraps an AlertDialog built from a custom layout that shows a title, a message and
 * caller-supplied buttons in place of the layout's own OK button. create must run first because it
 * stores the context and inflater and finds the views that the other methods reach through
 * lateinit fields, so calling any of them earlier throws. Callers then set text, call
 * renderButtons to add one button per DialogButtonVO, and show the dialog.
 */
package com.welravel.skystore.core.util

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.welravel.skystore.core.R
import com.welravel.skystore.core.model.vo.client.DialogButtonVO
import com.welravel.skystore.core.view.widget.SkyTextView

class SkyAlert {
    private lateinit var alert: AlertDialog
    private lateinit var dialogView: View
    private lateinit var skyTextViewTitle: SkyTextView
    private lateinit var skyTextViewMessage: SkyTextView
    private lateinit var buttonHolderLayout: LinearLayout
    private lateinit var layoutInflater: LayoutInflater
    private lateinit var context: Context

    /**
     * Returns this so calls can be chained; calling it again builds a new dialog and views, and
     * buttons added earlier stay on the old ones.
     */
    fun create(context: Context): SkyAlert {
        this.context = context
        val builder = AlertDialog.Builder(context)
        layoutInflater = LayoutInflater.from(context)
        dialogView = layoutInflater.inflate(R.layout.sky_generic_dialog, null, false)
        skyTextViewTitle = dialogView.findViewById(R.id.txt_title)
        skyTextViewMessage = dialogView.findViewById(R.id.txt_body)
        buttonHolderLayout = dialogView.findViewById(R.id.button_holder_layout)
        // Buttons are added later to the holder layout instead of the default OK button
        dialogView.findViewById<View>(R.id.btn_ok).visibility = View.GONE
        buttonHolderLayout.visibility = View.VISIBLE
        builder.setView(dialogView)
        alert = builder.create()
        return this
    }

    fun setTitle(title: String) {
        skyTextViewTitle.text = title
    }

    fun setMessage(message: String) {
        skyTextViewMessage.text = message
    }

    fun show() {
        alert.show()
    }

    fun dismiss() {
        alert.dismiss()
    }

    /**
     * Buttons are only appended, so a second call adds another set to the holder; the holder
     * orientation is set for each button but is the same throughout one call.
     */
    fun renderButtons(buttons: List<DialogButtonVO>, orientation: Orientation) {
        val minWidthVertical = context.resources.getDimensionPixelSize(
            R.dimen.pdp_btn_width
        )
        val margins =
            context.resources.getDimensionPixelSize(R.dimen.button_spacing)
        for (item in buttons) {
            val button = createButton(item)
            if (orientation == Orientation.VERTICAL) {
                // A single stacked button gets one pdp_btn_width as its minimum width, while two
                // or more buttons each get twice that.
                if (buttons.size == 1) {
                    button.minimumWidth = minWidthVertical
                } else {
                    button.minimumWidth = minWidthVertical * 2
                }
                val layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.setMargins(0, margins, 0, 0)
                buttonHolderLayout.orientation = LinearLayout.VERTICAL
                buttonHolderLayout.addView(button, layoutParams)
            } else {
                // Zero width with weight 1 makes the buttons share the row equally, so three
                // buttons each take about a third of it, less margins.
                val layoutParams =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                layoutParams.setMargins(margins, margins, margins, margins)
                button.maxLines = 1
                button.minimumWidth = minWidthVertical
                buttonHolderLayout.orientation = LinearLayout.HORIZONTAL
                buttonHolderLayout.addView(button, layoutParams)
            }
        }
    }

    private fun createButton(item: DialogButtonVO): Button {
        val button = if (item.isPrimary) {
            // Inflating against the holder without attaching lets the layout's params resolve,
            // while renderButtons adds the view with its own params.
            layoutInflater.inflate(
                R.layout.item_button_alert_dialog_primary,
                buttonHolderLayout,
                false
            ) as Button
        } else {
            layoutInflater.inflate(
                R.layout.item_button_alert_dialog_secondary,
                buttonHolderLayout,
                false
            ) as Button
        }
        button.text = item.label
        button.tag = item
        // The listener is optional, and the dialog is dismissed after the click either way.
        button.setOnClickListener {
            item.listener?.onButtonClick()
            dismiss()
        }
        return button
    }

    interface SkyButtonClick {
        fun onButtonClick()
    }
}
