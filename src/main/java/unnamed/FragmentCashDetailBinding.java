/*
 * Binds an Account to a cash detail screen. Three TextViews show formatted balances taken from the
 * account's money values, and the other views are only exposed as fields. setAccount marks bit 0x1
 * and invalidateAll marks bit 0x2. executeBindings later reads and clears those bits, and it
 * writes the texts only when one of them is set. Changes made inside the Account after it is set
 * are not observed, so the screen refreshes only when setAccount or invalidateAll is called again.
 */
package unnamed;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.entities.Account;
import cn.talnotix.renrenli.extend.NumberFormats;
import cn.talnotix.renrenli.views.WrapRecyclerView;

public class FragmentCashDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout view ids to slots in the array that mapBindings builds, so views without binding
     * expressions can still be fetched by id.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 6);
        sViewsWithIds.put(R.id.title_text, 7);
        sViewsWithIds.put(R.id.subtitle_text, 8);
        sViewsWithIds.put(R.id.card_layout, 9);
        sViewsWithIds.put(R.id.frozen_text, 10);
        sViewsWithIds.put(R.id.available_text, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.remark_text, 13);
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2 before
     * any binding runs. Every read and write goes through a block synchronized on this binding.
     */
    private long dirtyFlags = -1;
    private final CoordinatorLayout coordinatorLayout;
    private final AppBarLayout appBarLayout;
    private final LinearLayout rootContent;
    public final LinearLayout cardLayout;
    public final TextView titleText;
    public final TextView availableText;
    public final LinearLayout contentLayout;
    public final TextView remarkText;
    public final TextView incomeText;
    public final WrapRecyclerView recordList;
    public final LinearLayout headerLayout;
    public final TextView subtitleText;
    public final TextView frozenText;
    private Account account;
    public final Toolbar toolbar;

    public FragmentCashDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The array has 14 slots, and indices 6 to 13 come from sViewsWithIds; the casts below
        // depend on the layout putting the expected view type in each slot.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.cardLayout = (LinearLayout) bindings[9];
        this.titleText = (TextView) bindings[7];
        this.availableText = (TextView) bindings[3];
        // Views driven by expressions carry binding tags in the layout, and those tags are cleared
        // once the view is mapped.
        this.availableText.setTag(null);
        this.contentLayout = (LinearLayout) bindings[10];
        this.remarkText = (TextView) bindings[13];
        this.incomeText = (TextView) bindings[5];
        this.incomeText.setTag(null);
        this.recordList = (WrapRecyclerView) bindings[11];
        this.headerLayout = (LinearLayout) bindings[6];
        this.subtitleText = (TextView) bindings[8];
        this.frozenText = (TextView) bindings[4];
        this.frozenText.setTag(null);
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);
        this.appBarLayout = (AppBarLayout) bindings[1];
        this.appBarLayout.setTag(null);
        this.rootContent = (LinearLayout) bindings[2];
        this.rootContent.setTag(null);
        this.toolbar = (Toolbar) bindings[12];
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentCashDetailBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from the matching layout carries this tag. Any other view,
        // including one with a null tag, is rejected before any field is cast.
        if (!"layout/fragment_cash_detail_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentCashDetailBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 also drops a pending 0x1, which loses nothing because 0x3 is the only
            // mask that executeBindings tests.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replacing the account, even with null, marks 0x1 and schedules executeBindings.
     * notifyPropertyChanged(1) uses the same variable id that setVariable accepts.
     */
    public void setAccount(Account Account) {
        this.account = Account;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (1 == variableId) {
            setAccount((Account) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a setter that runs during this pass
            // sets bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String frozenNumMdFrozenText = null;
        java.lang.String availableTextIntentValueOfDoubleAccountRMoney = null;
        double xMoney = 0.0;
        double yMoneyFrz = 0.0;
        double yMoney = 0.0;
        double rMoney = 0.0;
        Account account = this.account;
        java.lang.String incomeTextValue = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // With a null account all four amounts stay 0.0, so every text shows the formatted
            // zero.
            if (account != null) {
                xMoney = account.getXMoney();
                yMoneyFrz = account.getYMoneyFrz();
                yMoney = account.getYMoney();
                rMoney = account.getRMoney();
            }
            frozenNumMdFrozenText = NumberFormats.formatDecimal(yMoneyFrz);
            availableTextIntentValueOfDoubleAccountRMoney = NumberFormats.formatDecimal(rMoney);
            // Income is the sum of two amounts; for example, yMoney 10.5 and xMoney 2.0 give
            // formatDecimal(12.5). The frozen and available texts use yMoneyFrz and rMoney alone.
            incomeTextValue = NumberFormats.formatDecimal(yMoney + xMoney);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.availableText, availableTextIntentValueOfDoubleAccountRMoney);
            TextViewBindingAdapter.setText(this.incomeText, incomeTextValue);
            TextViewBindingAdapter.setText(this.frozenText, frozenNumMdFrozenText);
        }
    }
}
