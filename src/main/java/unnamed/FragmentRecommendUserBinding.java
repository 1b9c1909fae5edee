/*
 * Binds a filter drawer to a FilterViewModel: five check boxes mirror two ObservableField<Integer>
 * values held by the model, and two text buttons call confirm and reset. The level field drives
 * three boxes and the active field drives two; a box is checked when the field's value equals the
 * view id it is compared against. A toggle by the user goes the other way, through onCheckedChange
 * into onLevelCheckedChanged or onActiveCheckedChanged. Both fields are registered in observable
 * slots during executeBindings, so their changes come back through onFieldChange as dirty bits
 * that decide which boxes are refreshed.
 */
package unnamed;

import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.ObservableField;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnotix.renrenli.R;
import cn.talnotix.renrenli.viewmodel.FilterViewModel;

public class FragmentRecommendUserBinding extends android.databinding.ViewDataBinding implements CheckedChangeListenerImpl.CheckedChangeCallback,ClickListenerImpl.ClickCallback{

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 9 to 19 of the mapBindings array come from this id map; slots 0 to 8 are the tagged
     * views whose tags the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.selectAll_title, 9);
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.tab_layout, 11);
        sViewsWithIds.put(R.id.sort_label_text, 12);
        sViewsWithIds.put(R.id.sort_value_text, 13);
        sViewsWithIds.put(R.id.content_pager, 14);
        sViewsWithIds.put(R.id.empty_hint_text, 15);
        sViewsWithIds.put(R.id.filter_container, 16);
        sViewsWithIds.put(R.id.filter_title, 17);
        sViewsWithIds.put(R.id.divider_view, 18);
        sViewsWithIds.put(R.id.filter_hint_text, 19);
    }
    // views
    public final TextView selectAllTitle;
    public final TextView resetButton;
    public final TextView confirmButton;
    public final View dividerView;
    public final CheckBox level1Check;
    public final CheckBox activeCheck;
    public final TextView filterTitle;
    public final CheckBox inactiveCheck;
    public final CheckBox level2Check;
    public final CheckBox level3Check;
    private final LinearLayout filterPanel;
    public final DrawerLayout drawerLayout;
    public final TextView filterHintText;
    public final ConstraintLayout filterContainer;
    public final TextView sortLabelText;
    public final TextView sortValueText;
    public final ViewPager contentPager;
    public final TabLayout tabLayout;
    public final TextView emptyHintText;
    public final Toolbar toolbar;
    // variables
    private FilterViewModel mViewModel;
    // listeners
    private final android.widget.CompoundButton.OnCheckedChangeListener level1CheckedListener;
    private final android.view.View.OnClickListener resetClickListener;
    private final android.view.View.OnClickListener confirmClickListener;
    private final android.widget.CompoundButton.OnCheckedChangeListener inactiveCheckedListener;
    private final android.widget.CompoundButton.OnCheckedChangeListener activeCheckedListener;
    private final android.widget.CompoundButton.OnCheckedChangeListener level3CheckedListener;
    private final android.widget.CompoundButton.OnCheckedChangeListener level2CheckedListener;

    public FragmentRecommendUserBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // There are 2 observable local fields: slot 0 is the level checked-id field and slot 1 is
        // the active checked-id field.
        super(bindingComponent, root, 2);
        // 20 slots: index 0 is the drawerLayout root, 1 to 8 hold the tagged panel, check boxes
        // and buttons, and 9 to 19 hold the ids mapped above.
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.selectAllTitle = (TextView) bindings[9];
        this.resetButton = (TextView) bindings[7];
        this.resetButton.setTag(null);
        this.confirmButton = (TextView) bindings[8];
        this.confirmButton.setTag(null);
        this.dividerView = (View) bindings[18];
        this.level1Check = (CheckBox) bindings[2];
        this.level1Check.setTag(null);
        this.activeCheck = (CheckBox) bindings[5];
        this.activeCheck.setTag(null);
        this.filterTitle = (TextView) bindings[17];
        this.inactiveCheck = (CheckBox) bindings[6];
        this.inactiveCheck.setTag(null);
        this.level2Check = (CheckBox) bindings[3];
        this.level2Check.setTag(null);
        this.level3Check = (CheckBox) bindings[4];
        this.level3Check.setTag(null);
        this.filterPanel = (LinearLayout) bindings[1];
        this.filterPanel.setTag(null);
        this.drawerLayout = (DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.filterHintText = (TextView) bindings[19];
        this.filterContainer = (ConstraintLayout) bindings[16];
        this.sortLabelText = (TextView) bindings[12];
        this.sortValueText = (TextView) bindings[13];
        this.contentPager = (ViewPager) bindings[14];
        this.tabLayout = (TabLayout) bindings[11];
        this.emptyHintText = (TextView) bindings[15];
        this.toolbar = (Toolbar) bindings[10];
        setRootTag(root);
        // listeners
        level1CheckedListener = new CheckedChangeListenerImpl(this, 1);
        resetClickListener = new ClickListenerImpl(this, 7);
        confirmClickListener = new ClickListenerImpl(this, 6);
        inactiveCheckedListener = new CheckedChangeListenerImpl(this, 5);
        activeCheckedListener = new CheckedChangeListenerImpl(this, 4);
        level3CheckedListener = new CheckedChangeListenerImpl(this, 3);
        level2CheckedListener = new CheckedChangeListenerImpl(this, 2);
        // Replaces the initial -1L with 0x8, which every mask in executeBindings includes, so the
        // first pass registers both fields, sets every box and attaches all listeners.
        invalidateAll();
    }
    // bit 0x1: first checked-id field, 0x2: second checked-id field, 0x4: view model, 0x8: initial binding
    private long mDirtyFlags = -1L;

    public static FragmentRecommendUserBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // A root whose tag is null or differs from this layout tag throws before anything is
        // mapped.
        if (!"layout/fragment_recommend_user_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentRecommendUserBinding(bindingComponent, view);
    }
    /**
     * fieldId 0 is what an ObservableField reports when its value is set, so only that id marks
     * 0x1 and leads to the three level boxes being refreshed; any other id is declined with false.
     */
    private boolean onLevelFieldChange(ObservableField<Integer> Field, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Works like the level handler, but for slot 1: a set on the active field marks 0x2, so only
     * activeCheck and inactiveCheck are recomputed.
     */
    private boolean onActiveFieldChange(ObservableField<Integer> Field, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        boolean update = false;
        // Source 6 (confirmButton) calls confirm and source 7 (resetButton) calls reset. The
        // clicked view is not used, and with no model the click is dropped.
        switch(sourceId) {
            case 6: {

                // viewModel
                FilterViewModel viewModel = mViewModel;
                // viewModel.confirm()
                update = (viewModel != null);
                if (update) {
                    viewModel.confirm();
                }
                break;
            }
            case 7: {

                // viewModel
                FilterViewModel viewModel = mViewModel;
                // viewModel.reset()
                update = (viewModel != null);
                if (update) {
                    viewModel.reset();
                }
                break;
            }
        }
    }
    @Override
    public final void onCheckedChange(int sourceId, CompoundButton arg_0, boolean arg_1) {
        // Each case passes the view id its box is compared against in executeBindings, the new
        // checked state, and a fixed number per box: 256, 4096 and 65536 for the level boxes, 1
        // and 16 for the active boxes. For example, checking level2Check arrives as source 2 and
        // calls onLevelCheckedChanged(R.id.view_all, true, 4096). If that call sets the level
        // field to R.id.view_all, the next pass checks level2Check alone.
        int index;
        switch(sourceId) {
            case 1: {

                // viewModel.onLevelCheckedChanged(@id/view_male, checked, 256)
                index = 256;
                // arg1
                boolean level1Checked = arg_1;
                // viewModel
                FilterViewModel viewModel = mViewModel;
                // @id/view_male
                int viewModelAViewMale = R.id.view_male;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel != null);
                // With no model the toggle stays only in the check box and neither field is
                // touched.
                if (viewModelJavaLangObjectNull) {
                    viewModel.onLevelCheckedChanged(viewModelAViewMale, level1Checked, index);
                }
                break;
            }
            case 2: {

                // viewModel.onLevelCheckedChanged(@id/view_all, checked, 4096)
                index = 4096;
                // arg1
                boolean level2Checked = arg_1;
                // viewModel
                FilterViewModel viewModel = mViewModel;
                // @id/view_all
                int viewModelAViewAll = R.id.view_all;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onLevelCheckedChanged(viewModelAViewAll, level2Checked, index);
                }
                break;
            }
            case 3: {

                // viewModel.onLevelCheckedChanged(@id/view_height_filter, checked, 65536)
                index = 65536;
                // arg1
                boolean level3Checked = arg_1;
                // viewModel
                FilterViewModel viewModel = mViewModel;
                // @id/view_height_filter
                int viewModelAViewHeightFilter = R.id.view_height_filter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onLevelCheckedChanged(viewModelAViewHeightFilter, level3Checked, index);
                }
                break;
            }
            case 4: {

                // viewModel.onActiveCheckedChanged(@id/view_sex_female, checked, 1)
                index = 1;
                // arg1
                boolean activeChecked = arg_1;
                // viewModel
                FilterViewModel viewModel = mViewModel;
                // @id/view_sex_female
                int viewModelAViewSexFemale = R.id.view_sex_female;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onActiveCheckedChanged(viewModelAViewSexFemale, activeChecked, index);
                }
                break;
            }
            case 5: {

                // viewModel.onActiveCheckedChanged(@id/view_distance_filter, checked, 16)
                index = 16;
                // arg1
                boolean inactiveChecked = arg_1;
                // viewModel
                FilterViewModel viewModel = mViewModel;
                // @id/view_distance_filter
                int viewModelAViewDistanceFilter = R.id.view_distance_filter;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.onActiveCheckedChanged(viewModelAViewDistanceFilter, inactiveChecked, index);
                }
                break;
            }
        }
    }
    public void setViewModel(FilterViewModel ViewModel) {
        // The model itself is not registered for observation; only its two fields are, during
        // executeBindings. Setting 0x4, which both 0xd and 0xe include, makes the next pass fetch
        // the new model's fields and register them in slots 0 and 1 in place of the old ones.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // 3 is the same id that setVariable accepts.
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3 is taken. A value for id 3 that is not a FilterViewModel throws
        // ClassCastException, and other ids return false.
        if (3 == variableId) {
            setViewModel((FilterViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 for the level
        // field, 1 for the active field.
        switch (localFieldId) {
            case 0 :
                return onLevelFieldChange((ObservableField<Integer>) object, fieldId);
            case 1 :
                return onActiveFieldChange((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a field set during this pass
            // marks a new pending pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays null when the model is null, and updateRegistration below then stops observing
        // slot 0.
        ObservableField<Integer> viewModelLevelCheckedId = null;
        FilterViewModel ViewModel = mViewModel;
        boolean level2Checked;
        boolean level1Checked;
        boolean inactiveChecked;
        boolean level3Checked;
        boolean activeChecked;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd covers the level field bit, the model bit and the initial-binding bit.
            if ((dirtyFlags & 0xdL) != 0) {
                // read ViewModel.getLevelCheckedId()
                if (ViewModel != null) {
                    viewModelLevelCheckedId = ViewModel.getLevelCheckedId();
                }
                // Registers the current level field in slot 0 so that its later sets return
                // through onFieldChange with localFieldId 0. Registering a different field drops
                // the old one, and null stops observation.
                updateRegistration(0, viewModelLevelCheckedId);
                // read ViewModel.getLevelCheckedId().get()
                int levelValue = (viewModelLevelCheckedId != null && viewModelLevelCheckedId.get() != null) ? viewModelLevelCheckedId.get() : 0;
                // A null field or a null value reads as 0, which equals none of the three resource
                // ids, so all three boxes are cleared. If the value is R.id.view_height_filter,
                // only level3Checked is true.
                level3Checked = (levelValue == R.id.view_height_filter);
                level1Checked = (levelValue == R.id.view_male);
                level2Checked = (levelValue == R.id.view_all);
            }
            else {
                // These false values are never applied, because the setChecked calls below are
                // guarded by the same 0xd mask.
                level2Checked = false;
                level1Checked = false;
                level3Checked = false;
            }
            // 0xe covers the active field bit, the model bit and the initial-binding bit.
            if ((dirtyFlags & 0xeL) != 0) {
                // read ViewModel.getActiveCheckedId()
                ObservableField<Integer> viewModelActiveCheckedId;
                if (ViewModel != null) {
                    viewModelActiveCheckedId = ViewModel.getActiveCheckedId();
                }
                else {
                    viewModelActiveCheckedId = null;
                }
                // Same as slot 0: re-registers the active field of the current model, or stops
                // observing it when the field is null.
                updateRegistration(1, viewModelActiveCheckedId);
                // read ViewModel.getActiveCheckedId().get()
                int activeValue = (viewModelActiveCheckedId != null && viewModelActiveCheckedId.get() != null) ? viewModelActiveCheckedId.get() : 0;
                // Reads the same way as the level field: 0 from a null field or value leaves both
                // boxes unchecked, and a value of R.id.view_sex_female checks only activeCheck.
                inactiveChecked = (activeValue == R.id.view_distance_filter);
                activeChecked = (activeValue == R.id.view_sex_female);
            }
            else {
                activeChecked = false;
                inactiveChecked = false;
            }
        }
        else {
            // Reached only when no bit is set, and then none of the guarded writes below run
            // either.
            level2Checked = false;
            activeChecked = false;
            level1Checked = false;
            level3Checked = false;
            inactiveChecked = false;
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Listeners are attached once, on the initial pass. With a null
            // InverseBindingListener, the adapter reports a toggle only through the change
            // listener and writes nothing back into a bound field.
            this.resetButton.setOnClickListener(resetClickListener);
            this.confirmButton.setOnClickListener(confirmClickListener);
            CompoundButtonBindingAdapter.setListeners(this.level1Check, level1CheckedListener, (android.databinding.InverseBindingListener)null);
            CompoundButtonBindingAdapter.setListeners(this.activeCheck, activeCheckedListener, (android.databinding.InverseBindingListener)null);
            CompoundButtonBindingAdapter.setListeners(this.inactiveCheck, inactiveCheckedListener, (android.databinding.InverseBindingListener)null);
            CompoundButtonBindingAdapter.setListeners(this.level2Check, level2CheckedListener, (android.databinding.InverseBindingListener)null);
            CompoundButtonBindingAdapter.setListeners(this.level3Check, level3CheckedListener, (android.databinding.InverseBindingListener)null);
        }
        // The listeners from the 0x8 block are already attached when this runs, so a setChecked
        // that flips a box also fires that box's onCheckedChange and sends the new state back to
        // the model.
        if ((dirtyFlags & 0xdL) != 0) {
            // The level field drives these three boxes. Each compares against a distinct id, so at
            // most one is checked.
            CompoundButtonBindingAdapter.setChecked(this.level1Check, level1Checked);
            CompoundButtonBindingAdapter.setChecked(this.level2Check, level2Checked);
            CompoundButtonBindingAdapter.setChecked(this.level3Check, level3Checked);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // The active field drives these two boxes in the same way.
            CompoundButtonBindingAdapter.setChecked(this.activeCheck, activeChecked);
            CompoundButtonBindingAdapter.setChecked(this.inactiveCheck, inactiveChecked);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns 0x8 and drops any other bits; 0x8 lies inside 0xf, 0xd and 0xe, so the next
            // pass still redoes everything.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until a pass clears the flags, and again after any dirty bit is
        // set.
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
}
