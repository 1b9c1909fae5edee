/*
 * Edits one profile text value. The title and hint come from arguments, and the save item sends
 * the typed value together with the "sex" argument through UserPresenter.updateProfile. The screen
 * goes back only when that call succeeds.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.UserInfo
import cn.talnotix.renrenli.presenter.UserPresenter
import cn.talnotix.renrenli.R

/**
 * 编辑信息
 */
class EditFragment : AppFragment() {

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_edit, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // If arguments have no "sex" key, UserInfo.defaultSex() is sent instead.
        if (R.id.save == item?.itemId) {
            // This is the same UserPresenter instance that initData set up, because it is scoped to
            // this fragment.
            ViewModelProviders.of(this)[UserPresenter::class.java]
                    .updateProfile(arguments.getInt("sex", UserInfo.defaultSex()),
                            view!!.findViewById<EditText>(R.id.editValue).text.toString(), {
                        appActivity?.onBackPressed()
                    })
        }

        return super.onOptionsItemSelected(item)
    }


    override fun getLayoutId(): Int = R.layout.fragment_edit

    override fun initData(savedInstanceState: Bundle?) {
        // Required for the save item from menu_edit to be shown.
        setHasOptionsMenu(true)
        // arguments must be set before this runs. If the keys are missing, the title becomes "设置"
        // and the hint becomes empty.
        val title = arguments.getString("title", "设置")
        val tips = arguments.getString("tips", "")
        appActivity?.initToolbar(title)

        view!!.findViewById<TextView>(R.id.editTips).text = tips

        // attach runs here, before any save click can reach the presenter.
        ViewModelProviders.of(this)[UserPresenter::class.java]
                .attach(context)


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
