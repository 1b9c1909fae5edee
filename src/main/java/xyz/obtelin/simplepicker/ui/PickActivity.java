/*
 * Hosts picker fragments in the activity's content view, tagging each by its class's simple name.
 * showFragment gets a fragment from findOrCreateFragment, which either reuses a tagged fragment
 * after popping entries above it or builds one by reflection. A new fragment is added with a
 * back-stack entry, then the others are hidden and it is shown. onSaveInstanceState stores the
 * class and arguments of each BasePickFragment under indexed keys, and onRestoreInstanceState
 * replays them through showFragment in order.
 */
package xyz.obtelin.simplepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import xyz.obtelin.simplepicker.PickController;

/**
 * PickActivity
 *
 * <p>This activity takes full responsibility of managing the {@link PickFragment}s.
 */
public class PickActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including after a configuration change; restored fragments are
        // replayed later in onRestoreInstanceState.
        showFragment(PickFragment.class, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save all active fragments for restoring while configuration change.
        final FragmentManager fm =
                getSupportFragmentManager();
        final List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList != null) {
            // j counts only saved fragments, so keys stay dense: for [A, a non-BasePickFragment,
            // B] the keys are fragment0/data0 and fragment1/data1, and fragmentSize is 2.
            int j = 0;
            for (int i = 0; i < fragmentList.size(); i++) {
                final Fragment fragment = fragmentList.get(i);
                if (fragment!= null && fragment instanceof BasePickFragment) {
                    outState.putSerializable("fragment" + j, fragment.getClass());
                    outState.putBundle("data" + j,
                            fragment.getArguments());
                    j++;
                }
            }
            outState.putInt("fragmentSize", j);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // recreate the fragments
        if (savedInstanceState != null) {
            // getInt yields 0 when fragmentSize was never written, so nothing is replayed.
            final int len = savedInstanceState.getInt("fragmentSize");
            for (int i=0; i<len; i++) {
                final Class fragmentClass = (Class) savedInstanceState.getSerializable("fragment" + i);
                final Bundle bundle = savedInstanceState.getBundle("data" + i);
                showFragment(fragmentClass, bundle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fm = getSupportFragmentManager();
        // Popping the last entry would remove the only added fragment and leave the content view
        // empty, so the activity closes instead.
        if (fm.getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes reach PickController; the result Intent is not
        // forwarded.
        PickController.INSTANCE.onActivityResult(PickActivity.this, requestCode, resultCode);
    }

    public void showFragment(Class<?> fragmentClass, Bundle data) {
        final FragmentManager fm = getSupportFragmentManager();
        final Fragment fragment = findOrCreateFragment(fm, fragmentClass, data);

        // show fragment
        final FragmentTransaction ft = fm.beginTransaction();
        // A fragment already tagged with this simple name is reused and gets no second add or
        // back-stack entry.
        boolean existing = fm.findFragmentByTag(fragmentClass.getSimpleName()) != null;
        final List<Fragment> fragmentList = fm.getFragments();
        if (!existing) {
            ft.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
            ft.addToBackStack(null);
        }
        if (fragmentList != null) {
            // Every listed fragment, the target included, is hidden; the later show in the same
            // transaction leaves the target as the only visible one.
            for (int i = fragmentList.size() - 1; i >= 0; i--) {
                final Fragment addedFragment = fragmentList.get(i);
                if (addedFragment != null) {
                    ft.hide(addedFragment);
                }
            }
        }
        ft.show(fragment);
        ft.commit();
    }

    public Fragment findOrCreateFragment(FragmentManager fm,
                                            Class<?> fragmentClass,
                                            Bundle data) {
        Fragment fragment = fm.findFragmentByTag(fragmentClass.getSimpleName());
        final List<Fragment> fragmentList = fm.getFragments();
        if (fragment != null) {
            // Data is merged only when both bundles exist, so a fragment created without arguments
            // keeps none.
            if (fragment.getArguments() != null && data != null) {
                fragment.getArguments().putAll(data);
            }
            // pop everything stacked above the existing fragment
            for (int index = fragmentList.size() - 1; index >= 0; index--) {
                final Fragment each = fragmentList.get(index);
                if (each != null && each != fragment) {
                    fm.popBackStack();
                    continue;
                } else if (each != null && each == fragment) {
                    break;
                }
            }
        } else {
            // The first public constructor is called with no arguments. If reflection fails, the
            // stack trace is printed and null is returned to showFragment.
            Constructor<?> constructor = fragmentClass.getConstructors()[0];
            try {
                fragment = (Fragment) constructor.newInstance();
                if (data != null) {
                    fragment.setArguments(data);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

}
