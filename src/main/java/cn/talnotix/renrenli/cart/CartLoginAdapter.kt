/*
 * Shows a single row with a back-home button and a button that reads either "my favourites" or
 * "login". Tapping back-home checks the sort tab of the owning HomeActivity. Tapping the second
 * button runs through AppUtils.requireLogin before it opens FavouriteGoodsFragment. The row's
 * presence depends only on the active flag, and its label depends only on the logined flag. Every
 * change to either flag is followed by notifyDataSetChanged.
 */
package cn.talnotix.renrenli.cart

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.HomeActivity
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.my.FavouriteGoodsFragment

class CartLoginAdapter(val activity: HomeActivity, private var logined: Boolean) : BaseHeaderFooterAdapter<Any>() {
    /**
     * While this is false, getItemCount reports 0 and the row disappears.
     */
    private var active = true

    class FavouritesClickListener(private val adapter: CartLoginAdapter) : View.OnClickListener {
        override fun onClick(view: View) {
            adapter.context?.apply {
                AppUtils.requireLogin(this) {
                    adapter.activity.startFragment(FavouriteGoodsFragment::class)
                }
            }
        }
    }

    /**
     * Ignores any data list, so the count is always 1 or 0.
     */
    override fun getItemCount(): Int {
        return if (active) 1 else 0
    }

    override fun bindItem(any: Any?, holder: SparseViewHolder?, position: Int) {
        val switchButton = holder?.findView<TextView>(R.id.backHome)
        switchButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Checking the radio button fires HomeActivity's checked-change listener, which
                // swaps SortFragment in. This needs mTabs to be set already.
                val btn = activity.mTabs.findViewById<RadioButton>(R.id.tabSort)
                btn.isChecked = true
            }
        })
        val favouriteButton = holder?.findView<TextView>(R.id.favourite)
        favouriteButton?.setOnClickListener(FavouritesClickListener(this))

        // Only the label changes with the login state. The click listener is the same either way.
        if (logined) {
            favouriteButton?.setText(R.string.my_favourites)
        } else {
            favouriteButton?.setText(R.string.login)
        }
    }

    override fun getLayoutId(): Int  = R.layout.cart_login_item

    /**
     * The guard skips a redundant refresh when the row is already hidden.
     */
    fun deactivate() {
        if (active) {
            active = false
            notifyDataSetChanged()
        }
    }

    fun activate() {
        if (!active) {
            active = true
            notifyDataSetChanged()
        }
    }

    /**
     * This notifies even when the value does not change.
     */
    fun setLogined(logined: Boolean) {
        this.logined = logined
        notifyDataSetChanged()
    }
}
