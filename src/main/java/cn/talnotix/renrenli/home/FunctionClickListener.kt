/*
 * Adapts a Kotlin lambda to a click listener, passing a non-null view.
 */
package cn.talnotix.renrenli.home

import android.view.View

internal class FunctionClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The !! throws if a caller ever reports a null view.
        action(v!!)
    }
}
