/*
 * Holds the filter drawer's choices between the checkbox callbacks and confirm(). Each group's
 * handler records the checked view id, which the binding observes through the exposed
 * ObservableFields, together with that box's code. confirm() is the only writer of both LiveData,
 * so the screen sees a new result and a close request only when the user confirms.
 */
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

    private val levelCheckedId = ObservableField<Int>(0)
    private val activeCheckedId = ObservableField<Int>(0)
    private var levelCode = 0
    private var activeCode = 0
    private val resultData = MutableLiveData<Int>()
    /**
     * Only ever set to View.GONE here; setValue dispatches every time, so each confirm reaches
     * observers even when the value repeats.
     */
    private val visibleData = MutableLiveData<Int>()

    fun getLevelCheckedId(): ObservableField<Int> = levelCheckedId

    fun getActiveCheckedId(): ObservableField<Int> = activeCheckedId

    fun getResult(): LiveData<Int> = resultData

    fun getVisibleLiveData(): LiveData<Int> = visibleData

    fun onLevelCheckedChanged(viewId: Int, checked: Boolean, code: Int) {
        // This works whatever order the two events arrive in. Choosing box B while A is checked
        // either sets B and then ignores A's uncheck, or clears the group on A's uncheck and then
        // sets B.
        if (checked) {
            levelCode = code
            levelCheckedId.set(viewId)
        } else if (levelCheckedId.get() == viewId) {
            // Only the box that is checked now clears the group; a box unchecked because another
            // one was chosen leaves it as it is.
            levelCode = 0
            levelCheckedId.set(0)
        }
    }

    fun onActiveCheckedChanged(viewId: Int, checked: Boolean, code: Int) {
        if (checked) {
            activeCode = code
            activeCheckedId.set(viewId)
        } else if (activeCheckedId.get() == viewId) {
            activeCode = 0
            activeCheckedId.set(0)
        }
    }

    fun confirm() {
        // The codes are distinct bits, so every pair has its own sum: level 2 and active give 4096
        // + 1 = 4097, and no level with not active gives 16.
        resultData.value = levelCode + activeCode
        visibleData.value = View.GONE
    }

    /** Unchecks every box; the result stays until the next confirm. */
    fun reset() {
        levelCode = 0
        activeCode = 0
        levelCheckedId.set(0)
        activeCheckedId.set(0)
    }
}
