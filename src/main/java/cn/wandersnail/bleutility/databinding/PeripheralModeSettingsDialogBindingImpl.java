/*
 * Keeps the peripheral settings dialog in step with a PeripheralModeViewModel. Two LiveData
 * booleans are observed: their values set the checked state of chkLoopEnable (from getAutoScroll)
 * and chkNotifyEnable (from getNotifyEnabled), and the two inverse listeners write user toggles
 * back into the same LiveData objects. setViewModel and onFieldChange set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits and refreshes only the views
 * whose mask matches. btnSend forwards clicks to the model's togglePaused, while btnClear goes
 * through clearCallback to _internalCallbackOnItemClick, which calls clear.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.wandersnail.bleutility.binding.PositionClickListener;

import navovo.blehelper.R;

public class PeripheralModeSettingsDialogBindingImpl extends PeripheralModeSettingsDialogBinding implements PositionClickListener.ItemClickListener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 5 to 14 of the bindings array are filled by looking up these ids. Slot 0 is the
        // root, and slots 1 to 4 are not listed here; they hold the four views this class attaches
        // listeners to.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvLogPrinting, 5);
        sViewsWithIds.put(R.id.tvHex, 6);
        sViewsWithIds.put(R.id.tvAscii, 7);
        sViewsWithIds.put(R.id.divider, 8);
        sViewsWithIds.put(R.id.tvNotifyRespMode, 9);
        sViewsWithIds.put(R.id.rgNotifyRespMode, 10);
        sViewsWithIds.put(R.id.rbWriteReply, 11);
        sViewsWithIds.put(R.id.rbLoop, 12);
        sViewsWithIds.put(R.id.delaySelectLayout, 13);
        sViewsWithIds.put(R.id.tvNotifyDelay, 14);
    }
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    /**
     * Built once in the constructor and attached to btnClear only on the initial pass.
     */
    @Nullable
    private final android.view.View.OnClickListener clearCallback;
    /**
     * Created lazily in executeBindings and then reused; each rebind only swaps the model it
     * forwards to.
     */
    private cn.wandersnail.bleutility.databinding.PeripheralModeSettingsDialogBindingImpl.ViewModelClickListener viewModelClickListener;
    // Writes the checked state of chkNotifyEnable back to viewModel.getNotifyEnabled()
    private androidx.databinding.InverseBindingListener cbNotifyListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // The box is read first so the stored value matches what the user sees. If the model
            // or its LiveData is null, the toggle is dropped and nothing is stored.
            boolean viewModelEnableNotificationChkNotifyEnableIsChecked = chkNotifyEnable.isChecked();
            cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel viewModel = PeripheralModeSettingsDialogBindingImpl.this.viewModel;
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelNotifyEnabled = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean viewModelNotifyEnabledJavaLangObjectNull1 = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelNotifyEnabled = viewModel.getNotifyEnabled();

                viewModelNotifyEnabledJavaLangObjectNull1 = (viewModelNotifyEnabled) != (null);
                if (viewModelNotifyEnabledJavaLangObjectNull1) {

                    viewModelNotifyEnabled.setValue((viewModelEnableNotificationChkNotifyEnableIsChecked));
                }
            }
        }
    };
    // Writes the checked state of chkLoopEnable back to viewModel.getLoopEnabled()
    private androidx.databinding.InverseBindingListener cbLoopListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean viewModelLoopChkLoopEnableIsChecked = chkLoopEnable.isChecked();
            cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel viewModel = PeripheralModeSettingsDialogBindingImpl.this.viewModel;
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoopEnabled = null;
            boolean viewModelJavaLangObjectNull = false;
            boolean viewModelLoopEnabledJavaLangObjectNull1 = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // The target is getAutoScroll's LiveData, the same object executeBindings reads to
                // set chkLoopEnable, so both directions go through one LiveData.
                viewModelLoopEnabled = viewModel.getAutoScroll();

                viewModelLoopEnabledJavaLangObjectNull1 = (viewModelLoopEnabled) != (null);
                if (viewModelLoopEnabledJavaLangObjectNull1) {

                    viewModelLoopEnabled.setValue((viewModelLoopChkLoopEnableIsChecked));
                }
            }
        }
    };

    /**
     * Starts with all bits set, but the constructor replaces this with 0x8 through invalidateAll,
     * so the first pass runs every branch.
     */
    private long mDirtyFlags = -1L;
    public PeripheralModeSettingsDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count: the root at 0 and views at 1 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private PeripheralModeSettingsDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, matching registration slot 0 (loop
        // LiveData) and slot 1 (notify LiveData) used in executeBindings and onFieldChange.
        super(bindingComponent, root, 2
            , (cn.wandersnail.widget.textview.RoundButton) bindings[4]
            , (cn.wandersnail.widget.textview.RoundButton) bindings[3]
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.CheckBox) bindings[1]
            , (android.widget.FrameLayout) bindings[13]
            , (android.view.View) bindings[8]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioGroup) bindings[10]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[7]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[9]
            );
        // These four views and the root were located by mapBindings through their tags; the tags
        // are cleared once the references are held.
        this.btnClear.setTag(null);
        this.btnSend.setTag(null);
        this.chkNotifyEnable.setTag(null);
        this.chkLoopEnable.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root with this binding so it can be found again from the view.
        setRootTag(root);
        // Source id 1 is passed along, but _internalCallbackOnItemClick does not branch on it.
        clearCallback = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x8 is part of every mask tested in executeBindings
                // (0xf, 0xd, 0xe, 0xc, 0x8), so this one bit alone makes the next pass redo
                // everything, listener setup included.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work; the read uses the same lock as the
            // writers.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the binding id of the viewModel variable
        if (5 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel) variable);
        }
        else {
            // Any other id returns false and leaves the binding unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel ViewModel) {
        // Example: setting a model on an already bound dialog leaves flags at 0x4. That bit
        // matches 0xd, 0xe and 0xc, so both LiveData are re-read and re-registered and the send
        // listener is rebound. 0x4 & 0x8 is 0, so the checkbox listeners and btnClear's callback
        // stay as they were.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Property id 5 is the viewModel variable; observers are told before the rebind is
        // scheduled.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 for the getAutoScroll
        // LiveData, 1 for getNotifyEnabled.
        switch (localFieldId) {
            case 0 :
                return onLoopLiveDataChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onNotifyLiveDataChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onNotifyLiveDataChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> NotifyLiveData, int fieldId) {
        // fieldId 0 is what a LiveData value change delivers. Any other id returns false, so no
        // rebind is requested.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x2 is tested only by the 0xe and 0xf masks, so only the notify
                        // checkbox is refreshed.
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLoopLiveDataChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> LoopLiveData, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        // Bit 0x1 is tested only by the 0xd and 0xf masks, so only chkLoopEnable
                        // is refreshed.
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId , android.view.View callbackArg_0) {
        boolean viewModelJavaLangObjectNull = false;
        cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel viewModel = PeripheralModeSettingsDialogBindingImpl.this.viewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // sourceId is ignored; with no model bound, a click on btnClear does nothing.
        if (viewModelJavaLangObjectNull) {

            viewModel.clear();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means bits set during this pass land in the
            // cleared field and trigger a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelLoopEnabledLiveData = null;
        boolean viewModelLoopEnabled = false;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelNotifyEnabledLiveData = null;
        boolean viewModelNotifyEnabled = false;
        ViewModelClickListener viewModelSendClickListener = null;
        cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel viewModel = this.viewModel;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is initial (0x8) plus model (0x4) plus loop LiveData (0x1).
            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel.getLoopEnabled()
                    if (viewModel != null) {
                        viewModelLoopEnabledLiveData = viewModel.getAutoScroll();
                    }
                    // Registering under slot 0 replaces any earlier LiveData in that slot; with a
                    // null model, null is passed and the old observer is dropped.
                    updateLiveDataRegistration(0, viewModelLoopEnabledLiveData);

                    // safeUnbox yields false for a null LiveData or a null value, so the box stays
                    // unchecked until the LiveData holds true.
                    viewModelLoopEnabled = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoopEnabledLiveData != null ? viewModelLoopEnabledLiveData.getValue() : null);
                }
            // 0xe is initial plus model plus notify LiveData (0x2).
            if ((dirtyFlags & 0xeL) != 0) {

                    // read viewModel.getNotifyEnabled()
                    if (viewModel != null) {
                        viewModelNotifyEnabledLiveData = viewModel.getNotifyEnabled();
                    }
                    updateLiveDataRegistration(1, viewModelNotifyEnabledLiveData);

                    viewModelNotifyEnabled = androidx.databinding.ViewDataBinding.safeUnbox(viewModelNotifyEnabledLiveData != null ? viewModelNotifyEnabledLiveData.getValue() : null);
                }
            // 0xc is initial plus model, so the send listener is rebuilt only when the model
            // itself may have changed. With a null model it stays null here.
            if ((dirtyFlags & 0xcL) != 0 && viewModel != null) {
                    if (viewModelClickListener == null) {
                        viewModelClickListener = new ViewModelClickListener();
                    }
                    viewModelSendClickListener = viewModelClickListener.setValue(viewModel);
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only on the initial pass. These listeners read this.viewModel when clicked
            // or toggled, so a model change needs no reattachment.
            this.btnClear.setOnClickListener(clearCallback);
            // The plain checked-change listener is null; only the inverse listener is installed,
            // so every user toggle flows to cbNotifyListener.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.chkNotifyEnable, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbNotifyListener);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.chkLoopEnable, (android.widget.CompoundButton.OnCheckedChangeListener)null, cbLoopListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // With a null model, viewModelSendClickListener is still null here, so btnSend loses
            // its listener.
            this.btnSend.setOnClickListener(viewModelSendClickListener);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The adapter calls setChecked only when the state differs, so the write-back from the
            // inverse listener and this read do not feed each other endlessly.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.chkNotifyEnable, viewModelNotifyEnabled);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.chkLoopEnable, viewModelLoopEnabled);
        }
    }
    /**
     * Holds the model for btnSend; the binding keeps one instance and swaps its value on each
     * model change.
     */
    public static class ViewModelClickListener implements android.view.View.OnClickListener{
        private cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel value;
        public ViewModelClickListener setValue(cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel value) {
            this.value = value;
            // Returning null for a null model lets the caller clear the button's listener instead
            // of attaching one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.togglePaused(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.getLoopEnabled()
        flag 1 (0x2L): viewModel.getNotifyEnabled()
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): initial binding
    flag mapping end*/
}
