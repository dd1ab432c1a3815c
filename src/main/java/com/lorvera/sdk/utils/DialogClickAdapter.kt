/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing each click's dialog and which
 * value straight to it.
 */
package com.lorvera.sdk.utils

import android.content.DialogInterface

class DialogClickAdapter(private val handler: (dialog: DialogInterface, which: Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        handler.invoke(dialog, which)
    }
}
