/*
 * Hosts the home screen's tab bar. initData keeps the RadioGroup, shows HomeFragment first, then
 * listens for tab changes. On each change it replaces the fragment in HomeContainer without adding
 * to the back stack, sets the visibility of homeShadow and sets the status bar colour. The
 * listener is attached only after the first fragment is shown, so the initial HomeFragment comes
 * from the explicit call and not from a check event.
 */
package cn.talnotix.renrenli.common

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.app.AppActivity
import cn.talnotix.renrenli.cart.ShopCartFragment
import cn.talnotix.renrenli.home.HomeFragment
import cn.talnotix.renrenli.my.MyFragment
import cn.talnotix.renrenli.sort.SortFragment
import cn.talnotix.renrenli.wallet.WalletFragment

class HomeActivity : AppActivity() {
    /**
     * Set in initData; reading it earlier throws UninitializedPropertyAccessException.
     * CartLoginAdapter uses it to switch tabs.
     */
    lateinit var mTabs: RadioGroup
    override fun getLayoutId(): Int  = R.layout.home_activity

    override fun initData(extra: Bundle?) {
        mTabs = findViewById(R.id.Tabs)
        // 初始化 home fragment
        showFragment(HomeFragment::class, containerId = R.id.HomeContainer, addToBackStack = false)
        // This finds the same RadioGroup already stored in mTabs.
        findViewById<RadioGroup>(R.id.Tabs).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(radioGroup: RadioGroup, checkId: Int) {
                // Each branch compares the checked id with a tab button's id. An id that matches
                // none of the five tabs changes nothing.
                if (checkId == findViewById<RadioButton>(R.id.tabHome).id) {
                    findViewById<View>(R.id.homeShadow).visibility = View.VISIBLE
                    this@HomeActivity.showFragment(HomeFragment::class, containerId = findViewById<FrameLayout>(R.id.HomeContainer).id, addToBackStack = false)
                    // Home, Sort and Cart pass -1 as the colour, while Wallet and My pass the
                    // status_bar colour resource.
                    StatusBarHelper.setStatusBarColor(this@HomeActivity,  -1)
                } else if (checkId == findViewById<RadioButton>(R.id.tabSort).id) {
                    findViewById<View>(R.id.homeShadow).visibility = View.VISIBLE
                    this@HomeActivity.showFragment(SortFragment::class, containerId = findViewById<FrameLayout>(R.id.HomeContainer).id, addToBackStack = false)
                    StatusBarHelper.setStatusBarColor(this@HomeActivity, -1)
                } else if (checkId == findViewById<RadioButton>(R.id.tabWallet).id) {
                    findViewById<View>(R.id.homeShadow).visibility = View.VISIBLE
                    this@HomeActivity.showFragment(WalletFragment::class, containerId = findViewById<FrameLayout>(R.id.HomeContainer).id, addToBackStack = false)
                    StatusBarHelper.setStatusBarColor(this@HomeActivity, ContextCompat.getColor(this@HomeActivity, R.color.status_bar))
                } else if (checkId == findViewById<RadioButton>(R.id.tabCart).id) {
                    // Only the cart tab hides the shadow, and GONE also frees its layout space.
                    findViewById<View>(R.id.homeShadow).visibility = View.GONE
                    this@HomeActivity.showFragment(ShopCartFragment::class, containerId = findViewById<FrameLayout>(R.id.HomeContainer).id, addToBackStack = false)
                    StatusBarHelper.setStatusBarColor(this@HomeActivity, -1)
                } else if (checkId == findViewById<RadioButton>(R.id.tabMy).id) {
                    findViewById<View>(R.id.homeShadow).visibility = View.VISIBLE
                    this@HomeActivity.showFragment(MyFragment::class, containerId = findViewById<FrameLayout>(R.id.HomeContainer).id, addToBackStack = false)
                    StatusBarHelper.setStatusBarColor(this@HomeActivity, ContextCompat.getColor(this@HomeActivity, R.color.status_bar))
                }
            }
        })
    }

    /**
     * Back always finishes the activity through supportFinishAfterTransition, which runs any exit
     * transition first. The fragment back stack is not popped.
     */
    override fun onBackPressed() {
        supportFinishAfterTransition()
    }
}
