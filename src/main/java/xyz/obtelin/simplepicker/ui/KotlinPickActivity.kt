/*
 * Hosts picker fragments in the content area, showing one at a time and starting with
 * PickFragment. showFragment reuses a fragment found by its class's simple name or builds a new
 * one, merges the given bundle into its arguments, hides every other fragment and shows this one.
 */
package xyz.obtelin.simplepicker.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import kotlin.reflect.KClass

class KotlinPickActivity : AppCompatActivity() {

    fun createFragment(clazz: KClass<*>): Fragment? {
        // Calls the first constructor with no arguments, so the class's first constructor must
        // take none.
        return clazz.constructors.elementAt(0).call() as Fragment
    }

    fun showFragment(clazz: KClass<out BasePickFragment>, bundle: Bundle? = null) {
        val fragmentManager = supportFragmentManager
        var fragment: Fragment? = fragmentManager.findFragmentByTag(clazz.simpleName)
        val isAddedBefore = fragment != null
        if (!isAddedBefore) {
            fragment = createFragment(clazz)
        }

        if (fragment!!.arguments == null && bundle != null) {
            fragment.arguments = bundle
        } else if (fragment.arguments != null && bundle != null) {
            fragment.arguments?.putAll(bundle)
        } else if (fragment.arguments == null && bundle == null) {
            fragment.arguments = Bundle()
        }

        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragments = fragmentManager.fragments
        // Only new fragments are added and put on the back stack; reused ones are just shown
        // again.
        if (!isAddedBefore) {
            fragmentTransaction.add(android.R.id.content, fragment, clazz.simpleName)
            fragmentTransaction.addToBackStack(null)
        }
        if (fragments != null && !fragments.isEmpty()) {
            fragments.forEach { fragmentTransaction.hide(it) }
        }
        fragmentTransaction.show(fragment)
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        // With one entry left, back finishes the activity rather than popping the last fragment.
        if (1 == supportFragmentManager.backStackEntryCount)
            supportFinishAfterTransition()
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment(PickFragment::class)
    }
}
