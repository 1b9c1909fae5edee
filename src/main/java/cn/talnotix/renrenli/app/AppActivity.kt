/*
 * Base activity that hosts fragments. onCreate sets an optional layout and installs a
 * CrashHandler. It then reads the "fragment" class and "argument" bundle extras that startFragment
 * writes, passes them to showFragment, and finally calls initData. showFragment tags each fragment
 * with its class's simple name and creates one by reflection when no fragment has that tag. It
 * either replaces the container's content with a back-stack entry or hides every other fragment
 * and shows this one. onBackPressed lets AppUtils try the press first and finishes the activity at
 * the last back-stack entry.
 */
package cn.talnotix.renrenli.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import cn.talnotix.renrenli.R
import cn.talnotix.renrenli.common.AppUtils
import cn.talnotix.renrenli.common.StatusBarHelper
import kotlin.reflect.KClass

open class AppActivity: AppCompatActivity() {

    /**
     * Resolves the string resource and delegates, so the current layout must contain a Toolbar
     * with the id toolbar.
     */
    fun initToolbarRes(@StringRes title: Int, backable: Boolean = true) {
        initToolbar(getString(title), backable)
    }

    fun initToolbar(title: CharSequence, backable: Boolean = true) {
        // The toolbar is looked up in the current content view, so this must run after
        // setContentView, for example from initData.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
        toolbar.menu.removeItem(R.id.home)
        setSupportActionBar(toolbar)
        if (backable) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The navigation icon goes through onBackPressed, so the up arrow gets the same
            // AppUtils handling and last-entry finish as the system back key.
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    // 创建新的Fragment
    fun createFragment(cls: KClass<*>): AppFragment? = cls.constructors.elementAt(0).call() as AppFragment

    /**
     * The tag is cls.simpleName, so two classes with the same simple name share one slot. The
     * default container is the activity's content root.
     */
    fun showFragment(cls: KClass<*>, bundle: Bundle? = null, @IdRes containerId: Int = android.R.id.content, addToBackStack: Boolean = true) {
        var isNew = false
        val manager = supportFragmentManager
        var fragment: Fragment? = manager.findFragmentByTag(cls.simpleName)
        if (fragment == null) {
            fragment = createFragment(cls)
            isNew = true
        }
        fragment!!
        // After these branches arguments is never null. It is set, merged with putAll, given an
        // empty Bundle, or left as it was when it already exists and no bundle is passed.
        if (fragment.arguments == null && bundle != null) {
            // 没有参数则设置参数
            fragment.arguments = bundle
        } else if (fragment.arguments != null && bundle != null) {
            fragment.arguments.putAll(bundle)
        } else if (fragment.arguments == null && bundle == null) {
            fragment.arguments = Bundle()
        }
        val transaction = manager.beginTransaction()
        if (addToBackStack) {
            val list = manager.fragments
            // Only a reused fragment, found by its tag, enters this loop. A freshly created one
            // falls through to the replace below.
            if (list != null && !isNew) {
                // This walks from the top of the list, popping the back-stack entries above the
                // reused fragment's own entry, and returns early once it reaches the fragment,
                // which is then shown.
                for (count in (list.size - 1) downTo 0) {
                    val next = list[count]
                    if (fragment == next) {
                        if (next == null) {
                            transaction.add(containerId, fragment, cls.simpleName)
                            transaction.addToBackStack(null)
                        }
                        transaction.show(fragment)
                        transaction.commit()
                        return
                    }
                    manager.popBackStack(cls.simpleName, 0)
                }
            }
            // The entry is named after the class, which is the name the popBackStack call above
            // targets when the same class is shown again.
            if (isNew) {
                transaction.replace(containerId, fragment, cls.simpleName)
                transaction.addToBackStack(cls.simpleName)
            }
        } else {
            // The list is read before this transaction commits, so a new fragment is not in it.
            // For a reused fragment, the later show in the same transaction undoes its own hide.
            val list = manager.fragments
            if (isNew) {
                transaction.add(containerId, fragment, cls.simpleName)
                transaction.addToBackStack(null)
            }
            if (list != null && list.isNotEmpty()) {
                for (next in list) {
                    transaction.hide(next)
                }
            }
            transaction.show(fragment)
        }
        transaction.commit()
    }

    // 创建新的Activity
    fun startFragment(fragment: KClass<*>?, activity: KClass<*> = AppActivity::class, bundle: Bundle? = null, finish: Boolean = false, flags: Int = 0) {
        // The receiving activity must read these extras the way onCreate does. The fragment class
        // travels as a Serializable extra.
        val intent = Intent(this, activity.java)
        intent.putExtra("fragment", fragment?.java)
        intent.putExtra("argument", bundle)
        intent.addFlags(flags)
        startActivity(intent)
        // With finish set, this activity closes after the new one is started.
        if (finish) {
            supportFinishAfterTransition()
        }
    }

    override fun onBackPressed() {
        // The count is taken before AppUtils gets the press, so the last-entry check uses the size
        // of the back stack at that moment.
        val count = supportFragmentManager.backStackEntryCount
        // When backPressHandledIn returns true, the back press is consumed and nothing happens. With
        // one entry left, the activity finishes instead of popping to an empty container.
        if (!AppUtils.backPressHandledIn(supportFragmentManager)) {
            if (count == 1) {
                supportFinishAfterTransition()
            } else {
                super.onBackPressed()
            }
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each created activity installs a new CrashHandler as the process-wide default, so the
        // handler refers to the most recently created activity.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        // 获取资源ID
        val id = getLayoutId()
        if (id != 0) {
            // 设置根视图
            setContentView(id)
        }
        // 获取Fragment信息
        val fragmentClass = intent.getSerializableExtra("fragment")
        // 获取Fragment参数
        val bundle = intent.getBundleExtra("argument")
        // 开启Fragment
        if (fragmentClass != null) {
            // The extra must be a Class, as written by startFragment.
            showFragment((fragmentClass as Class<*>).kotlin, bundle)
        }
        // initData runs after the fragment transaction has been committed. Commit is asynchronous,
        // so the fragment's views may not exist yet at this point.
        initData(savedInstanceState)
        StatusBarHelper.setStatusBarColor(this, Color.WHITE)
    }

    /**
     * Returning 0 skips setContentView, leaving the activity to show only the fragment placed into
     * android.R.id.content.
     */
    open fun getLayoutId(): Int = 0

    open fun initData(savedInstanceState: Bundle?) {}

    /**
     * A lookup that finds nothing stores null, and the next call treats that null as a miss and
     * searches again. Found views stay cached for the activity's lifetime.
     */
    private var cachedViews: HashMap<Int, View?>? = null

    open fun getViewById(id: Int): View? {
        if (cachedViews == null)
            cachedViews = HashMap()
        var view: View? = cachedViews!![id]
        if (view == null) {
            view = findViewById(id)
            cachedViews!![id] = view
        }
        return view
    }
}
