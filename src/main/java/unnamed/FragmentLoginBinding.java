/*
 * Binds an AccountFormState to a login form with two-way text binding. setViewModel registers the
 * view model for change callbacks and marks it as replaced, and onFieldChange turns those
 * callbacks into dirty bits. executeBindings then refreshes only the views whose bits are set: the
 * phone and code texts on replacement or full refresh, and the enabled states of sendCodeButton
 * and signInButton when their validity changes. Text typed into the two inputs flows back into the
 * view model through inverse listeners, which are attached on the first full refresh.
 */
package unnamed;

import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.binding.AccountFormState;

/**
 * Binds an AccountFormState that is observed through registration slot 0. Bit 0x1 means the view
 * model was replaced, 0x8 and 0x4 mean field ids 13 (isPhoneValid) and 14 (isCodeValid) changed,
 * and 0x10 means a full invalidate.
 */
public class FragmentLoginBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.logo_image, 5);
    }

    public final Button sendCodeButton;
    public final EditText codeInput;
    public final EditText phoneNumberInput;
    public final ImageView logoImage;
    private final LinearLayout rootLayout;
    public final TextView signInButton;
    private AccountFormState mViewModel;
    /**
     * Edits typed into codeInput are pushed back through setCode. If no view model is set, the
     * edit is discarded.
     */
    private InverseBindingListener codeInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.code
            java.lang.String viewModelCode = TextViewBindingAdapter.getTextString(codeInput);
            AccountFormState viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setCode(viewModelCode);
            }
        }
    };
    /**
     * Edits typed into phoneNumberInput are pushed back through setPhone. If no view model is set,
     * the edit is discarded.
     */
    private InverseBindingListener phoneNumberInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.phone
            java.lang.String viewModelPhone = TextViewBindingAdapter.getTextString(phoneNumberInput);
            AccountFormState viewModel = mViewModel;
            if (viewModel != null) {
                viewModel.setPhone(viewModelPhone);
            }
        }
    };
    private long dirtyFlags = -1;

    public FragmentLoginBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observable registration slot, which the view model uses.
        super(bindingComponent, root, 1);
        // The array has six slots; index 5 is logoImage, found through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.sendCodeButton = (Button) bindings[4];
        this.sendCodeButton.setTag(null);
        this.codeInput = (EditText) bindings[2];
        this.codeInput.setTag(null);
        this.phoneNumberInput = (EditText) bindings[1];
        this.phoneNumberInput.setTag(null);
        this.logoImage = (ImageView) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.signInButton = (TextView) bindings[3];
        this.signInButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static FragmentLoginBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag, including a null tag, before any
        // field is cast.
        if (!"layout/fragment_login_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentLoginBinding(bindingComponent, view);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask tested in executeBindings includes 0x10, so a full refresh rebinds all
            // views and both text watchers.
            dirtyFlags = 0x10L;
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

    public void setViewModel(AccountFormState ViewModel) {
        // Registering first moves the change listener from any previous view model to the new one,
        // or drops it for null, before the field is replaced.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // 5 is the variable id that setVariable accepts.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (5 == variableId) {
            setViewModel((AccountFormState) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration, and it holds the view model.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModel((AccountFormState) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeViewModel(AccountFormState viewModel, int fieldId) {
        // Field id 0 reports that any property may have changed, so it is handled the same as
        // replacing the view model.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 13) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 14) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        // Changes reported under any other field id are ignored and refresh no view.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so callbacks that arrive during this
            // pass mark the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        AccountFormState viewModel = mViewModel;
        boolean isCodeValid = false;
        java.lang.String viewModelPhone = null;
        boolean isPhoneValid = false;
        java.lang.String viewModelCode = null;

        // 0x1d is the union of every bit this method tests, so nothing is read when no relevant
        // bit is set.
        if ((dirtyFlags & 0x1dL) != 0) {

            // Texts are re-read only when the view model was replaced or on a full refresh; a
            // validity change alone leaves the inputs untouched.
            if ((dirtyFlags & 0x11L) != 0) {

                    // A null view model leaves both texts null and both validity flags false,
                    // which disables sendCodeButton and signInButton.
                    if (viewModel != null) {
                        // read viewModel.phone
                        viewModelPhone = viewModel.getPhone();
                        // read viewModel.code
                        viewModelCode = viewModel.getCode();
                    }
            }

            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isCodeValid
                        isCodeValid = viewModel.isCodeValid();
                    }
            }
            // For example, a change to field 13 sets 0x8, which passes this test but neither 0x15
            // nor 0x11, so only sendCodeButton is updated.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isPhoneValid
                        isPhoneValid = viewModel.isPhoneValid();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            this.sendCodeButton.setEnabled(isPhoneValid);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.codeInput, viewModelCode);
            TextViewBindingAdapter.setText(this.phoneNumberInput, viewModelPhone);
        }
        // Watchers are attached only on the full refresh that the constructor starts, so each
        // input gets its listener once.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.codeInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, codeInputandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.phoneNumberInput, (TextViewBindingAdapter.BeforeTextChanged) null, (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null, phoneNumberInputandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            this.signInButton.setEnabled(isCodeValid);
        }
    }
}
