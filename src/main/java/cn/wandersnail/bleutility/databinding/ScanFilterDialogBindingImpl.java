/*
 * Binds the scan filter dialog's five input views two ways to the ScanFilter held in a
 * MainViewModel LiveData. Model to view: setViewModel or a LiveData change sets dirty bits, a
 * rebind is requested, and executeBindings reads every filter property once and pushes the values
 * into two text fields and three check boxes. View to model: inverse listeners, attached on the
 * initial binding pass, copy each text edit or check change back into the current ScanFilter
 * object through its setters. The two directions share mDirtyFlags, which is only touched while
 * synchronized on this.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import navovo.blehelper.R;

/**
 * Layout views 0 to 5 carry binding expressions and are reached through the bindings array; the
 * seek bar and its label at slots 6 and 7 are only found by id and handed to the base class.
 */
public class ScanFilterDialogBindingImpl extends ScanFilterDialogBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings receives null for them.
        sIncludes = null;
        // Maps the ids of views that have no binding expression to their slots in the bindings
        // array, after the six tagged views at 0 to 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.sbRssi, 6);
        sViewsWithIds.put(R.id.tvRssi, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Private because only this class writes to it and reads from it; the base class does not
     * expose it.
     */
    @NonNull
    private final cn.wandersnail.widget.textview.ClearEditText etNameOrAddr;
    @NonNull
    private final android.widget.CheckBox onlyBleCheck;
    @NonNull
    private final android.widget.CheckBox onlyFavorCheck;
    @NonNull
    private final android.widget.CheckBox onlyNameNonnullCheck;
    // listeners
    private InverseBindingListener uuidListener = new InverseBindingListener() {
        // Runs after the uuid text changes. It walks from viewModel to its scan filter LiveData to
        // the current value and silently drops the edit if any link is null. The ScanFilter is
        // changed in place, so no new value is posted to the LiveData here.
        @Override
        public void onChange() {
            // Writes the edited text back to the uuid of the view model's scan filter
            java.lang.String viewModelCfgUuid = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etUuid);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getScanFilter().getValue()
            cn.wandersnail.bleutility.entity.ScanFilter viewModelCfg = null;
            // One flag serves both the LiveData null check and the value null check.
            boolean viewModelCfgJavaLangObjectNull = false;
            // viewModel.getScanFilter()
            androidx.lifecycle.LiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = mViewModel;

            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // Stops at the first null: no view model, no LiveData, or no current value.
            if (viewModelJavaLangObjectNull) {

                viewModelScanFilter = viewModel.getScanFilter();
                // viewModel.getScanFilter() != null
                viewModelCfgJavaLangObjectNull = (viewModelScanFilter) != (null);
                if (viewModelCfgJavaLangObjectNull) {

                    viewModelCfg = viewModelScanFilter.getValue();
                    // viewModel.getScanFilter().getValue() != null
                    viewModelCfgJavaLangObjectNull = (viewModelCfg) != (null);
                    if (viewModelCfgJavaLangObjectNull) {

                        viewModelCfg.setUuid(((java.lang.String) (viewModelCfgUuid)));
                    }
                }
            }
        }
    };
    /**
     * Same null chain as the uuid listener, but it reads from etNameOrAddr, the second
     * ClearEditText, and writes nameOrAddr.
     */
    private InverseBindingListener nameOrAddrListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the edited text back to the name or address of the view model's scan filter
            java.lang.String viewModelCfgNameOrAddr = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etNameOrAddr);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getScanFilter().getValue()
            cn.wandersnail.bleutility.entity.ScanFilter viewModelCfg = null;
            boolean viewModelCfgJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = mViewModel;
            // viewModel.getScanFilter()
            androidx.lifecycle.LiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter = null;

            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // With no view model bound yet, typing in the field changes only the view.
            if (viewModelJavaLangObjectNull) {

                viewModelScanFilter = viewModel.getScanFilter();
                // viewModel.getScanFilter() != null
                viewModelCfgJavaLangObjectNull = (viewModelScanFilter) != (null);
                if (viewModelCfgJavaLangObjectNull) {

                    viewModelCfg = viewModelScanFilter.getValue();
                    // viewModel.getScanFilter().getValue() != null
                    viewModelCfgJavaLangObjectNull = (viewModelCfg) != (null);
                    if (viewModelCfgJavaLangObjectNull) {

                        viewModelCfg.setNameOrAddr(((java.lang.String) (viewModelCfgNameOrAddr)));
                    }
                }
            }
        }
    };
    private InverseBindingListener onlyBleListener = new InverseBindingListener() {
        // Also runs when executeBindings changes the check state on a later pass; it then writes
        // back the same value it just read.
        @Override
        public void onChange() {
            // Writes the checked state back to the view model's scan filter
            boolean viewModelCfgOnlyBle = onlyBleCheck.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getScanFilter().getValue()
            cn.wandersnail.bleutility.entity.ScanFilter viewModelCfg = null;
            boolean viewModelCfgJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = mViewModel;
            // viewModel.getScanFilter()
            androidx.lifecycle.LiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter = null;

            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelScanFilter = viewModel.getScanFilter();
                // viewModel.getScanFilter() != null
                viewModelCfgJavaLangObjectNull = (viewModelScanFilter) != (null);
                if (viewModelCfgJavaLangObjectNull) {

                    viewModelCfg = viewModelScanFilter.getValue();
                    // viewModel.getScanFilter().getValue() != null
                    viewModelCfgJavaLangObjectNull = (viewModelCfg) != (null);
                    if (viewModelCfgJavaLangObjectNull) {

                        viewModelCfg.setOnlyBle(((boolean) (viewModelCfgOnlyBle)));
                    }
                }
            }
        }
    };
    private InverseBindingListener onlyFavorListener = new InverseBindingListener() {
        // Same null chain as the other listeners; only the onlyFavor flag is written.
        @Override
        public void onChange() {
            // Writes the checked state back to the view model's scan filter
            boolean viewModelCfgOnlyFavor = onlyFavorCheck.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getScanFilter().getValue()
            cn.wandersnail.bleutility.entity.ScanFilter viewModelCfg = null;
            boolean viewModelCfgJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = mViewModel;
            // viewModel.getScanFilter()
            androidx.lifecycle.LiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter = null;

            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelScanFilter = viewModel.getScanFilter();
                // viewModel.getScanFilter() != null
                viewModelCfgJavaLangObjectNull = (viewModelScanFilter) != (null);
                if (viewModelCfgJavaLangObjectNull) {

                    viewModelCfg = viewModelScanFilter.getValue();
                    // viewModel.getScanFilter().getValue() != null
                    viewModelCfgJavaLangObjectNull = (viewModelCfg) != (null);
                    if (viewModelCfgJavaLangObjectNull) {

                        viewModelCfg.setOnlyFavor(((boolean) (viewModelCfgOnlyFavor)));
                    }
                }
            }
        }
    };
    private InverseBindingListener onlyNameNonnullListener = new InverseBindingListener() {
        // Same null chain as the other listeners; only the onlyNameNonnull flag is written.
        @Override
        public void onChange() {
            // Writes the checked state back to the view model's scan filter
            boolean viewModelCfgOnlyNameNonnull = onlyNameNonnullCheck.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getScanFilter().getValue()
            cn.wandersnail.bleutility.entity.ScanFilter viewModelCfg = null;
            boolean viewModelCfgJavaLangObjectNull = false;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = mViewModel;
            // viewModel.getScanFilter()
            androidx.lifecycle.LiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter = null;

            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelScanFilter = viewModel.getScanFilter();
                // viewModel.getScanFilter() != null
                viewModelCfgJavaLangObjectNull = (viewModelScanFilter) != (null);
                if (viewModelCfgJavaLangObjectNull) {

                    viewModelCfg = viewModelScanFilter.getValue();
                    // viewModel.getScanFilter().getValue() != null
                    viewModelCfgJavaLangObjectNull = (viewModelCfg) != (null);
                    if (viewModelCfgJavaLangObjectNull) {

                        viewModelCfg.setOnlyNameNonnull(((boolean) (viewModelCfgOnlyNameNonnull)));
                    }
                }
            }
        }
    };
    // Dirty flags: 0x1 scan filter data, 0x2 view model, 0x4 initial binding
    private  long mDirtyFlags = -1L;

    /**
     * mapBindings walks the root and fills an 8-slot array, by tag for views 0 to 5 and through
     * sViewsWithIds for views 6 and 7.
     */
    public ScanFilterDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    /**
     * The local field count of 1 matches the single LiveData watched, in slot 0. bindings[2] is
     * the uuid field etUuid.
     */
    private ScanFilterDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only etUuid, the seek bar and its label go to the base class; the other tagged views are
        // kept in the private fields below.
        super(bindingComponent, root, 1
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[2]
            , (android.widget.SeekBar) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Clearing each tag removes the marker the layout set on a bound view, now that the view
        // has been found.
        this.etUuid.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.etNameOrAddr = (cn.wandersnail.widget.textview.ClearEditText) bindings[1];
        this.etNameOrAddr.setTag(null);
        this.onlyBleCheck = (android.widget.CheckBox) bindings[3];
        this.onlyBleCheck.setTag(null);
        this.onlyFavorCheck = (android.widget.CheckBox) bindings[4];
        this.onlyFavorCheck.setTag(null);
        this.onlyNameNonnullCheck = (android.widget.CheckBox) bindings[5];
        this.onlyNameNonnullCheck.setTag(null);
        // setRootTag stores this binding on the root view so it can be found from that view later.
        setRootTag(root);
        // Marks the initial pass, so the first executeBindings both fills the views and attaches
        // the inverse listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x4 alone is enough for a full pass: the 0x7 mask
                // covers the values and the 0x4 mask covers the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Starts true, because the flags begin at -1, and stays true until executeBindings
            // zeroes them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 5 is the only variable this layout accepts; any other id returns false and changes
        // nothing.
        if (5 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.main.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.main.MainViewModel ViewModel) {
        // The field is assigned outside the lock; only the dirty bit is guarded.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding that variable 5 changed, then asks for a rebind.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, registered in executeBindings through
        // updateLiveDataRegistration(0, ...).
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelScanFilter((androidx.lifecycle.MutableLiveData<cn.wandersnail.bleutility.entity.ScanFilter>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelScanFilter(androidx.lifecycle.MutableLiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter, int fieldId) {
        // Only fieldId 0, a LiveData value change, marks the filter dirty. Returning true lets the
        // base class schedule a rebind; false ignores the event.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A change that arrives during the pass
        // sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCfgUuid = null;
        // viewModel.getScanFilter().getValue()
        cn.wandersnail.bleutility.entity.ScanFilter viewModelCfg = null;
        boolean viewModelCfgOnlyBle = false;
        java.lang.String viewModelCfgNameOrAddr = null;
        boolean viewModelCfgOnlyNameNonnull = false;
        // viewModel.getScanFilter()
        androidx.lifecycle.LiveData<cn.wandersnail.bleutility.entity.ScanFilter> viewModelScanFilter = null;
        cn.wandersnail.bleutility.ui.standard.main.MainViewModel viewModel = mViewModel;
        boolean viewModelCfgOnlyFavor = false;

        // Any of the three bits forces a full reread, because the filter is read as one object.
        // Example: setViewModel alone leaves 0x2, and 0x2 & 0x7 is 2, so all five views are
        // rewritten.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getScanFilter()
                    viewModelScanFilter = viewModel.getScanFilter();
                }
                // Registration is renewed on every pass. Switching view models moves observation
                // to the new LiveData, and a null view model passes null and stops observing.
                updateLiveDataRegistration(0, viewModelScanFilter);

                if (viewModelScanFilter != null) {
                    // read viewModel.getScanFilter().getValue()
                    viewModelCfg = viewModelScanFilter.getValue();
                }

                // With no filter value, both texts stay null and all flags false, so the fields
                // are cleared and the boxes unchecked.
                if (viewModelCfg != null) {
                    // read viewModel.cfg.onlyNameNonnull
                    viewModelCfgOnlyNameNonnull = viewModelCfg.getOnlyNameNonnull();
                    // read viewModel.cfg.uuid
                    viewModelCfgUuid = viewModelCfg.getUuid();
                    // read viewModel.cfg.nameOrAddr
                    viewModelCfgNameOrAddr = viewModelCfg.getNameOrAddr();
                    // read viewModel.cfg.onlyBle
                    viewModelCfgOnlyBle = viewModelCfg.getOnlyBle();
                    // read viewModel.cfg.onlyFavor
                    viewModelCfgOnlyFavor = viewModelCfg.getOnlyFavor();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // On the first pass this block runs before the listeners are attached below, so
            // loading the model does not echo back. On later passes, a view whose value changes
            // fires its listener, which writes back the value just read.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etUuid, viewModelCfgUuid);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etNameOrAddr, viewModelCfgNameOrAddr);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlyBleCheck, viewModelCfgOnlyBle);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlyFavorCheck, viewModelCfgOnlyFavor);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.onlyNameNonnullCheck, viewModelCfgOnlyNameNonnull);
        }
        // Listeners are attached only on the initial pass. After setViewModel, dirty is 0x2 and
        // 0x2 & 0x4 is 0, so the listeners already in place are kept.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, uuidListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etNameOrAddr, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameOrAddrListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.onlyBleCheck, null, onlyBleListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.onlyFavorCheck, null, onlyFavorListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.onlyNameNonnullCheck, null, onlyNameNonnullListener);
        }
    }
}
