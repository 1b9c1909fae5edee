/*
 * Click handler for the sex field of PersonInfoFragment. It opens a single-choice dialog. When a
 * row is tapped, it saves the new sex together with the nickname currently shown, then updates the
 * label once the update call reports back.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.R

class SexDialogListener(private val fragment: PersonInfoFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        AlertDialog.Builder(fragment.context)
                .setTitle("设置性别")
                .setSingleChoiceItems(R.array.sex_select, (fragment.getSexIndex() - 1)) { dialog, which ->
                    val newSex = which + 1
                    val userPresenter = ViewModelProviders.of(fragment).get(UserPresenter::class.java)
                    val nickname = fragment.view!!.findViewById<TextView>(R.id.personName).text.toString()
                    // The nickname shown on screen is sent along, so the update carries both
                    // fields; the label changes only in the success callback.
                    userPresenter.updateProfile(newSex, nickname, {
                        fragment.view!!.findViewById<TextView>(R.id.personSex).text = fragment.getSexLabel(newSex)
                    })
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply.
                    dialog?.dismiss()
                }.show()
    }
}
