/*
 * Shares one chosen address through LiveData between the fragments that get this ViewModel from
 * the same owner.
 */
package cn.talnotix.renrenli.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import cn.talnotix.renrenli.entities.Address

/**
 * The receive address chosen for the orders of the activity: the address list sets it, order
 * confirmation reads it.
 */
class AddressViewModel : ViewModel() {
    val address = MutableLiveData<Address>()
}
