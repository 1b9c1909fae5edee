/*
 * Maps binding layouts to their binding classes in two steps: getLayoutId turns the tag on a
 * layout's root view into a layout resource id, and getDataBinder turns that id and the root view
 * into a new binding object. The two switches must list the same layouts. A layout that is in the
 * first switch but not the second gets a null binding, and one missing from the first never gets
 * past id 0. Neither method keeps any state, so one instance can serve every call.
 */
package android.databinding;

import android.view.View;

import cn.talnotix.renrenli.R;
import unnamed.FragmentCashDetailBinding;
import unnamed.FragmentGoodsBinding;
import unnamed.FragmentLoginBinding;
import unnamed.FragmentMyBinding;
import unnamed.FragmentPayBinding;
import unnamed.FragmentRecommendUserBinding;
import unnamed.FragmentRegisterBinding;

/**
 * What the data-binding compiler would generate for this app (written by hand, as far as the app
 * uses it): DataBindingUtil.bind(view) reads the root tag "layout/<name>_0" of a binding layout,
 * asks {@link #getLayoutId} for the layout, and {@link #getDataBinder} creates its binding class.
 */
class DataBinderMapper {
    /** The app's minSdkVersion; ViewDataBinding keeps its binding on the root view's tag from 14 on. */
    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    /**
     * Each case passes the view and the component to the static bind of that layout's binding
     * class. Any id not listed, including the 0 that getLayoutId returns for an unknown tag, falls
     * through to the null at the end.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.fragment_cash_detail:
                return FragmentCashDetailBinding.bind(view, bindingComponent);
            case R.layout.fragment_goods:
                return FragmentGoodsBinding.bind(view, bindingComponent);
            case R.layout.fragment_login:
                return FragmentLoginBinding.bind(view, bindingComponent);
            case R.layout.fragment_my:
                return FragmentMyBinding.bind(view, bindingComponent);
            case R.layout.fragment_pay:
                return FragmentPayBinding.bind(view, bindingComponent);
            case R.layout.fragment_recommend_user:
                return FragmentRecommendUserBinding.bind(view, bindingComponent);
            case R.layout.fragment_register:
                return FragmentRegisterBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /** 0 when the tag names no binding layout. */
    int getLayoutId(String tag) {
        // A null tag is caught before the switch because switching on a null String throws
        // NullPointerException.
        if (tag == null) {
            return 0;
        }
        // Only the "_0" tag of each layout matches. For example, "layout/fragment_my_0" gives
        // R.layout.fragment_my, while "layout/fragment_my_1" falls through to 0.
        switch (tag) {
            case "layout/fragment_cash_detail_0":
                return R.layout.fragment_cash_detail;
            case "layout/fragment_goods_0":
                return R.layout.fragment_goods;
            case "layout/fragment_login_0":
                return R.layout.fragment_login;
            case "layout/fragment_my_0":
                return R.layout.fragment_my;
            case "layout/fragment_pay_0":
                return R.layout.fragment_pay;
            case "layout/fragment_recommend_user_0":
                return R.layout.fragment_recommend_user;
            case "layout/fragment_register_0":
                return R.layout.fragment_register;
        }
        return 0;
    }
}
