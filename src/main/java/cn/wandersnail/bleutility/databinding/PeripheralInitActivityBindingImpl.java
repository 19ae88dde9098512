package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navovo.blehelper.R;

/**
 * Binds the peripheral setup form to an InitializeViewModel. Six text fields are two-way bound to
 * six MutableLiveData strings, and the confirm button is enabled only while j0, i0 and h0 all hold
 * non-blank text.
 */
public class PeripheralInitActivityBindingImpl extends PeripheralInitActivityBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding expression take array slots 8 to 16. Slot 0 is the
        // root and slots 1 to 7 are the bound views, so every index must stay below the 17 passed
        // to mapBindings.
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
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @Nullable
    private final androidx.databinding.InverseBindingListener firstEditListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editName);
            // localize variables for thread safety
            // viewModel.getDeviceName()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelF0 = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                // Setting the value makes the LiveData registered in slot 5 report a change, which
                // marks flag 0x20 and rebinds editName. The adapter's setText leaves the view
                // alone when the text is unchanged, so typing does not loop.
                viewModelF0 = viewModel.getDeviceName();

                boolean viewModelF0JavaLangObjectNull = false;
                viewModelF0JavaLangObjectNull = (viewModelF0) != (null);
                if (viewModelF0JavaLangObjectNull) {




                    viewModelF0.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private final androidx.databinding.InverseBindingListener secondEditListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPassword);
            // localize variables for thread safety
            // viewModel.getNotifyValue()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelG0 = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelG0 = viewModel.getNotifyValue();

                boolean viewModelG0JavaLangObjectNull = false;
                viewModelG0JavaLangObjectNull = (viewModelG0) != (null);
                if (viewModelG0JavaLangObjectNull) {




                    viewModelG0.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private final androidx.databinding.InverseBindingListener thirdEditListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editServiceUuid);
            // localize variables for thread safety
            // viewModel.getServiceUuid()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelH0 = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelH0 = viewModel.getServiceUuid();

                boolean viewModelH0JavaLangObjectNull = false;
                viewModelH0JavaLangObjectNull = (viewModelH0) != (null);
                if (viewModelH0JavaLangObjectNull) {




                    viewModelH0.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private final androidx.databinding.InverseBindingListener fourthEditListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editCharacteristicUuid);
            // localize variables for thread safety
            // viewModel.getAdServiceUuid()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelI0 = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelI0 = viewModel.getAdServiceUuid();

                boolean viewModelI0JavaLangObjectNull = false;
                viewModelI0JavaLangObjectNull = (viewModelI0) != (null);
                if (viewModelI0JavaLangObjectNull) {




                    viewModelI0.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private final androidx.databinding.InverseBindingListener fifthEditListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editMtu);
            // localize variables for thread safety
            // viewModel.getCharacteristicValue()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelJ0 = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelJ0 = viewModel.getCharacteristicValue();

                boolean viewModelJ0JavaLangObjectNull = false;
                viewModelJ0JavaLangObjectNull = (viewModelJ0) != (null);
                if (viewModelJ0JavaLangObjectNull) {




                    viewModelJ0.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    @Nullable
    private final androidx.databinding.InverseBindingListener sixthEditListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editInterval);
            // localize variables for thread safety
            // viewModel.getCharacteristicUuid()
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelK0 = null;
            // viewModel
            cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = PeripheralInitActivityBindingImpl.this.viewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModelK0 = viewModel.getCharacteristicUuid();

                boolean viewModelK0JavaLangObjectNull = false;
                viewModelK0JavaLangObjectNull = (viewModelK0) != (null);
                if (viewModelK0JavaLangObjectNull) {




                    viewModelK0.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };

    public PeripheralInitActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 17 is the total number of view slots: the root, 7 bound views and 9 id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PeripheralInitActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of LiveData fields watched, one per registration index 0 to 5 used
        // in executeBindings. The bindings[] indices below must match the slot numbers in
        // sViewsWithIds and the layout tags.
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
        // Clearing the binding tags returns the views' tags to app code once mapping is done.
        this.confirmButton.setTag(null);
        this.editName.setTag(null);
        this.editPassword.setTag(null);
        this.editServiceUuid.setTag(null);
        this.editCharacteristicUuid.setTag(null);
        this.editMtu.setTag(null);
        this.editInterval.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 7 is set, yet every read block's mask includes 0x80, so a full
                // invalidate still re-reads all six values and reinstalls the text watchers.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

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
        // 5 is the id of the viewModel variable and must match the id passed to
        // notifyPropertyChanged in setViewModel. Any other id returns false so the caller knows it
        // was not consumed.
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
        this.viewModel = ViewModel;
        synchronized(this) {
            // Flag 6 (0x40) is part of every read mask, so a new view model, or null, re-reads all
            // fields and re-registers every LiveData.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration: 0 is j0, 1 is g0, 2 is
        // i0, 3 is k0, 4 is h0 and 5 is f0. This order differs from the field order on screen.
        switch (localFieldId) {
            case 0 :
                return onValue0Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onValue1Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onValue2Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onValue3Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onValue4Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onValue5Changed((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onValue0Changed(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelValue0, int fieldId) {
        // fieldId 0 means the LiveData value as a whole changed. Only that marks the matching
        // dirty flag and asks for a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onValue1Changed(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelValue1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onValue2Changed(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelValue2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onValue3Changed(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelValue3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onValue4Changed(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelValue4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onValue5Changed(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelValue5, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Flags 0 to 7 mark sources that changed. Flags 8 to 11 are set locally to record branch
     * results, so a short-circuited operand is read only when it is needed.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock. A change that arrives while bindings
            // run marks a fresh flag and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.wandersnail.bleutility.ui.standard.peripheral.InitializeViewModel viewModel = this.viewModel;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelValue4 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelValue1 = null;
        java.lang.String viewModelH0Trim = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelValue0 = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelValue3 = null;
        java.lang.String viewModelValue3GetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelValue2 = null;
        java.lang.String viewModelValue2GetValue = null;
        java.lang.String viewModelValue4GetValue = null;
        java.lang.String viewModelI0Trim = null;
        java.lang.String viewModelValue1GetValue = null;
        java.lang.String viewModelJ0Trim = null;
        boolean viewModelH0TrimIsEmpty = false;
        boolean confirmButtonEnabled = false;
        boolean viewModelI0TrimIsEmpty = false;
        java.lang.String viewModelValue5GetValue = null;
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelValue5 = null;
        boolean viewModelI0AndH0TrimNotEmpty = false;
        java.lang.String viewModelValue0GetValue = null;
        boolean viewModelJ0TrimIsEmpty = false;

        // 0xff covers flags 0 to 7, meaning any source change or full invalidate.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is j0 (flag 0), viewModel (flag 6) or invalidate (flag 7). This drives
            // editMtu's text.
            if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getCharacteristicValue()
                        viewModelValue5 = viewModel.getCharacteristicValue();
                    }
                    // The registration runs even when the LiveData is null, so a LiveData from an
                    // earlier view model is unsubscribed.
                    updateLiveDataRegistration(0, viewModelValue5);


                    if (viewModelValue5 != null) {
                        // read viewModel.getCharacteristicValue().getValue()
                        viewModelValue5GetValue = viewModelValue5.getValue();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getNotifyValue()
                        viewModelValue1 = viewModel.getNotifyValue();
                    }
                    updateLiveDataRegistration(1, viewModelValue1);


                    if (viewModelValue1 != null) {
                        // read viewModel.getNotifyValue().getValue()
                        viewModelValue1GetValue = viewModelValue1.getValue();
                    }
            }
            // 0xd5 adds i0 (flag 2) and h0 (flag 4) to the j0 mask. A change to any of the three
            // re-evaluates the confirm button.
            if ((dirtyFlags & 0xd5L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getAdServiceUuid()
                        viewModelValue4 = viewModel.getAdServiceUuid();
                    }
                    updateLiveDataRegistration(2, viewModelValue4);


                    if (viewModelValue4 != null) {
                        // read viewModel.getAdServiceUuid().getValue()
                        viewModelValue4GetValue = viewModelValue4.getValue();
                    }


                    // read viewModel.getAdServiceUuid().getValue().trim()
                    if (viewModelValue4GetValue != null) {
                        viewModelI0Trim = viewModelValue4GetValue.trim();
                    }


                    // read viewModel.getAdServiceUuid().getValue().trim().length() > 0
                    viewModelI0TrimIsEmpty = ((viewModelI0Trim != null) ? viewModelI0Trim.length() : 0) > (0);
                if((dirtyFlags & 0xd5L) != 0) {
                    if(viewModelI0TrimIsEmpty) {
                            // Flag 11 means i0 is non-blank, so h0 must be checked next. Flag 10
                            // means i0 is blank, so h0 is skipped because the button stays
                            // disabled anyway.
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getCharacteristicUuid()
                        viewModelValue2 = viewModel.getCharacteristicUuid();
                    }
                    updateLiveDataRegistration(3, viewModelValue2);


                    if (viewModelValue2 != null) {
                        // read viewModel.getCharacteristicUuid().getValue()
                        viewModelValue2GetValue = viewModelValue2.getValue();
                    }
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getServiceUuid()
                        viewModelValue3 = viewModel.getServiceUuid();
                    }
                    updateLiveDataRegistration(4, viewModelValue3);


                    if (viewModelValue3 != null) {
                        // read viewModel.getServiceUuid().getValue()
                        viewModelValue3GetValue = viewModelValue3.getValue();
                    }
            }
            if ((dirtyFlags & 0xe0L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getDeviceName()
                        viewModelValue0 = viewModel.getDeviceName();
                    }
                    updateLiveDataRegistration(5, viewModelValue0);


                    if (viewModelValue0 != null) {
                        // read viewModel.getDeviceName().getValue()
                        viewModelValue0GetValue = viewModelValue0.getValue();
                    }
            }
        }
        // h0 is trimmed and tested only when i0 was non-blank. h0's raw text for editServiceUuid
        // is still read in the 0xd0 block above.
        if ((dirtyFlags & 0x800L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getServiceUuid()
                    viewModelValue3 = viewModel.getServiceUuid();
                }
                updateLiveDataRegistration(4, viewModelValue3);


                if (viewModelValue3 != null) {
                    // read viewModel.getServiceUuid().getValue()
                    viewModelValue3GetValue = viewModelValue3.getValue();
                }


                // read viewModel.getServiceUuid().getValue().trim()
                if (viewModelValue3GetValue != null) {
                    viewModelH0Trim = viewModelValue3GetValue.trim();
                }


                // read viewModel.getServiceUuid().getValue().trim().length() > 0
                viewModelH0TrimIsEmpty = ((viewModelH0Trim != null) ? viewModelH0Trim.length() : 0) > (0);
        }
        if ((dirtyFlags & 0xd5L) != 0) {

                // read (viewModel.getAdServiceUuid().getValue().trim().length() > 0) && (viewModel.getServiceUuid().getValue().trim().length() > 0)
                viewModelI0AndH0TrimNotEmpty = viewModelI0TrimIsEmpty && viewModelH0TrimIsEmpty;
            if((dirtyFlags & 0xd5L) != 0) {
                if(viewModelI0AndH0TrimNotEmpty) {
                        // Flag 9 means i0 and h0 are both non-blank, so j0 must be tested too.
                        // Flag 8 leaves j0 untested.
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
        }

        // j0 is re-read here because its 0xc1 block may have skipped. For example, a change to h0
        // alone sets only 0x10, which is outside 0xc1.
        if ((dirtyFlags & 0x200L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getCharacteristicValue()
                    viewModelValue5 = viewModel.getCharacteristicValue();
                }
                updateLiveDataRegistration(0, viewModelValue5);


                if (viewModelValue5 != null) {
                    // read viewModel.getCharacteristicValue().getValue()
                    viewModelValue5GetValue = viewModelValue5.getValue();
                }


                // read viewModel.getCharacteristicValue().getValue().trim()
                if (viewModelValue5GetValue != null) {
                    viewModelJ0Trim = viewModelValue5GetValue.trim();
                }


                // read viewModel.getCharacteristicValue().getValue().trim().length() > 0
                viewModelJ0TrimIsEmpty = ((viewModelJ0Trim != null) ? viewModelJ0Trim.length() : 0) > (0);
        }
        if ((dirtyFlags & 0xd5L) != 0) {

                // read viewModel.getAdServiceUuid(), viewModel.getServiceUuid() and viewModel.getCharacteristicValue() all hold non-blank text
                confirmButtonEnabled = (viewModelI0AndH0TrimNotEmpty) ? (viewModelJ0TrimIsEmpty) : (false);
            this.confirmButton.setEnabled(confirmButtonEnabled);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editName, viewModelValue0GetValue);
        }
        // Text watchers are installed only on a full invalidate, so they are not stacked again on
        // every rebind.
        if ((dirtyFlags & 0x80L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, firstEditListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, secondEditListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editServiceUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, thirdEditListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editCharacteristicUuid, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, fourthEditListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editMtu, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, fifthEditListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editInterval, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, sixthEditListener);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPassword, viewModelValue1GetValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editServiceUuid, viewModelValue3GetValue);
        }
        // 0xc4 is narrower than the 0xd5 read mask above. It is enough because i0's value is read
        // whenever flag 2, 6 or 7 is set.
        if ((dirtyFlags & 0xc4L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCharacteristicUuid, viewModelValue4GetValue);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editMtu, viewModelValue5GetValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editInterval, viewModelValue2GetValue);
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
        flag 8 (0x100L): i0 or h0 blank
        flag 9 (0x200L): i0 and h0 non-blank
        flag 10 (0x400L): i0 blank
        flag 11 (0x800L): i0 non-blank
    flag mapping end*/
}
