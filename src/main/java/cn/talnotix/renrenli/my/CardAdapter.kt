package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.BaseHeaderFooterAdapter
import cn.talnotix.renrenli.common.SparseViewHolder
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.extend.maskAccountNumber
import cn.talnotix.renrenli.presenter.UserPresenter

class CardAdapter(val appFragment: AppFragment) : BaseHeaderFooterAdapter<CardInfo>() {

    override fun getLayoutId(): Int = R.layout.lay_holder_bank_card

    override fun bindItem(info: CardInfo?, holder: SparseViewHolder?, position: Int) {
        info?.apply {
            val iconView = holder?.findView<ImageView>(R.id.card_icon)
            val removeButton = holder?.findView<TextView>(R.id.single_action)
            // The icon URL is built from the card's bankEn code.
            AppUtils.loadImageFromUrl("https://apimg.alipay.com/combo.png?d=cashier&t=$bankEn", iconView)
            holder?.setViewText(cardHolder, R.id.card_desc)
            // Only the masked form of the card number reaches the view.
            holder?.setViewText(cardNo.maskAccountNumber, R.id.card_name)
            removeButton?.setOnClickListener(CardClickListener(this, position))
        }
    }

    /**
     * Holds the card and the row position captured at bind time. The click sends the card id and
     * removes that card's row.
     */
    private inner class CardClickListener(private val info: CardInfo, private val position: Int) : View.OnClickListener {

        override fun onClick(view: View) {
            // The block gets the SMS code the user typed as `it`, which is passed on to the request.
            appFragment.showPhoneCodeDialog {
                // Scoped to appFragment, so repeated clicks reuse the same presenter instance.
                val userPresenter = ViewModelProviders.of(appFragment).get(UserPresenter::class.java)
                userPresenter.attach(context)
                // Drops the row from the list once the request succeeds
                userPresenter.unbindBankCard(it, info.cardId, {
                    removeItem(info)
                })
            }
        }
    }
}
