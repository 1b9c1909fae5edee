/*
 * Lets the user bind a bank card. One TextWatcher on the holder and card-number fields enables the
 * SMS-code tip and the bind button. PublicPresenter loads a bank dictionary into bankInfos, and a
 * single-choice dialog picks bankInfo from that list. The bind button builds a CardInfo from the
 * chosen bank and both fields, clears those fields, and sends it with the typed SMS code through
 * SimpleUserPresenter. On success the screen goes back; on failure it shows the message as a
 * toast.
 */
package cn.talnotix.renrenli.my

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.entities.BankInfo
import cn.talnotix.renrenli.entities.CardInfo
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.PublicPresenter
import cn.talnotix.renrenli.presenter.SimpleUserPresenter
import cn.talnotix.renrenli.views.CardEditText
import org.json.JSONObject
import unnamed.TokenStore
import cn.talnotix.renrenli.R

/**
 * 银行卡绑定
 */
class CardBindFragment : AppFragment() {
    /**
     * Filled only by the loadBankDic callback below and read live by BankInfoAdapter, so the
     * type dialog lists nothing until that data arrives.
     */
    val bankInfos = ArrayList<BankInfo>()
    override fun getLayoutId(): Int = R.layout.fragment_card_bind

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.title_card_bind)

        val userPresenter = ViewModelProviders.of(this)[SimpleUserPresenter::class.java]
        val publicPresenter = ViewModelProviders.of(this)[PublicPresenter::class.java]

        userPresenter.fetchUserInfo(appActivity!!)
        // The bind request sends this presenter's token.
        userPresenter.attach(context)
        publicPresenter.attach(context)

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Both fields must be non-empty. For example, holder "A" with an empty number
                // leaves the tip disabled. The watcher is attached to both fields, so it runs
                // again whenever either one changes.
                view!!.findViewById<TextView>(R.id.cardAuthTips).isEnabled =
                        view!!.findViewById<CardEditText>(R.id.cardNumber).text.isNotEmpty() &&
                        view!!.findViewById<EditText>(R.id.cardHolder).text.isNotEmpty()

                // The button copies the tip's state, so sending the code and binding are enabled
                // and disabled together.
                view!!.findViewById<Button>(R.id.cardBind).isEnabled =
                        view!!.findViewById<TextView>(R.id.cardAuthTips).isEnabled
            }
        }

        view!!.findViewById<EditText>(R.id.cardHolder).addTextChangedListener(watcher)
        view!!.findViewById<CardEditText>(R.id.cardNumber).addTextChangedListener(watcher)

        view!!.findViewById<TextView>(R.id.cardAuthTips).setOnClickListener {
            // ViewModelProviders returns the same fragment-scoped SimpleUserPresenter that
            // initData created, and the code goes to the phone stored in TokenStore.
            ViewModelProviders.of(this)[SimpleUserPresenter::class.java]
                    .sendSmsCode(appActivity!!, view!!.findViewById(R.id.cardAuthTips), TokenStore.getPhone(context))
        }

        //绑定银行卡
        view!!.findViewById<Button>(R.id.cardBind).setOnClickListener {
            bind(userPresenter)
        }

        publicPresenter.loadBankDic({
            // Reads the response's "data" string and parses it as a BankInfo list. Any exception,
            // such as bad JSON or a missing key, is printed and adds nothing, so the dialog stays
            // empty.
            bankInfos.addAll(try {
                val jsonStr = JSONObject(it.content)
                        .getString("data")
                JsonMapper.parseList(jsonStr, BankInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList<BankInfo>()
            })
        })

        view!!.findViewById<TextView>(R.id.cardType).setOnClickListener {
            showCardTypeDialog()
        }
    }


    fun bind(userPresenter: SimpleUserPresenter) {
        // bankInfo is lateinit and is set only by a click in the type dialog, so this check stops
        // an access before it is initialized.
        if (!this::bankInfo.isInitialized) {
            AndroidUtils.showToast(context, "请选择银行卡类型")

        } else {
            val cardInfo = CardInfo().apply {
                bankEn = bankInfo.bankEn
                cardHolder = view!!.findViewById<EditText>(R.id.cardHolder).text.toString()
                // The card number comes from bankCardText, not from the raw text of the field.
                cardNo = view!!.findViewById<CardEditText>(R.id.cardNumber).bankCardText
            }

            // cardInfo has already copied the values, so clearing is safe here. Clearing also
            // fires the watcher, which disables the tip and the button. The fields are cleared
            // before the result is known, so after a failure the user must type them again.
            clearInputs()

            // The SMS code is read after clearInputs, which does not touch cardAuthInput.
            userPresenter.bindBankCard(view!!.findViewById<EditText>(R.id.cardAuthInput).text.toString(),
                    cardInfo, {
                appActivity?.onBackPressed()

            }, { _, _, msg ->
                AndroidUtils.showToast(context, msg)
            })

        }
    }

    lateinit var bankInfo: BankInfo

    /**
     * Empties the holder and card number fields; the SMS code field is left for the request.
     */
    private fun clearInputs() {
        view!!.findViewById<EditText>(R.id.cardHolder).text.clear()
        view!!.findViewById<CardEditText>(R.id.cardNumber).text.clear()
    }

    fun showCardTypeDialog() {
        // Checked item 0 only marks the first row. bankInfo stays unset until the user actually
        // clicks a row.
        AlertDialog.Builder(context)
                .setTitle("选择银行卡类型")
                .setSingleChoiceItems(BankInfoAdapter(), 0) { dialog, which ->
                    bankInfo = bankInfos[which]
                    // The label shows bankName, while the request sends bankEn from the same
                    // entry.
                    view!!.findViewById<TextView>(R.id.cardType).text = bankInfo.bankName

                    dialog?.dismiss()
                }.show()

    }

    /**
     * Reads bankInfos directly with no copy, so rows added by the loader appear whenever the
     * dialog is next built.
     */
    inner class BankInfoAdapter : BaseAdapter() {

        fun getBankInfoAt(position: Int): BankInfo = bankInfos[position]

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A fresh simple_list_item_1 row is inflated on each call, and convertView is not
            // reused.
            val item = appActivity?.layoutInflater?.inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
            item.text = bankInfos[position].bankName

            return item
        }

        override fun getItem(i: Int): Any = getBankInfoAt(i)

        /**
         * Ids are positions, the same index the dialog passes back as which.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getCount(): Int = bankInfos.size

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
