/*
 * Binds a payment chooser view tree to a PayViewModel: the model's pay type decides which of four
 * radio buttons is checked, and a tap on a container writes a fixed pay type back through onClick
 * and setPayType. Two model flags, isBalanceSufficient and isGoldSufficient, pick the background
 * color of wechatContainer and balanceContainer and whether they can be tapped. setPayModel,
 * onFieldChange and invalidateAll only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes those bits and pushes only the affected values into the views.
 */
package unnamed;

import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.binding.PayViewModel;

public class FragmentPayBinding extends android.databinding.ViewDataBinding implements ClickListenerImpl.ClickCallback{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the ids of untagged views to their slots in the array that mapBindings returns; slots
     * 10 to 23 come from here, while slots 0 to 9 are the tagged views whose tags the constructor
     * clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pay_title_text, 10);
        sViewsWithIds.put(R.id.alipay_icon, 11);
        sViewsWithIds.put(R.id.alipay_title_text, 12);
        sViewsWithIds.put(R.id.alipay_subtitle_text, 13);
        sViewsWithIds.put(R.id.unionpay_icon, 14);
        sViewsWithIds.put(R.id.unionpay_title_text, 15);
        sViewsWithIds.put(R.id.unionpay_subtitle_text, 16);
        sViewsWithIds.put(R.id.wechat_icon, 17);
        sViewsWithIds.put(R.id.wechat_title_text, 18);
        sViewsWithIds.put(R.id.wechat_subtitle_text, 19);
        sViewsWithIds.put(R.id.balance_icon, 20);
        sViewsWithIds.put(R.id.balance_subtitle_text, 21);
        sViewsWithIds.put(R.id.balance_title_text, 22);
        sViewsWithIds.put(R.id.pay_confirm_button, 23);
    }
    // views
    public final RadioButton alipayRadio;
    public final ConstraintLayout alipayContainer;
    public final ImageView alipayIcon;
    public final TextView alipayTitle;
    public final TextView alipaySubtitle;
    public final RadioButton wechatRadio;
    public final ConstraintLayout wechatContainer;
    public final ImageView wechatIcon;
    public final TextView wechatTitle;
    public final TextView wechatSubtitle;
    public final RadioButton balanceRadio;
    public final TextView balanceTitle;
    public final ConstraintLayout balanceContainer;
    public final ImageView balanceIcon;
    public final TextView balanceSubtitle;
    private final android.widget.LinearLayout leftPayLayout;
    private final android.widget.LinearLayout rightPayLayout;
    public final TextView payAmountText;
    public final Button payConfirmButton;
    public final RadioButton unionpayRadio;
    public final ConstraintLayout unionpayContainer;
    public final ImageView unionpayIcon;
    public final TextView unionpayTitle;
    public final TextView unionpaySubtitle;
    // variables
    private PayViewModel mPayModel;
    // listeners
    private final android.view.View.OnClickListener alipayClickListener;
    private final android.view.View.OnClickListener wechatClickListener;
    private final android.view.View.OnClickListener balanceClickListener;
    private final android.view.View.OnClickListener unionpayClickListener;

    public FragmentPayBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, slot 0, which setPayModel fills with the model.
        super(bindingComponent, root, 1);
        // Fills 24 slots in one pass over the tree; each tagged view below has its tag set to null
        // right after it is stored.
        final Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.alipayRadio = (RadioButton) bindings[3];
        this.alipayRadio.setTag(null);
        this.alipayContainer = (ConstraintLayout) bindings[2];
        this.alipayContainer.setTag(null);
        this.alipayIcon = (ImageView) bindings[11];
        this.alipayTitle = (TextView) bindings[12];
        this.alipaySubtitle = (TextView) bindings[13];
        this.wechatRadio = (RadioButton) bindings[7];
        this.wechatRadio.setTag(null);
        this.wechatContainer = (ConstraintLayout) bindings[6];
        this.wechatContainer.setTag(null);
        this.wechatIcon = (ImageView) bindings[17];
        this.wechatTitle = (TextView) bindings[18];
        this.wechatSubtitle = (TextView) bindings[19];
        this.balanceRadio = (RadioButton) bindings[9];
        this.balanceRadio.setTag(null);
        this.balanceTitle = (TextView) bindings[22];
        this.balanceContainer = (ConstraintLayout) bindings[8];
        this.balanceContainer.setTag(null);
        this.balanceIcon = (ImageView) bindings[20];
        this.balanceSubtitle = (TextView) bindings[21];
        this.leftPayLayout = (android.widget.LinearLayout) bindings[0];
        this.leftPayLayout.setTag(null);
        this.rightPayLayout = (android.widget.LinearLayout) bindings[1];
        this.rightPayLayout.setTag(null);
        this.payAmountText = (TextView) bindings[10];
        this.payConfirmButton = (Button) bindings[23];
        this.unionpayRadio = (RadioButton) bindings[5];
        this.unionpayRadio.setTag(null);
        this.unionpayContainer = (ConstraintLayout) bindings[4];
        this.unionpayContainer.setTag(null);
        this.unionpayIcon = (ImageView) bindings[14];
        this.unionpayTitle = (TextView) bindings[15];
        this.unionpaySubtitle = (TextView) bindings[16];
        setRootTag(root);
        // listeners
        alipayClickListener = new ClickListenerImpl(this, 1);
        wechatClickListener = new ClickListenerImpl(this, 3);
        balanceClickListener = new ClickListenerImpl(this, 4);
        unionpayClickListener = new ClickListenerImpl(this, 2);
        // Replaces the initial -1L with 0x4, the initial-binding bit, which every mask in
        // executeBindings includes, so the first pass sets all values and listeners.
        invalidateAll();
    }
    // bit 0x1: model changed, 0x2: model field 7 changed, 0x4: initial binding
    private long mDirtyFlags = -1L;

    public static FragmentPayBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry exactly this layout tag; a null or different tag throws before any
        // views are mapped.
        if (!"layout/fragment_pay_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentPayBinding(bindingComponent, view);
    }
    /**
     * Reached through onFieldChange for slot 0. fieldId 0 means the whole model changed and sets
     * 0x1, so backgrounds, clickability and radios are all recomputed. fieldId 7 sets 0x2, which
     * only the 0x7 mask sees, so just the pay type and radios are refreshed. Any other id returns
     * false and is not handled here.
     */
    private boolean onPayModelChange(PayViewModel PayModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 7) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // Source 1 writes pay type 2, 2 writes 1, 3 writes 3 and 4 writes 5. These are the values
        // executeBindings compares payType against for alipayRadio, unionpayRadio, wechatRadio and
        // balanceRadio, so each container selects its own radio.
        int index;
        boolean update = false;
        switch(sourceId) {
            case 1: {

                // ViewModel.setPayType
                index = 2;
                // ViewModel
                PayViewModel PayModel = mPayModel;
                // The field is read once into a local so that the null check and the call use the
                // same model; with no model the tap changes nothing.
                update = (PayModel != null);
                if (update) {
                    PayModel.setPayType(index);
                }
                break;
            }
            case 2: {

                // ViewModel.setPayType
                index = 1;
                // ViewModel
                PayViewModel PayModel = mPayModel;
                update = (PayModel != null);
                if (update) {
                    PayModel.setPayType(index);
                }
                break;
            }
            case 3: {

                // ViewModel.setPayType
                index = 3;
                // ViewModel
                PayViewModel PayModel = mPayModel;
                update = (PayModel != null);
                if (update) {
                    PayModel.setPayType(index);
                }
                break;
            }
            case 4: {

                // ViewModel.setPayType
                index = 5;
                // ViewModel
                PayViewModel PayModel = mPayModel;
                update = (PayModel != null);
                if (update) {
                    PayModel.setPayType(index);
                }
                break;
            }
        }
    }
    public void setPayModel(PayViewModel PayModel) {
        // Moves the slot 0 observation to the new model, dropping any earlier one, before the
        // field is stored; a null model leaves slot 0 unobserved.
        updateRegistration(0, PayModel);
        this.mPayModel = PayModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 6 is the same variable id that setVariable accepts.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 6 is taken. A value for id 6 that is not a PayViewModel throws
        // ClassCastException, and any other id returns false.
        if (6 == variableId) {
            setPayModel((PayViewModel) variable);
            return true;
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onPayModelChange((PayViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means that a change arriving during
            // this pass sets fresh bits and leads to another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PayViewModel PayModel = mPayModel;
        boolean payTypeWechat = false;
        boolean firstPayValid = false;
        boolean payTypeUnion = false;
        boolean payTypeBalance = false;
        boolean secondPayValid = false;
        boolean payTypeAlipay = false;
        int balanceBackgroundColor = 0;
        int wechatBackgroundColor = 0;
        // 0x7 covers all three bits, so any change reaches the pay type read below. The color and
        // validity reads are nested under 0x5, which leaves out 0x2, so a field 7 change skips
        // them.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x5L) != 0) {
                // read PayModel.balanceSufficient and PayModel.goldSufficient
                if (PayModel != null) {
                    // With a null model both flags stay false, so both containers get the
                    // pay_disabled color and cannot be tapped.
                    firstPayValid = PayModel.isBalanceSufficient();
                    secondPayValid = PayModel.isGoldSufficient();
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if(firstPayValid) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x5L) != 0) {
                    if(secondPayValid) {
                            dirtyFlags |= 0x10L;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                    }
                }
                // container background color depends on whether the pay option is valid
                wechatBackgroundColor = firstPayValid ? getColorFromResource(this.wechatContainer, R.color.pay_enabled) : getColorFromResource(this.wechatContainer, R.color.pay_disabled);
                balanceBackgroundColor = secondPayValid ? getColorFromResource(this.balanceContainer, R.color.pay_enabled) : getColorFromResource(this.balanceContainer, R.color.pay_disabled);
            }
            else {
                // These zero colors are never applied, because the background writes below are
                // guarded by the same 0x5 mask.
                balanceBackgroundColor = 0;
                wechatBackgroundColor = 0;
            }
            // read PayModel.payType
            int payType;
            if (PayModel != null) {
                payType = PayModel.getPayType();
            }
            else {
                // No model gives 0, which matches none of 1, 2, 3 or 5, so all four radios are
                // cleared. For a model returning 3, only payTypeWechat becomes true.
                payType = 0;
            }
            payTypeWechat = 3 == payType;
            payTypeUnion = 1 == payType;
            payTypeBalance = 5 == payType;
            payTypeAlipay = 2 == payType;
        }

        if ((dirtyFlags & 0x7L) != 0) {
                // The four comparisons use distinct values, so at most one radio is checked after
                // each pass.
                CompoundButtonBindingAdapter.setChecked(this.alipayRadio, payTypeAlipay);
                CompoundButtonBindingAdapter.setChecked(this.wechatRadio, payTypeWechat);
                CompoundButtonBindingAdapter.setChecked(this.balanceRadio, payTypeBalance);
                CompoundButtonBindingAdapter.setChecked(this.unionpayRadio, payTypeUnion);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // These two listeners never change, so they are attached only on the initial pass. The
            // wechat and balance listeners are set below, together with their clickable state.
            this.alipayContainer.setOnClickListener(alipayClickListener);
            this.unionpayContainer.setOnClickListener(unionpayClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
                ViewBindingAdapter.setBackground(this.wechatContainer, Converters.convertColorToDrawable(wechatBackgroundColor));
                // The third argument sets whether the container is clickable, so when
                // firstPayValid is false a tap does not reach wechatClickListener and no pay type
                // is written; the same holds for balanceContainer with secondPayValid.
                ViewBindingAdapter.setOnClick(this.wechatContainer, wechatClickListener, firstPayValid);
                ViewBindingAdapter.setBackground(this.balanceContainer, Converters.convertColorToDrawable(balanceBackgroundColor));
                ViewBindingAdapter.setOnClick(this.balanceContainer, balanceClickListener, secondPayValid);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, so other bits are dropped; 0x4 lies inside every mask, so
            // the next pass still recomputes everything.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a requested pass has not yet run executeBindings, which is the case
            // right after construction.
            return mDirtyFlags != 0;
        }
    }
}
