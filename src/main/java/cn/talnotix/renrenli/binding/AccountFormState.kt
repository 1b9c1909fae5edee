/*
 * Keeps a phone number and a code paired with validity flags for data binding. Assigning either
 * text recomputes its flag, and each flag's setter notifies its bound property.
 */
package cn.talnotix.renrenli.binding

import android.databinding.BaseObservable
import android.text.TextUtils
import cn.talnotix.renrenli.extend.TextChecks

/**
 * Validation state of a phone number and verification code form.
 */
class AccountFormState : BaseObservable() {

    var phone: String = ""
        set(value) {
            field = value
            // Empty input short-circuits to false before TextChecks runs.
            isPhoneValid = !TextUtils.isEmpty(value) && TextChecks.isPhoneNumber(value)
        }

    var code: String = ""
        set(value) {
            field = value
            isCodeValid = !TextUtils.isEmpty(value) && TextChecks.isPostalCode(value)
        }

    var isPhoneValid: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(13)
        }

    var isCodeValid: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(14)
        }
}
