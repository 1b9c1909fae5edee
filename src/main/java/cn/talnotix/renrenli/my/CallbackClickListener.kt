/*
 * Adapts a lambda to View.OnClickListener, handing each clicked view to it.
 */
package cn.talnotix.renrenli.my

import android.view.View

class CallbackClickListener(private val callback: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback.invoke(view)
    }
}
