/*
 * Connects a VipActiveViewModel to the activation screen: card number and password fields, a buy
 * button, a goods list and a progress bar. Changes come in through setViewModel, or through
 * onFieldChange when one of four observed LiveData values changes; each path sets a bit in
 * mDirtyFlags and requests a rebind, and executeBindings later reads and clears those bits and
 * updates only the views whose inputs changed. Bits 0x1 to 0x8 stand for loading, cardNum,
 * password and goods, 0x10 for the view model itself and 0x20 for a full invalidate. Edits in the
 * two text fields flow back into the LiveData through inverse listeners, and a tap on the buy
 * button reaches onItemClick.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.generated.callback.OnClickListener;
import cn.wandersnail.bleutility.ui.standard.vip.VipActiveViewModel;

import navovo.blehelper.R;

public class VipActiveActivityBindingImpl extends VipActiveActivityBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have ids but no expressions, mapped to their slots in the bindings array;
        // slots 0 to 5 are the expression-bound views taken in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.itemNum, 8);
        sViewsWithIds.put(R.id.tvCardNum, 9);
        sViewsWithIds.put(R.id.itemPassword, 10);
        sViewsWithIds.put(R.id.tvCardPassword, 11);
        sViewsWithIds.put(R.id.buyCardTitle, 12);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final cn.wandersnail.widget.textview.ClearEditText mboundView1;
    @NonNull
    private final cn.wandersnail.widget.textview.ClearEditText mboundView2;
    @NonNull
    private final android.widget.ProgressBar mboundView4;
    /**
     * Single click callback for the buy button; it is built with this binding as listener and id
     * 1, so clicks arrive at onItemClick.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public VipActiveActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 13-slot array, with indices 0 to 12 as used below and in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private VipActiveActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed LiveData fields, local ids 0 to 3, which must match the
        // cases in onFieldChange and the slots passed to updateLiveDataRegistration.
        super(bindingComponent, root, 4
            , (com.google.android.material.appbar.AppBarLayout) bindings[6]
            , (cn.wandersnail.widget.textview.RoundButton) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[10]
            , (android.widget.ListView) bindings[5]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            );
        // Only views from slots 0 to 5, the ones that receive expressions, have their tags
        // cleared; the id-mapped views from slots 6 to 12 are left as they are.
        this.buyButton.setTag(null);
        this.goodsList.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (cn.wandersnail.widget.textview.ClearEditText) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (cn.wandersnail.widget.textview.ClearEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        // Starts with a full invalidate, so the first executeBindings attaches the listeners and
        // reads every view-model value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: every mask tested in executeBindings includes 0x20, so
                // this bit alone refreshes everything, and it also replaces the all-ones starting
                // value.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, counts as pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 5 is the only one accepted; any other id leaves the binding untouched and
        // returns false.
        if (5 == variableId) {
            setViewModel((VipActiveViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable VipActiveViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x10 makes every value-reading block in executeBindings run again, because the
            // new model's LiveData objects must be read and registered afresh.
            mDirtyFlags |= 0x10L;
        }
        // Uses the same id 5 that setVariable routes to this setter.
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration: 0 loading, 1 cardNum, 2
        // password, 3 goods; an unknown slot returns false and sets no bit.
        switch (localFieldId) {
            case 0 :
                return onLoadingChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onCardNumChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onPasswordChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onGoodsChanged((androidx.lifecycle.MutableLiveData<java.util.List<cn.wandersnail.bleutility.data.remote.entity.VipGoods>>) object, fieldId);
        }
        return false;
    }
    private boolean onLoadingChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // fieldId 0 means the LiveData value itself changed; only then is bit 0x1 set and true
        // returned, and the other three handlers follow the same pattern with 0x2, 0x4 and 0x8.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCardNumChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCardNum, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onPasswordChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onGoodsChanged(androidx.lifecycle.MutableLiveData<java.util.List<cn.wandersnail.bleutility.data.remote.entity.VipGoods>> ViewModelGoods, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copy and clear under the lock, so a change arriving while views are being updated sets
        // fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.wandersnail.bleutility.ui.standard.vip.VipActiveViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading = null;
        boolean javaLangBooleanUnboxViewModelLoadingGetValue = false;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        androidx.lifecycle.LiveData<java.lang.String> ViewModelCardNum = null;
        java.lang.String viewModelCardNumGetValue = null;
        boolean viewModelCardNumGetValueNotNull = false;
        androidx.lifecycle.LiveData<java.lang.String> ViewModelPassword = null;
        java.lang.String viewModelPasswordGetValue = null;
        boolean viewModelPasswordGetValueNotNull = false;
        androidx.lifecycle.LiveData<java.util.List<cn.wandersnail.bleutility.data.remote.entity.VipGoods>> ViewModelGoods = null;
        java.util.List<cn.wandersnail.bleutility.data.remote.entity.VipGoods> viewModelGoodsGetValue = null;
        boolean viewModelCardNumGetValueLength0 = false;
        boolean viewModelPasswordGetValueLength0 = false;
        boolean buyButtonEnabled = false;

        // 0x3f covers all six input bits; each nested mask narrows to the inputs one expression
        // reads and always includes 0x10 and 0x20, so a new model or a full invalidate refreshes
        // every value.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                if (viewModel != null) {
                    // read viewModel.loading
                    ViewModelLoading = viewModel.getLoading();
                }
                // Keeps the loading LiveData registered in slot 0 so later value changes reach
                // onLoadingChanged; with a null model the value read below is null.
                updateLiveDataRegistration(0, ViewModelLoading);

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue())
                javaLangBooleanUnboxViewModelLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(ViewModelLoading != null ? ViewModelLoading.getValue() : null);
                if((dirtyFlags & 0x31L) != 0) {
                    if(javaLangBooleanUnboxViewModelLoadingGetValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.getValue()) ? View.VISIBLE : View.GONE
                viewModelLoadingViewVISIBLEViewGONE = ((javaLangBooleanUnboxViewModelLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Mask 0x36 includes the password bit because the button's enabled state depends on
            // both fields, so a password change also re-reads the card number.
            if ((dirtyFlags & 0x36L) != 0) {
                if (viewModel != null) {
                    // read viewModel.cardNum
                    ViewModelCardNum = viewModel.getCardNum();
                }
                updateLiveDataRegistration(1, ViewModelCardNum);

                if (ViewModelCardNum != null) {
                    // read viewModel.cardNum.getValue()
                    viewModelCardNumGetValue = ViewModelCardNum.getValue();
                }

                // read viewModel.cardNum.getValue() != null
                viewModelCardNumGetValueNotNull = (viewModelCardNumGetValue) != (null);
                // Bit 0x800 marks a non-null card number, the only case in which the block tested
                // on 0x800 below reads the password for the enabled check.
                if((dirtyFlags & 0x36L) != 0) {
                    if(viewModelCardNumGetValueNotNull) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            }
            // Mask 0x34 leaves out the cardNum bit; when only the card number changed, the
            // password is read through the 0x800 block instead, and only if the card number is
            // non-null.
            if ((dirtyFlags & 0x34L) != 0) {
                if (viewModel != null) {
                    // read viewModel.password
                    ViewModelPassword = viewModel.getPassword();
                }
                updateLiveDataRegistration(2, ViewModelPassword);

                if (ViewModelPassword != null) {
                    // read viewModel.password.getValue()
                    viewModelPasswordGetValue = ViewModelPassword.getValue();
                }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                if (viewModel != null) {
                    // read viewModel.goods
                    ViewModelGoods = viewModel.getVipGoods();
                }
                updateLiveDataRegistration(3, ViewModelGoods);

                if (ViewModelGoods != null) {
                    // read viewModel.goods.getValue()
                    viewModelGoodsGetValue = ViewModelGoods.getValue();
                }
            }
        }
        // Covers a pass where only the card number changed, so the password value is read here and
        // slot 2 stays registered.
        if ((dirtyFlags & 0x800L) != 0) {
            if (viewModel != null) {
                // read viewModel.password
                ViewModelPassword = viewModel.getPassword();
            }
            updateLiveDataRegistration(2, ViewModelPassword);

            if (ViewModelPassword != null) {
                // read viewModel.password.getValue()
                viewModelPasswordGetValue = ViewModelPassword.getValue();
            }

            // read viewModel.password.getValue() != null
            viewModelPasswordGetValueNotNull = (viewModelPasswordGetValue) != (null);
        }
        // Evaluates cardNum != null && password != null; the result overwrites
        // viewModelPasswordGetValueNotNull, and bit 0x80 records a true result.
        if ((dirtyFlags & 0x36L) != 0) {
            // read viewModel.cardNum.getValue() != null ? viewModel.password.getValue() != null : false
            viewModelPasswordGetValueNotNull = ((viewModelCardNumGetValueNotNull) ? (viewModelPasswordGetValueNotNull) : (false));
            if(viewModelPasswordGetValueNotNull) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        else {
            viewModelPasswordGetValueNotNull = false;
        }
        // The card number length is computed only when both values are non-null, following the
        // short-circuit chain.
        if ((dirtyFlags & 0x80L) != 0) {
            // read viewModel.cardNum.getValue().length() > 0
            viewModelCardNumGetValueLength0 = ((viewModelCardNumGetValue != null) ? (viewModelCardNumGetValue.length()) : (0)) > (0);
        }
        // Combines the previous result with the card length test; bit 0x200 marks a non-empty card
        // number, meaning the password length still has to be checked.
        if ((dirtyFlags & 0x36L) != 0) {
            // both values present ? viewModel.cardNum.getValue().length() > 0 : false
            viewModelCardNumGetValueLength0 = ((viewModelPasswordGetValueNotNull) ? (viewModelCardNumGetValueLength0) : (false));
            if(viewModelCardNumGetValueLength0) {
                    dirtyFlags |= 0x200L;
            }
            else {
                    dirtyFlags |= 0x100L;
            }
        }
        else {
            viewModelCardNumGetValueLength0 = false;
        }
        // Example: card "123" and password "" set 0x800, 0x80 and 0x200, then this block finds a
        // password length of 0, so the button ends up disabled.
        if ((dirtyFlags & 0x200L) != 0) {
            if (viewModel != null) {
                // read viewModel.password
                ViewModelPassword = viewModel.getPassword();
            }
            updateLiveDataRegistration(2, ViewModelPassword);

            if (ViewModelPassword != null) {
                // read viewModel.password.getValue()
                viewModelPasswordGetValue = ViewModelPassword.getValue();
            }

            // read viewModel.password.getValue().length() > 0
            viewModelPasswordGetValueLength0 = ((viewModelPasswordGetValue != null) ? (viewModelPasswordGetValue.length()) : (0)) > (0);
        }
        // Final value of cardNum non-null, password non-null, cardNum non-empty and password
        // non-empty; a null model, LiveData or value gives false.
        if ((dirtyFlags & 0x36L) != 0) {
            // the button is enabled only when card number and password are both non-empty
            buyButtonEnabled = ((viewModelCardNumGetValueLength0) ? (viewModelPasswordGetValueLength0) : (false));
        }

        if ((dirtyFlags & 0x36L) != 0) {
            this.buyButton.setEnabled(buyButtonEnabled);
        }
        // The listener and text watchers depend on no model value, so they are attached only on a
        // full invalidate, which the constructor triggers once.
        if ((dirtyFlags & 0x20L) != 0) {
            this.buyButton.setOnClickListener(mCallback1);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView1, null, null, null, mboundView1androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, null, null, null, mboundView2androidTextAttrChanged);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            // The list receives the current goods value, which is null when the model, its
            // LiveData or the value itself is null.
            cn.wandersnail.bleutility.ui.standard.vip.VipActiveActivity.refreshVipGoodsData(this.goodsList, viewModelGoodsGetValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // Runs on a cardNum, model or full-invalidate change; after a user edit this writes
            // back the value the inverse listener just stored.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewModelCardNumGetValue);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelPasswordGetValue);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // A loading value of true shows the progress bar; false or null hides it with GONE,
            // since safeUnbox turns null into false.
            this.mboundView4.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
    }
    /**
     * Ignores position and view; a tap does nothing while no view model is set, and otherwise
     * calls activate on the model.
     */
    @Override
    public final void onItemClick(int position, android.view.View view) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        cn.wandersnail.bleutility.ui.standard.vip.VipActiveViewModel viewModel = mViewModel;
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);

        if (viewModelJavaLangObjectNull) {
            viewModel.activate();
        }
    }
    /**
     * Copies the card field's text into viewModel.cardNum on each edit; with no model or no
     * LiveData the edit stays only in the view, and otherwise the write marks bit 0x2 through the
     * slot 1 registration.
     */
    private androidx.databinding.InverseBindingListener mboundView1androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.cardNum.getValue()
            //         is viewModel.cardNum.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView1);
            // viewModel
            cn.wandersnail.bleutility.ui.standard.vip.VipActiveViewModel viewModel = mViewModel;
            // viewModel.cardNum
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelCardNum = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.cardNum != null
            boolean viewModelCardNumJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                ViewModelCardNum = viewModel.getCardNum();

                viewModelCardNumJavaLangObjectNull = (ViewModelCardNum) != (null);
                if (viewModelCardNumJavaLangObjectNull) {
                    ViewModelCardNum.setValue(((java.lang.String) callbackArg0));
                }
            }
        }
    };
    /**
     * Works like the card-number listener, but for the password field, viewModel.password, slot 2
     * and bit 0x4.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.getValue()
            //         is viewModel.password.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // viewModel
            cn.wandersnail.bleutility.ui.standard.vip.VipActiveViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.password
            androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword = null;
            // viewModel.password != null
            boolean viewModelPasswordJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                ViewModelPassword = viewModel.getPassword();

                viewModelPasswordJavaLangObjectNull = (ViewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {
                    ViewModelPassword.setValue(((java.lang.String) callbackArg0));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
