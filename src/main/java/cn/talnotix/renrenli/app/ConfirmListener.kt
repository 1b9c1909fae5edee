/*
 * Adapts a no-argument lambda to a dialog button listener, ignoring which button fired.
 */
package cn.talnotix.renrenli.app

import android.content.DialogInterface

class ConfirmListener(private val action: () -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        action.invoke()
    }
}
