package cn.talnotix.renrenli.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableField
import android.view.View

/**
 * State of the member filter drawer (FragmentRecommendUserBinding). One box of each group can be
 * checked: the level group (codes 256, 4096, 65536 = level 1, 2, 3) and the activity group (codes
 * 1 = active, 16 = not active). Each group keeps the id of its checked box, which the binding
 * checks, and its code. confirm() publishes the sum of the two codes as the result (0 = no filter)
 * and asks the drawer to close.
 */
class FilterViewModel : ViewModel() {

    private val sexCheckedId = ObservableField<Int>(0)
    private val sortCheckedId = ObservableField<Int>(0)
    private var sexCode = 0
    private var sortCode = 0
    private val resultData = MutableLiveData<Int>()
    private val visibleData = MutableLiveData<Int>()

    fun getSexCheckedId(): ObservableField<Int> = sexCheckedId

    fun getSortCheckedId(): ObservableField<Int> = sortCheckedId

    fun getResult(): LiveData<Int> = resultData

    fun getVisibleLiveData(): LiveData<Int> = visibleData

    fun onSexCheckedChanged(viewId: Int, checked: Boolean, code: Int) {
        if (checked) {
            sexCode = code
            sexCheckedId.set(viewId)
        } else if (sexCheckedId.get() == viewId) {
            // Only the box that is checked now clears the group; a box unchecked because another
            // one was chosen leaves it as it is.
            sexCode = 0
            sexCheckedId.set(0)
        }
    }

    fun onSortCheckedChanged(viewId: Int, checked: Boolean, code: Int) {
        if (checked) {
            sortCode = code
            sortCheckedId.set(viewId)
        } else if (sortCheckedId.get() == viewId) {
            sortCode = 0
            sortCheckedId.set(0)
        }
    }

    fun confirm() {
        resultData.value = sexCode + sortCode
        visibleData.value = View.GONE
    }

    /** Unchecks every box; the result stays until the next confirm. */
    fun reset() {
        sexCode = 0
        sortCode = 0
        sexCheckedId.set(0)
        sortCheckedId.set(0)
    }
}
