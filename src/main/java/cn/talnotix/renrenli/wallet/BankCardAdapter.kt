/*
 * A list adapter for saved bank cards. Each row shows the cardholder and a masked card number, and
 * tapping a row ticks its checkbox and opens CashFragment with that card under the "card" key.
 */
package cn.talnotix.renrenli.wallet

import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.extend.TextChecks

class BankCardAdapter: BaseHeaderFooterAdapter<CardInfo>() {
    override fun bindItem(item: CardInfo?, holder: SparseViewHolder?, position: Int) {
        if (null != item) {
            // The box is looked up here so the click listener below can tick this row's own
            // checkbox.
            val check = holder?.findView<CheckBox>(R.id.chooseBank)
            holder?.setViewText(item.cardHolder, R.id.bankName)
            holder?.setViewText(TextChecks.maskAccountNumber(item.cardNo), R.id.cardNumber)
            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    check?.isChecked = true
                    // The adapter's context must be an AppActivity, or this cast throws
                    // ClassCastException on tap.
                    val activity = context as AppActivity
                    val bundle = Bundle()
                    bundle.putParcelable("card", item)
                    activity.showFragment(CashFragment::class, bundle)
                }
            })

            // Each bind resets the box to unchecked, so a reused row never keeps another card's
            // tick.
            check?.isChecked = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_view_bankcard
    }
}
