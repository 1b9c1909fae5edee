/*
 * Collects a real name and an ID card number and submits them for verification. initData attaches
 * a UserPresenter and passes it, together with this fragment, to SubmitClickListener. After a
 * successful verification the listener triggers the activity's back navigation, which leaves this
 * screen.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.presenter.UserPresenter
import kotlinx.android.synthetic.main.fragment_identify.*

class IdentifyFragment : AppFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_identify
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbar("清关信息")

        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)
        identifySubmit.setOnClickListener(
            SubmitClickListener(this, userPresenter)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Keeps a reference to the fragment so both input fields are read when the button is clicked,
    // not when the listener is built.
    internal class SubmitClickListener(
        private val fragment: IdentifyFragment,
        private val userPresenter: UserPresenter
    ) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val realName =
                fragment.identifyName.text.toString()
            val idCard =
                fragment.identifyId.text.toString()
            // Only a success callback is passed, and it simply navigates back.
            userPresenter.verifyRealName(realName, idCard, loader = {
                fragment.appActivity?.onBackPressed()
            })
        }
    }
}
