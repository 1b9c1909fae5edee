/*
 * Backs a login form through data binding. Assigning phone or code recomputes its validity flag,
 * and each flag's setter recomputes isSubmitEnabled and notifies views. submit checks both fields
 * again on its own, shows a toast for the first one that fails, and otherwise passes phone,
 * inviteCode and code to register.
 */
package cn.talnotix.renrenli.binding

import android.databinding.BaseObservable
import android.text.TextUtils
import android.view.View
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.extend.TextChecks
import cn.talnotix.renrenli.presenter.SimpleUserPresenter

class LoginViewModel : BaseObservable() {
    /**
     * Must be assigned before submit runs on valid input, or the lateinit access throws.
     */
    lateinit var userViewModel: SimpleUserPresenter

    var phone: String = ""
        set(value) {
            field = value
            isPhoneValid = !TextUtils.isEmpty(value) && TextChecks.isPhoneNumber(value)
        }

    var isPhoneValid: Boolean = false
        set(value) {
            field = value
            refreshSubmitEnabled(false)
            notifyPropertyChanged(13)
            notifyPropertyChanged(12)
        }

    var code: String = ""
        set(value) {
            field = value
            isCodeValid = !TextUtils.isEmpty(value) && TextChecks.isPostalCode(value)
        }

    var isCodeValid: Boolean = false
        set(value) {
            field = value
            refreshSubmitEnabled(false)
            notifyPropertyChanged(14)
        }

    var isSubmitEnabled: Boolean = false
        private set

    private var reserveText: String = ""

    var inviteCode: String = ""

    fun submit(view: View) {
        if (!TextChecks.isPhoneNumber(phone)) {
            AndroidUtils.showToast(view.context, "手机号填写错误")
        } else if (!TextChecks.isPostalCode(code)) {
            AndroidUtils.showToast(view.context, "验证码填写错误")
        } else {
            // The view's context is cast to AppActivity, so submit only works from a view hosted
            // in one.
            userViewModel.register(view.context as AppActivity, phone, inviteCode, code)
        }
    }

    fun refreshSubmitEnabled(login: Boolean) {
        // True only when both flags are true; for example, a valid phone with an empty code leaves
        // it false.
        isSubmitEnabled = isPhoneValid && isCodeValid
        notifyPropertyChanged(12)
    }
}
