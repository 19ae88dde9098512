/*
 * Shows or hides the ripple view depending on whether a PeripheralModeViewModel's connected-device
 * set is empty. setViewModel and invalidateAll set dirty bits and request a rebind. The LiveData
 * observer registered at index 0 does the same through onFieldChange whenever the set changes.
 * executeBindings takes the bits under the lock, reads the set, and sets rippleLayout to VISIBLE
 * for an empty set and to GONE otherwise, including when the set or the view model is null.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navovo.blehelper.R;

public class PeripheralModeActivityBindingImpl extends PeripheralModeActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views with ids but no expressions take slots 2 to 7; slot 0 is the root and slot 1 the
        // bound rippleLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.lv, 4);
        sViewsWithIds.put(R.id.layoutToEnterLogSelectTip, 5);
        sViewsWithIds.put(R.id.tvGotIt, 6);
        sViewsWithIds.put(R.id.bannerAdContainer, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public PeripheralModeActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns 8 slots, indices 0 through 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PeripheralModeActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 means one watched LiveData, the device set from getConnectedDevices(), which is registered at index
        // 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ListView) bindings[4]
            , (cn.wandersnail.bleutility.widget.RippleLayout) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[6]
            );
        // Clears the tags mapBindings read to find the root and rippleLayout.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rippleLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 2 is included in the 0x7 mask, so a full invalidate re-reads getConnectedDevices() and
                // resets the visibility.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set; executeBindings clears them all at once.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 5 is handled; any other id returns false and leaves the binding untouched.
        if (5 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Flag 1 makes executeBindings re-register getConnectedDevices() on the new view model, or clear the
            // registration if it is null.
            mDirtyFlags |= 0x2L;
        }
        // Reports the change under id 5, the same id setVariable accepts.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Index 0 is the only LiveData registered here; every other index reports no change.
        switch (localFieldId) {
            case 0 :
                return onConnectedDevicesChanged((androidx.lifecycle.MutableLiveData<java.util.Set<android.bluetooth.BluetoothDevice>>) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-value change (fieldId 0) sets flag 0 and returns true; any other fieldId is ignored.
     */
    private boolean onConnectedDevicesChanged(androidx.lifecycle.MutableLiveData<java.util.Set<android.bluetooth.BluetoothDevice>> ViewModelConnectedDevices, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears mDirtyFlags under the lock, so a change that lands mid-run sets a new bit
     * for the next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.util.Set<android.bluetooth.BluetoothDevice> viewModelConnectedDevicesGetValue = null;
        int rippleLayoutAndroidVisibilityViewGONEViewVISIBLE = 0;
        cn.wandersnail.bleutility.ui.standard.peripheral.PeripheralModeViewModel viewModel = this.viewModel;
        androidx.lifecycle.MutableLiveData<java.util.Set<android.bluetooth.BluetoothDevice>> viewModelConnectedDevices = null;
        boolean viewModelConnectedDevicesGetValueIsEmpty = false;

        // 0x7 is flags 0, 1 and 2, so a set change, a new view model and a full invalidate all
        // lead to the same read and visibility update.
        if ((dirtyFlags & 0x7L) != 0) {


            if ((dirtyFlags & 0x7L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getConnectedDevices()
                        viewModelConnectedDevices = viewModel.getConnectedDevices();
                    }
                    // The registration runs even for null so that getConnectedDevices() from an earlier view model
                    // is unsubscribed.
                    updateLiveDataRegistration(0, viewModelConnectedDevices);


                    if (viewModelConnectedDevices != null) {
                        // read viewModel.getConnectedDevices().getValue()
                        viewModelConnectedDevicesGetValue = viewModelConnectedDevices.getValue();
                    }


                    // read viewModel.getConnectedDevices().getValue().isEmpty()
                    if (viewModelConnectedDevicesGetValue != null) {
                        viewModelConnectedDevicesGetValueIsEmpty = viewModelConnectedDevicesGetValue.isEmpty();
                    }
                if((dirtyFlags & 0x7L) != 0) {
                    // Example: an empty set gives true and VISIBLE, and a set with one device
                    // gives false and GONE. A null set or null view model leaves the flag false
                    // and also gives GONE. Flags 3 and 4 record the branch in the local copy only.
                    if(viewModelConnectedDevicesGetValueIsEmpty) {
                            dirtyFlags |= 0x10L;
                        rippleLayoutAndroidVisibilityViewGONEViewVISIBLE = View.VISIBLE;
                    }
                    else {
                            dirtyFlags |= 0x8L;
                        rippleLayoutAndroidVisibilityViewGONEViewVISIBLE = View.GONE;
                    }
                }
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Runs on every pass that had flag 0, 1 or 2, even when the computed visibility is
            // unchanged.
            this.rippleLayout.setVisibility(rippleLayoutAndroidVisibilityViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getConnectedDevices()
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
        flag 3 (0x8L): android.view.View.GONE
        flag 4 (0x10L): android.view.View.VISIBLE
    flag mapping end*/
}
