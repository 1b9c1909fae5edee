/*
 * On click, passes the code field's text to the callback; a null field yields the string "null".
 */
package cn.talnotix.renrenli.app

import android.content.DialogInterface
import android.widget.EditText

class PhoneCodeListener(private val input: EditText?, private val listener: (code: String) -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val code = input?.text.toString()
        listener.invoke(code)
    }
}
