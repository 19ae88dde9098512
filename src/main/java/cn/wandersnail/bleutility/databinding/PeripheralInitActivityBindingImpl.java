/*
 * Moves text between the setup form's edit fields and the view model's LiveData, and recomputes
 * the confirm button, by way of one shared bit set, mDirtyFlags. Typing in a field runs that
 * field's InverseBindingListener, which writes the text into the matching LiveData. The LiveData
 * observer then calls onFieldChange, which sets one bit and asks for a rebind. executeBindings
 * takes and clears the bits under the object lock, reads only the sources whose masks match, and
 * pushes their values back into the views. setViewModel and invalidateAll also set bits, and
 * invalidateAll's bit 7 is the only one that installs the text watchers.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navovo.blehelper.R;

/**
 * Binds the peripheral setup form to an InitializeViewModel. Six text fields are two-way bound to
 * six MutableLiveData strings, and the confirm button is enabled only while characteristicValue, adServiceUuid and serviceUuid all hold
 * non-blank text.
 */
public class PeripheralInitActivityBindingImpl extends PeripheralInitActivityBinding {

    /**
     * Null, so mapBindings looks up no included layouts for this screen.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 8 to 16 of the bindings array; these views carry an id but no
     * expression, while slots 0 to 7 are located by mapBindings without this table.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.deviceNameLabel, 10);
        sViewsWithIds.put(R.id.adServiceUuidLabel, 11);
        sViewsWithIds.put(R.id.characteristicDivider, 12);
        sViewsWithIds.put(R.id.serviceUuidLabel, 13);
        sViewsWithIds.put(R.id.characteristicUuidLabel, 14);
        sViewsWithIds.put(R.id.characteristicValueLabel, 15);
        sViewsWithIds.put(R.id.notifyValueLabel, 16);
    }
    /**
     * The layout's root view, taken from slot 0 so its tag can be cleared in the constructor.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Runs when editName's text changes and copies that text into getDeviceName(). If the view
     * model or its LiveData is null, the typed text is dropped and nothing is stored. Storing it
     * fires the LiveData observer, which sets flag 5, so executeBindings later writes the same
     * text back into editName.
     */
    @Nullable
    private final androidx.databinding.InverseBindingListener deviceNameListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editName);
            // localize variables for thread safety
            // viewModel.getDeviceName()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelDeviceName = viewModel.getDeviceName();

                boolean viewModelDeviceNameJavaLangObjectNull = false;
                viewModelDeviceNameJavaLangObjectNull = (viewModelDeviceName) != (null);
                if (viewModelDeviceNameJavaLangObjectNull) {




                    // setValue must run on the main thread, which holds here because the text
                    // watcher that calls this listener runs on the view's thread.
                    viewModelDeviceName.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Same flow as deviceNameListener, for editNotifyValue and getNotifyValue(). The resulting
     * change sets flag 1, which is in no mask the confirm button uses.
     */
    @Nullable
    private final androidx.databinding.InverseBindingListener notifyValueListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editNotifyValue);
            // localize variables for thread safety
            // viewModel.getNotifyValue()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotifyValue = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelNotifyValue = viewModel.getNotifyValue();

                boolean viewModelNotifyValueJavaLangObjectNull = false;
                viewModelNotifyValueJavaLangObjectNull = (viewModelNotifyValue) != (null);
                if (viewModelNotifyValueJavaLangObjectNull) {




                    viewModelNotifyValue.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies editServiceUuid into getServiceUuid(). The change sets flag 4, which is inside 0xd5,
     * so the confirm button is re-evaluated after every keystroke in this field.
     */
    @Nullable
    private final androidx.databinding.InverseBindingListener serviceUuidListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editServiceUuid);
            // localize variables for thread safety
            // viewModel.getServiceUuid()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelServiceUuid = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelServiceUuid = viewModel.getServiceUuid();

                boolean viewModelServiceUuidJavaLangObjectNull = false;
                viewModelServiceUuidJavaLangObjectNull = (viewModelServiceUuid) != (null);
                if (viewModelServiceUuidJavaLangObjectNull) {




                    viewModelServiceUuid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies editAdServiceUuid into getAdServiceUuid(). The change sets flag 2, inside both 0xd5
     * and 0xc4, so both the button and this field's text are refreshed.
     */
    @Nullable
    private final androidx.databinding.InverseBindingListener adServiceUuidListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editAdServiceUuid);
            // localize variables for thread safety
            // viewModel.getAdServiceUuid()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAdServiceUuid = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelAdServiceUuid = viewModel.getAdServiceUuid();

                boolean viewModelAdServiceUuidJavaLangObjectNull = false;
                viewModelAdServiceUuidJavaLangObjectNull = (viewModelAdServiceUuid) != (null);
                if (viewModelAdServiceUuidJavaLangObjectNull) {




                    viewModelAdServiceUuid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies editCharacteristicValue into getCharacteristicValue(). The change sets flag 0, inside
     * 0xd5, so it also re-evaluates the confirm button.
     */
    @Nullable
    private final androidx.databinding.InverseBindingListener characteristicValueListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editCharacteristicValue);
            // localize variables for thread safety
            // viewModel.getCharacteristicValue()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicValue = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelCharacteristicValue = viewModel.getCharacteristicValue();

                boolean viewModelCharacteristicValueJavaLangObjectNull = false;
                viewModelCharacteristicValueJavaLangObjectNull = (viewModelCharacteristicValue) != (null);
                if (viewModelCharacteristicValueJavaLangObjectNull) {




                    viewModelCharacteristicValue.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Copies editCharacteristicUuid into getCharacteristicUuid(). The change sets flag 3, which is
     * outside 0xd5, so this field never affects the button.
     */
    @Nullable
    private final androidx.databinding.InverseBindingListener characteristicUuidListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editCharacteristicUuid);
            // localize variables for thread safety
            // viewModel.getCharacteristicUuid()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicUuid = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelCharacteristicUuid = viewModel.getCharacteristicUuid();

                boolean viewModelCharacteristicUuidJavaLangObjectNull = false;
                viewModelCharacteristicUuidJavaLangObjectNull = (viewModelCharacteristicUuid) != (null);
                if (viewModelCharacteristicUuidJavaLangObjectNull) {




                    viewModelCharacteristicUuid.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    /**
     * mapBindings walks the inflated tree and returns 17 slots: index 0 is the root, 1 to 7 are
     * the bound views, and 8 to 16 are the views listed in sViewsWithIds.
     */
    public PeripheralInitActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PeripheralInitActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of LiveData sources this binding observes, matching the registration
        // indices 0 to 5 used in executeBindings.
        super(bindingComponent, root, 6
            , (android.widget.TextView) bindings[11]
            , (com.google.android.material.appbar.AppBarLayout) bindings[8]
            , (cn.wandersnail.widget.textview.RoundButton) bindings[7]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[2]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[4]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[5]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[1]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[6]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[13]
            , (androidx.appcompat.widget.Toolbar) bindings[9]
            );
        // Clears the tags that mapBindings read to locate these views.
        this.confirmButton.setTag(null);
        this.editName.setTag(null);
        this.editNotifyValue.setTag(null);
        this.editServiceUuid.setTag(null);
        this.editAdServiceUuid.setTag(null);
        this.editCharacteristicValue.setTag(null);
        this.editCharacteristicUuid.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Stores this binding on the root view, so a later lookup on the same view can find it.
        setRootTag(root);
        // Sets flag 7 and schedules the first executeBindings, which fills every field and
        // installs the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so any pending bits are replaced by flag 7.
                // Flag 7 lies in every mask built from bits 0 to 7 (0xc1, 0xc2, 0xc4, 0xc8, 0xd0,
                // 0xd5, 0xe0, 0x80), so no read or write is skipped.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * Returns true from the moment any bit is set until executeBindings clears mDirtyFlags. The
     * check holds the same lock the setters use.
     */
    @Override
    public boolean hasPendingBindings() {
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
        // Only id 5 is accepted, and it routes to setViewModel; any other id returns false without
        // storing the object. A value that is not an InitializeViewModel fails the cast with
        // ClassCastException.
        if (5 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel ViewModel) {
        // The field is written before the flag, so the next executeBindings reads this view model.
        // Flag 6 is in all six LiveData masks, so every registration moves to the new model's
        // LiveData, or is cleared when the model is null.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Reports the change under id 5, the same id setVariable accepts.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration: 0 is characteristicValue, 1 is notifyValue, 2 is
        // adServiceUuid, 3 is characteristicUuid, 4 is serviceUuid and 5 is deviceName. This order differs from the field order on screen.
        switch (localFieldId) {
            case 0 :
                return onCharacteristicValueChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onNotifyValueChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onAdServiceUuidChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onCharacteristicUuidChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onServiceUuidChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onDeviceNameChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // An index outside 0 to 5 was never registered here, so it reports no change.
        return false;
    }
    /**
     * Sets flag 0 for a whole-value change (fieldId 0) and returns true so a rebind is requested;
     * any other fieldId is ignored and returns false.
     */
    private boolean onCharacteristicValueChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCharacteristicValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 1 refreshes only editNotifyValue, through mask 0xc2.
     */
    private boolean onNotifyValueChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelNotifyValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 2 falls in both 0xd5 and 0xc4, so it rewrites editAdServiceUuid and recomputes the
     * confirm button.
     */
    private boolean onAdServiceUuidChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelAdServiceUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 3 refreshes only editCharacteristicUuid, through mask 0xc8.
     */
    private boolean onCharacteristicUuidChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCharacteristicUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 4 falls in 0xd0 and 0xd5, so editServiceUuid is rewritten and the confirm button
     * recomputed.
     */
    private boolean onServiceUuidChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelServiceUuid, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Flag 5 refreshes only editName, through mask 0xe0.
     */
    private boolean onDeviceNameChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelDeviceName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears mDirtyFlags under the lock, then works only on the local copy. A change
     * that arrives mid-run sets a fresh bit and triggers another pass instead of being lost. Bits
     * 8 to 11 are added to the local copy only, to carry branch results from one block to the
     * next.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so one pass works against a single view model even if
        // setViewModel runs meanwhile.
        cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = this.viewModel;
        // All locals start as null or false. When the view model or a LiveData is null, the fields
        // are therefore set to null text and the confirm button ends disabled.
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelAdServiceUuid = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelNotifyValue = null;
        java.lang.String viewModelServiceUuidTrim = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelDeviceName = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelServiceUuid = null;
        java.lang.String viewModelServiceUuidGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicUuid = null;
        java.lang.String viewModelCharacteristicUuidGetValue = null;
        java.lang.String viewModelAdServiceUuidGetValue = null;
        java.lang.String viewModelAdServiceUuidTrim = null;
        java.lang.String viewModelNotifyValueGetValue = null;
        java.lang.String viewModelCharacteristicValueTrim = null;
        boolean viewModelServiceUuidTrimNotEmpty = false;
        boolean confirmButtonEnabled = false;
        boolean viewModelAdServiceUuidTrimNotEmpty = false;
        java.lang.String viewModelCharacteristicValueGetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelCharacteristicValue = null;
        boolean viewModelAdServiceUuidAndServiceUuidTrimNotEmpty = false;
        java.lang.String viewModelDeviceNameGetValue = null;
        boolean viewModelCharacteristicValueTrimNotEmpty = false;

        // 0xff covers bits 0 to 7, the bits callers set. Each block inside reads only the source
        // whose flag, or flag 6 or 7, is present.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is characteristicValue (flag 0), viewModel (flag 6) or invalidate (flag 7). This drives
            // editCharacteristicValue's text.
            if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getCharacteristicValue()
                        viewModelCharacteristicValue = viewModel.getCharacteristicValue();
                    }
                    // Registering at index 0 subscribes to this LiveData, or drops the old
                    // subscription when it is null. Later changes come back through onFieldChange
                    // with localFieldId 0.
                    updateLiveDataRegistration(0, viewModelCharacteristicValue);


                    if (viewModelCharacteristicValue != null) {
                        // read viewModel.getCharacteristicValue().getValue()
                        viewModelCharacteristicValueGetValue = viewModelCharacteristicValue.getValue();
                    }
            }
            // Flags 1, 6 or 7 read getNotifyValue() for editNotifyValue only.
            if ((dirtyFlags & 0xc2L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getNotifyValue()
                        viewModelNotifyValue = viewModel.getNotifyValue();
                    }
                    updateLiveDataRegistration(1, viewModelNotifyValue);


                    if (viewModelNotifyValue != null) {
                        // read viewModel.getNotifyValue().getValue()
                        viewModelNotifyValueGetValue = viewModelNotifyValue.getValue();
                    }
            }
            // 0xd5 adds adServiceUuid (flag 2) and serviceUuid (flag 4) to the characteristicValue mask. A change to any of the three
            // re-evaluates the confirm button.
            if ((dirtyFlags & 0xd5L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getAdServiceUuid()
                        viewModelAdServiceUuid = viewModel.getAdServiceUuid();
                    }
                    updateLiveDataRegistration(2, viewModelAdServiceUuid);


                    if (viewModelAdServiceUuid != null) {
                        // read viewModel.getAdServiceUuid().getValue()
                        viewModelAdServiceUuidGetValue = viewModelAdServiceUuid.getValue();
                    }


                    // read viewModel.getAdServiceUuid().getValue().trim()
                    if (viewModelAdServiceUuidGetValue != null) {
                        // Example: a value of "  abc " trims to "abc" of length 3, so the test
                        // below is true. An all-space value trims to "", and a null value counts
                        // as length 0, so both give false.
                        viewModelAdServiceUuidTrim = viewModelAdServiceUuidGetValue.trim();
                    }


                    // read viewModel.getAdServiceUuid().getValue().trim().length() > 0
                    viewModelAdServiceUuidTrimNotEmpty = ((viewModelAdServiceUuidTrim != null) ? viewModelAdServiceUuidTrim.length() : 0) > (0);
                if((dirtyFlags & 0xd5L) != 0) {
                    if(viewModelAdServiceUuidTrimNotEmpty) {
                            // Flag 11 means adServiceUuid is non-blank, so serviceUuid must be checked next. Flag 10
                            // means adServiceUuid is blank, so serviceUuid is skipped because the button stays
                            // disabled anyway.
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            }
            // Flags 3, 6 or 7 read getCharacteristicUuid() for editCharacteristicUuid only.
            if ((dirtyFlags & 0xc8L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getCharacteristicUuid()
                        viewModelCharacteristicUuid = viewModel.getCharacteristicUuid();
                    }
                    updateLiveDataRegistration(3, viewModelCharacteristicUuid);


                    if (viewModelCharacteristicUuid != null) {
                        // read viewModel.getCharacteristicUuid().getValue()
                        viewModelCharacteristicUuidGetValue = viewModelCharacteristicUuid.getValue();
                    }
            }
            // Flags 4, 6 or 7 read serviceUuid's raw, untrimmed value for editServiceUuid.
            if ((dirtyFlags & 0xd0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getServiceUuid()
                        viewModelServiceUuid = viewModel.getServiceUuid();
                    }
                    updateLiveDataRegistration(4, viewModelServiceUuid);


                    if (viewModelServiceUuid != null) {
                        // read viewModel.getServiceUuid().getValue()
                        viewModelServiceUuidGetValue = viewModelServiceUuid.getValue();
                    }
            }
            // Flags 5, 6 or 7 read getDeviceName() for editName.
            if ((dirtyFlags & 0xe0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getDeviceName()
                        viewModelDeviceName = viewModel.getDeviceName();
                    }
                    updateLiveDataRegistration(5, viewModelDeviceName);


                    if (viewModelDeviceName != null) {
                        // read viewModel.getDeviceName().getValue()
                        viewModelDeviceNameGetValue = viewModelDeviceName.getValue();
                    }
            }
        }
        // serviceUuid is trimmed and tested only when adServiceUuid was non-blank. serviceUuid's raw text for editServiceUuid
        // is still read in the 0xd0 block above.
        if ((dirtyFlags & 0x800L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getServiceUuid()
                    viewModelServiceUuid = viewModel.getServiceUuid();
                }
                // Uses index 4 again, the same slot the 0xd0 block registers, so serviceUuid keeps
                // one subscription whichever path ran.
                updateLiveDataRegistration(4, viewModelServiceUuid);


                if (viewModelServiceUuid != null) {
                    // read viewModel.getServiceUuid().getValue()
                    viewModelServiceUuidGetValue = viewModelServiceUuid.getValue();
                }


                // read viewModel.getServiceUuid().getValue().trim()
                if (viewModelServiceUuidGetValue != null) {
                    viewModelServiceUuidTrim = viewModelServiceUuidGetValue.trim();
                }


                // read viewModel.getServiceUuid().getValue().trim().length() > 0
                viewModelServiceUuidTrimNotEmpty = ((viewModelServiceUuidTrim != null) ? viewModelServiceUuidTrim.length() : 0) > (0);
        }
        // When adServiceUuid was blank, flag 11 was not set and serviceUuid's test stayed false.
        // The AND is then false without serviceUuid ever being trimmed.
        if ((dirtyFlags & 0xd5L) != 0) {

                // read (viewModel.getAdServiceUuid().getValue().trim().length() > 0) && (viewModel.getServiceUuid().getValue().trim().length() > 0)
                viewModelAdServiceUuidAndServiceUuidTrimNotEmpty = viewModelAdServiceUuidTrimNotEmpty && viewModelServiceUuidTrimNotEmpty;
            if((dirtyFlags & 0xd5L) != 0) {
                if(viewModelAdServiceUuidAndServiceUuidTrimNotEmpty) {
                        // Flag 9 means adServiceUuid and serviceUuid are both non-blank, so characteristicValue must be tested too.
                        // Flag 8 leaves characteristicValue untested.
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }

        // characteristicValue is re-read here because its 0xc1 block may have skipped. For example, a change to serviceUuid
        // alone sets only 0x10, which is outside 0xc1.
        if ((dirtyFlags & 0x200L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCharacteristicValue()
                    viewModelCharacteristicValue = viewModel.getCharacteristicValue();
                }
                updateLiveDataRegistration(0, viewModelCharacteristicValue);


                if (viewModelCharacteristicValue != null) {
                    // read viewModel.getCharacteristicValue().getValue()
                    viewModelCharacteristicValueGetValue = viewModelCharacteristicValue.getValue();
                }


                // read viewModel.getCharacteristicValue().getValue().trim()
                if (viewModelCharacteristicValueGetValue != null) {
                    viewModelCharacteristicValueTrim = viewModelCharacteristicValueGetValue.trim();
                }


                // read viewModel.getCharacteristicValue().getValue().trim().length() > 0
                viewModelCharacteristicValueTrimNotEmpty = ((viewModelCharacteristicValueTrim != null) ? viewModelCharacteristicValueTrim.length() : 0) > (0);
        }
        if ((dirtyFlags & 0xd5L) != 0) {

                // read viewModel.getAdServiceUuid(), viewModel.getServiceUuid() and viewModel.getCharacteristicValue() all hold non-blank text
                confirmButtonEnabled = (viewModelAdServiceUuidAndServiceUuidTrimNotEmpty) ? (viewModelCharacteristicValueTrimNotEmpty) : (false);
            // Worked case: adServiceUuid "abc", serviceUuid "def" and characteristicValue " " give
            // true and true, then flag 9, then characteristicValue trims to "" and tests false, so
            // the button is disabled. Typing one non-space character sets flag 0, which is in
            // 0xd5, and the same path enables it.
            this.confirmButton.setEnabled(confirmButtonEnabled);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            // TextViewBindingAdapter.setText returns early when the view already shows the same
            // characters. The value echoed back after a keystroke therefore does not move the
            // cursor or retrigger the inverse listener.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editName, viewModelDeviceNameGetValue);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // Only flag 7 reaches here, so each text watcher is installed once per invalidateAll.
            // The three null callbacks leave the inverse listener as the only code run on each
            // edit.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, deviceNameListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editNotifyValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, notifyValueListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editServiceUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, serviceUuidListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editAdServiceUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, adServiceUuidListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editCharacteristicValue, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, characteristicValueListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editCharacteristicUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, characteristicUuidListener);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editNotifyValue, viewModelNotifyValueGetValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editServiceUuid, viewModelServiceUuidGetValue);
        }
        // 0xc4 is narrower than the 0xd5 read mask above. It is enough because adServiceUuid's value is read
        // whenever flag 2, 6 or 7 is set.
        if ((dirtyFlags & 0xc4L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editAdServiceUuid, viewModelAdServiceUuidGetValue);
        }
        // Uses 0xc1 rather than 0x200. When only adServiceUuid or serviceUuid changed,
        // characteristicValue is re-read for the button, but editCharacteristicValue is not
        // rewritten.
        if ((dirtyFlags & 0xc1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCharacteristicValue, viewModelCharacteristicValueGetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCharacteristicUuid, viewModelCharacteristicUuidGetValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.getCharacteristicValue()
        flag 1 (0x2L): viewModel.getNotifyValue()
        flag 2 (0x4L): viewModel.getAdServiceUuid()
        flag 3 (0x8L): viewModel.getCharacteristicUuid()
        flag 4 (0x10L): viewModel.getServiceUuid()
        flag 5 (0x20L): viewModel.getDeviceName()
        flag 6 (0x40L): viewModel
        flag 7 (0x80L): null
        flag 8 (0x100L): adServiceUuid or serviceUuid blank
        flag 9 (0x200L): adServiceUuid and serviceUuid non-blank
        flag 10 (0x400L): adServiceUuid blank
        flag 11 (0x800L): adServiceUuid non-blank
    flag mapping end*/
}
