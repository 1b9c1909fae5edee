/*
 * Keeps a LoginViewModel and the form's views in step. Model values are written into the three
 * edits, and each edit's watcher sends typed text back through setPhone, setCode or setInviteCode.
 * The model is observed in slot 0, and onViewModelChange turns its notifications into dirty bits,
 * so a field 13 change refreshes only sendCodeText and a field 12 change refreshes only
 * submitButton. A tap on the submit button goes through onClick, which passes the clicked view to
 * submit.
 */
package unnamed;

import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.binding.LoginViewModel;

/**
 * Binds the register form to a LoginViewModel. Phone, SMS code and invite code use two-way text.
 * The send-code text is enabled by isPhoneValid and the submit button by isSubmitEnabled.
 */
public class FragmentRegisterBinding extends android.databinding.ViewDataBinding implements ClickListenerImpl.ClickCallback{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Only backIcon is found by id, in slot 6; slots 0 to 5 hold the tagged root, edits,
        // send-code text and button.
        sViewsWithIds.put(R.id.back_icon, 6);
    }
    // views
    public final Button submitButton;
    public final EditText phoneEdit;
    public final EditText smsCodeEdit;
    public final EditText inviteCodeEdit;
    public final ImageView backIcon;
    private final LinearLayout rootLayout;
    public final TextView sendCodeText;
    // variables
    private LoginViewModel mViewModel;
    // listeners
    private final android.view.View.OnClickListener submitClickListener;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener phoneTextWatcher = new android.databinding.InverseBindingListener() {
        // Runs from the watcher that executeBindings attaches to phoneEdit on the initial pass and
        // copies the edit's current text into setPhone; with no model the text stays only in the
        // view.
        @Override
        public void onChange() {
            // TextViewBindingAdapter.getTextString(phone_edit)
            String phoneEditText = TextViewBindingAdapter.getTextString(FragmentRegisterBinding.this.phoneEdit);
            // ViewModel
            LoginViewModel viewModel = FragmentRegisterBinding.this.mViewModel;
            boolean viewModelSetPhone = (viewModel != null);
            // viewModel.setPhone(TextViewBindingAdapter.getTextString(phone_edit))
            if (viewModelSetPhone) {
                viewModel.setPhone(phoneEditText);
            }
        }
    };
    /**
     * Pushes smsCodeEdit edits (the SMS code) into the model through setCode. With no model, the
     * edit stays only in the view.
     */
    private android.databinding.InverseBindingListener smsCodeTextWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // TextViewBindingAdapter.getTextString(sms_code_edit)
            String smsCodeEditText = TextViewBindingAdapter.getTextString(FragmentRegisterBinding.this.smsCodeEdit);
            // ViewModel
            LoginViewModel viewModel = FragmentRegisterBinding.this.mViewModel;
            boolean viewModelSetCode = (viewModel != null);
            // viewModel.setCode(TextViewBindingAdapter.getTextString(sms_code_edit))
            if (viewModelSetCode) {
                viewModel.setCode(smsCodeEditText);
            }
        }
    };
    /**
     * Pushes inviteCodeEdit edits into the model through setInviteCode. With no model, the edit is kept
     * only in the view.
     */
    private android.databinding.InverseBindingListener inviteCodeTextWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // TextViewBindingAdapter.getTextString(invite_code_edit)
            String inviteCodeEditText = TextViewBindingAdapter.getTextString(FragmentRegisterBinding.this.inviteCodeEdit);
            // ViewModel
            LoginViewModel viewModel = FragmentRegisterBinding.this.mViewModel;
            boolean viewModelSetInviteCode = (viewModel != null);
            // viewModel.setInviteCode(TextViewBindingAdapter.getTextString(invite_code_edit))
            if (viewModelSetInviteCode) {
                viewModel.setInviteCode(inviteCodeEditText);
            }
        }
    };

    public FragmentRegisterBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, which setViewModel fills with the model; mapBindings then fills 7
        // slots.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.submitButton = (Button) bindings[5];
        this.submitButton.setTag(null);
        this.phoneEdit = (EditText) bindings[1];
        this.phoneEdit.setTag(null);
        this.smsCodeEdit = (EditText) bindings[2];
        this.smsCodeEdit.setTag(null);
        this.inviteCodeEdit = (EditText) bindings[4];
        this.inviteCodeEdit.setTag(null);
        this.backIcon = (ImageView) bindings[6];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.sendCodeText = (TextView) bindings[3];
        this.sendCodeText.setTag(null);
        setRootTag(root);
        // listeners
        submitClickListener = new ClickListenerImpl(this, 1);
        // Replaces the initial -1L with 0x8, which every mask in executeBindings includes, so the
        // first pass reads all model values and attaches the click listener and the three
        // watchers.
        invalidateAll();
    }
    // bit 0x1: model changed, 0x2: model field 13 changed, 0x4: model field 12 changed, 0x8: initial binding
    private long mDirtyFlags = -1L;

    public static FragmentRegisterBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag is null or differs from this layout tag throws before anything is
        // mapped.
        if (!"layout/fragment_register_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRegisterBinding(bindingComponent, view);
    }
    /**
     * fieldId 0, the whole model, sets 0x1 and reloads everything; 13 sets 0x2 and 12 sets 0x4.
     * Any other id is declined with false.
     */
    private boolean onViewModelChange(LoginViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // ViewModel
        LoginViewModel viewModel = mViewModel;
        // The clicked view is passed on to submit; with no model the click is dropped.
        boolean viewModelSubmit = (viewModel != null);
        // ViewModel.submit(view)
        if (viewModelSubmit) {
            viewModel.submit(callbackArg_0);
        }
    }
    public void setViewModel(LoginViewModel ViewModel) {
        // Moves the slot 0 observation to the new model before storing it; a null model leaves
        // nothing observed.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 10 is the same variable id that setVariable accepts.
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 10 is taken. A value for id 10 that is not a LoginViewModel throws
        // ClassCastException, and other ids return false.
        if (10 == variableId) {
            setViewModel((LoginViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onViewModelChange((LoginViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a notification arriving during
            // this pass sets fresh bits for another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        boolean sendCodeTextEnabled = false;
        java.lang.String viewModelInviteCode = null;
        java.lang.String viewModelGetCode = null;
        java.lang.String viewModelPhone = null;
        LoginViewModel viewModel = mViewModel;
        boolean submitButtonEnabled = false;


        if ((dirtyFlags & 0xfL) != 0) {
            // 0x9 is the model bit plus the initial bit, so the three texts are read only when the
            // whole model changes; a field 13 or 12 change does not rewrite the edits.
            if ((dirtyFlags & 0x9L) != 0) {
                // read viewModel.getCode()
                viewModelGetCode = viewModel != null ? viewModel.getCode() : null;
                // read viewModel.getPhone()
                viewModelPhone = viewModel != null ? viewModel.getPhone() : null;
                // read viewModel.getInviteCode()
                viewModelInviteCode = viewModel != null ? viewModel.getInviteCode() : null;
            }
            // 0xb adds the field 13 bit. For example, a field 13 notification sets only 0x2, so
            // this pass re-reads isPhoneValid and updates sendCodeText while the text and submit
            // branches are skipped.
            if ((dirtyFlags & 0xbL) != 0) {
                // read viewModel.isPhoneValid()
                sendCodeTextEnabled = viewModel != null ? viewModel.isPhoneValid() : false;
            }
            // 0xd adds the field 12 bit, so a field 12 notification re-reads only isSubmitEnabled.
            // With no model both enable flags stay false and both controls are disabled.
            if ((dirtyFlags & 0xdL) != 0) {
                // read viewModel.isSubmitEnabled()
                submitButtonEnabled = viewModel != null ? viewModel.isSubmitEnabled() : false;
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
                this.submitButton.setEnabled(submitButtonEnabled);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The click listener and the three watchers are attached once; later passes only
            // update text and enabled state.
            this.submitButton.setOnClickListener(submitClickListener);
            TextViewBindingAdapter.setTextWatcher(this.phoneEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, phoneTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.smsCodeEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, smsCodeTextWatcher);
            TextViewBindingAdapter.setTextWatcher(this.inviteCodeEdit, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, inviteCodeTextWatcher);
        }
        if ((dirtyFlags & 0x9L) != 0) {
                // The watchers are already attached here, so when setText changes an edit's text,
                // that watcher fires and sends the same text back to the model setter. The adapter
                // leaves an edit alone when its text already matches.
                TextViewBindingAdapter.setText(this.phoneEdit, viewModelPhone);
                TextViewBindingAdapter.setText(this.smsCodeEdit, viewModelGetCode);
                TextViewBindingAdapter.setText(this.inviteCodeEdit, viewModelInviteCode);
        }
        if ((dirtyFlags & 0xbL) != 0) {
                this.sendCodeText.setEnabled(sendCodeTextEnabled);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x8 and drops any other bits; 0x8 lies inside every mask, so the next pass
            // still redoes everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until a pass clears the flags, and again after any dirty bit
            // is set.
            return mDirtyFlags != 0;
        }
    }
}
