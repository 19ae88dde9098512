/*
 * Drives the slide menu views from four LiveData of a StandardSlideMenuViewModel, observed in
 * local field slots 0 to 3: getShow, getVipText, getQqLoginLoading and getUserName. Each LiveData
 * change sets its own dirty bit. executeBindings then rereads and rebinds only the groups whose
 * own bit, the view-model bit or the initial bit is set. show switches between rootLayout and
 * emptyText, the two strings fill the title and subtitle, and the loading value shows or hides the
 * progress bar. Binding runs one way only; no listener writes back.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navovo.blehelper.R;

public class StandardSlideMenuFragmentBindingImpl extends StandardSlideMenuFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // ivAvatar, topGuideline and lv have no expressions and land at slots 6 to 8, after the
        // six tagged views.
        sViewsWithIds.put(R.id.ivAvatar, 6);
        sViewsWithIds.put(R.id.topGuideline, 7);
        sViewsWithIds.put(R.id.lv, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView titleText;
    @NonNull
    private final android.widget.TextView subtitleText;
    @NonNull
    private final android.widget.ProgressBar loadingProgress;
    // Dirty flags: 0x1 show, 0x2 subtitle, 0x4 progress state, 0x8 title, 0x10 view model, 0x20 initial binding
    private  long mDirtyFlags = -1L;

    public StandardSlideMenuFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: tagged views 0 to 5 plus the three views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private StandardSlideMenuFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 local fields, one for each observed LiveData.
        super(bindingComponent, root, 4
            , (cn.wandersnail.widget.RoundImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.ListView) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        // rootLayout and emptyText come from the base class, so their tags are cleared through the
        // inherited fields.
        this.rootLayout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[3];
        this.subtitleText.setTag(null);
        this.loadingProgress = (android.widget.ProgressBar) bindings[4];
        this.loadingProgress.setTag(null);
        this.emptyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every group mask, so the first pass binds all four groups.
                mDirtyFlags = 0x20L;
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
        // Variable id 5 is the view model; any other id returns false.
        if (5 == variableId) {
            setViewModel((cn.wandersnail.bleutility.ui.standard.main.StandardSlideMenuViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cn.wandersnail.bleutility.ui.standard.main.StandardSlideMenuViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 is also part of every group mask, so a new view model rereads all four LiveData
            // and moves each registration.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShow((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelSubtitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelQqLoginLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelUserName((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelShow(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelShow, int fieldId) {
        // Only fieldId 0, a LiveData value change, sets the bit; returning true lets the base
        // class schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelQqLoginLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelQqLoginLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserName(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelUserName, int fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copied and cleared under the lock; a change during the pass sets a new bit for the
            // next pass.
            mDirtyFlags = 0;
        }
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelQqLoginLoading = null;
        java.lang.String viewModelSubtitleGetValue = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelSubtitle = null;
        int viewModelShowViewGONEViewVISIBLE = 0;
        java.lang.Boolean viewModelQqLoginLoadingGetValue = null;
        cn.wandersnail.bleutility.ui.standard.main.StandardSlideMenuViewModel viewModel = mViewModel;
        java.lang.String viewModelUserNameGetValue = null;
        int viewModelShowViewVISIBLEViewGONE = 0;
        int viewModelQqLoginLoadingViewVISIBLEViewGONE = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelShow = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelUserName = null;
        java.lang.Boolean viewModelShowGetValue = null;
        boolean viewModelShowGetValue1 = false;
        boolean viewModelQqLoginLoadingGetValue1 = false;

        // 0x3f is the OR of all six defined bits.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 means show, view model or initial. Example: if only the subtitle LiveData
            // changed, dirty is 0x2 and 0x2 & 0x31 is 0, so show is not reread and its
            // registration is left as it was.
            if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.show
                        viewModelShow = viewModel.getShow();
                    }
                    // With no view model this passes null, which drops the old observation in slot
                    // 0.
                    updateLiveDataRegistration(0, viewModelShow);


                    // A null LiveData or a null value unboxes to false, which hides rootLayout and
                    // shows emptyText.
                    if (viewModelShow != null) {
                        // read viewModel.show.getValue()
                        viewModelShowGetValue = viewModelShow.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.show.getValue())
                    viewModelShowGetValue1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowGetValue);
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelShowGetValue1) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.show.getValue()) ? View.VISIBLE : View.GONE
                    viewModelShowViewVISIBLEViewGONE = ((viewModelShowGetValue1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.show.getValue()) ? View.GONE : View.VISIBLE
                    viewModelShowViewGONEViewVISIBLE = ((viewModelShowGetValue1) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x32 means subtitle, view model or initial.
            if ((dirtyFlags & 0x32L) != 0) {

                    // The subtitle group reads getVipText.
                    if (viewModel != null) {
                        // read viewModel.subtitle
                        viewModelSubtitle = viewModel.getVipText();
                    }
                    updateLiveDataRegistration(1, viewModelSubtitle);


                    if (viewModelSubtitle != null) {
                        // read viewModel.subtitle.getValue()
                        viewModelSubtitleGetValue = viewModelSubtitle.getValue();
                    }
            }
            // 0x34 means the loading LiveData, view model or initial.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.qqLoginLoading
                        viewModelQqLoginLoading = viewModel.getQqLoginLoading();
                    }
                    updateLiveDataRegistration(2, viewModelQqLoginLoading);


                    // A null loading value unboxes to false and hides the progress bar.
                    if (viewModelQqLoginLoading != null) {
                        // read viewModel.qqLoginLoading.getValue()
                        viewModelQqLoginLoadingGetValue = viewModelQqLoginLoading.getValue();
                    }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.qqLoginLoading.getValue())
                    viewModelQqLoginLoadingGetValue1 = androidx.databinding.ViewDataBinding.safeUnbox(viewModelQqLoginLoadingGetValue);
                if((dirtyFlags & 0x34L) != 0) {
                    if(viewModelQqLoginLoadingGetValue1) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.qqLoginLoading.getValue()) ? View.VISIBLE : View.GONE
                    viewModelQqLoginLoadingViewVISIBLEViewGONE = ((viewModelQqLoginLoadingGetValue1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x38 means user name, view model or initial.
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.userName
                        viewModelUserName = viewModel.getUserName();
                    }
                    updateLiveDataRegistration(3, viewModelUserName);


                    // With no LiveData or no value, the title receives null.
                    if (viewModelUserName != null) {
                        // read viewModel.userName.getValue()
                        viewModelUserNameGetValue = viewModelUserName.getValue();
                    }
            }
        }
        // The two visibilities are always opposite: show true gives rootLayout VISIBLE and
        // emptyText GONE, and false gives the reverse.
        if ((dirtyFlags & 0x31L) != 0) {

            this.rootLayout.setVisibility(viewModelShowViewVISIBLEViewGONE);
            this.emptyText.setVisibility(viewModelShowViewGONEViewVISIBLE);
        }
        // Each write mask repeats its read mask, so a view is set only when its value was computed
        // in this pass.
        if ((dirtyFlags & 0x38L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelUserNameGetValue);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitleGetValue);
        }
        // The progress bar is either VISIBLE or GONE, never INVISIBLE, so hiding it frees its
        // space.
        if ((dirtyFlags & 0x34L) != 0) {

            this.loadingProgress.setVisibility(viewModelQqLoginLoadingViewVISIBLEViewGONE);
        }
    }
}
