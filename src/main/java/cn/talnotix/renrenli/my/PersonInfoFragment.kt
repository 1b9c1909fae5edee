/*
 * Shows the user's profile (nickname, sex and avatar) and lets each field be changed. Both
 * initData and onResume call loadUserInfo, which parses the fetched JSON and fills the views. The
 * avatar, name and sex views become clickable only after a successful load, through
 * bindClickListeners. The sex is read back from its on-screen label by getSexIndex, which
 * SexDialogListener pairs with getSexLabel to show and save a new value. An avatar picked through
 * PickController arrives in onActivityResult, is uploaded, and is shown from the local file on
 * success.
 */
package cn.talnotix.renrenli.my

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.talnotix.renrenli.app.AppFragment
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.entities.UserInfo
import cn.talnotix.renrenli.extend.AndroidUtils
import cn.talnotix.renrenli.parser.JsonMapper
import cn.talnotix.renrenli.presenter.UserPresenter
import kotlinx.android.synthetic.main.fragment_personal_info.*
import xyz.obtelin.simplepicker.PickController
import org.json.JSONObject
import cn.talnotix.renrenli.R
import java.io.File

class PersonInfoFragment : AppFragment() {

    override fun getLayoutId() = R.layout.fragment_personal_info

    fun loadUserInfo(userPresenter: UserPresenter) {
        userPresenter.fetchProfile({ event ->
            val userInfoList: List<UserInfo> = try {
                val data = JSONObject(event.content).getString("data")
                JsonMapper.parseList(data, UserInfo::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                listOf()
            }
            // Only the first entry is shown; an empty list leaves the current text and listeners
            // as they were.
            val userInfo = userInfoList.firstOrNull() ?: return@fetchProfile

            // The view may be gone by the time the callback runs, so each lookup is null-safe and
            // does nothing then.
            view?.findViewById<TextView>(R.id.personName)?.text = userInfo.nickname
            view?.findViewById<TextView>(R.id.personSex)?.text = userInfo.sexName
            if (userInfo.avatar != null) {
                AppUtils.loadPicture(userInfo.avatarId!!, view?.findViewById(R.id.personAvatar))
            }
            // Bound here rather than in initData, so the fields can only be edited once a profile
            // has loaded; each reload sets the listeners again, replacing the earlier ones.
            bindClickListeners()
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        appActivity?.initToolbarRes(R.string.personal_info)

        // ViewModelProviders scopes the presenter to this fragment, so onResume and
        // onActivityResult get back this same instance.
        val userPresenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
        userPresenter.attach(context)
        loadUserInfo(userPresenter)

        addressManager.setOnClickListener { appActivity?.startFragment(AddressManagerFragment::class) }
        cardManager.setOnClickListener { appActivity?.startFragment(CardManagerFragment::class) }
        identify.setOnClickListener { appActivity?.startFragment(IdentifyFragment::class) }
    }

    override fun onResume() {
        super.onResume()
        // Back from the nickname screen, the profile shows what was saved there (the first load,
        // still pending, is not sent twice).
        loadUserInfo(ViewModelProviders.of(this).get(UserPresenter::class.java))
    }

    fun bindClickListeners() {
        view?.findViewById<ImageView>(R.id.personAvatar)?.setOnClickListener {
            PickController.pickFromFragment(this, 1f)
        }

        view?.findViewById<TextView>(R.id.personName)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", "修改昵称")
            // The current sex goes along with the title; a label that is neither male nor female
            // sends 0.
            bundle.putInt("sex", getSexIndex())
            appActivity?.startFragment(EditFragment::class, bundle = bundle)
        }

        view?.findViewById<TextView>(R.id.personSex)?.setOnClickListener(SexDialogListener(this))
    }

    /**
     * Derives the code from the label on screen, so it reflects the last loaded or saved value;
     * unknown text, including "未填写", maps to 0. Requires the view to exist.
     */
    fun getSexIndex(): Int {
        val sexView = view!!.findViewById<TextView>(R.id.personSex)
        return when (sexView.text.toString()) {
            "男" -> UserInfo.MALE
            "女" -> UserInfo.FEMALE
            else -> 0
        }
    }

    /**
     * Inverse of getSexIndex for display: any code other than MALE or FEMALE shows "未填写" (not
     * filled), which getSexIndex reads back as 0.
     */
    fun getSexLabel(sex: Int): String {
        return if (sex == UserInfo.MALE) "男" else if (sex == UserInfo.FEMALE) "女" else "未填写"
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int, data: Intent?) {
        // Neither the request code nor the intent is read; the picked image's path comes from
        // PickController.
        if (resultCode == Activity.RESULT_OK) {
            val presenter = ViewModelProviders.of(this).get(UserPresenter::class.java)
            val path = PickController.getResultPath()
            val file = File(path)
            presenter.uploadAvatar(file, { event ->
                AndroidUtils.showWarningToast(context, "上传成功")
                // On success the avatar is shown from the local file just uploaded, without
                // fetching the profile again.
                AppUtils.loadImageAny(file, view?.findViewById(R.id.personAvatar))
            }, { event, code, hint ->
                AndroidUtils.showToast(context, "上传失败")
            })
        }

    }
}
