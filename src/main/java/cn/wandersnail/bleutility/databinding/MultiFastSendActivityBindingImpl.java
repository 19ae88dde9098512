/*
 * Binds the multi fast send screen to a MultiFastSendViewModel. Two LiveData values, the interval
 * text and the looping flag, flow into an EditText and a CheckBox, and user edits flow back
 * through two inverse listeners. A click on the send button calls sendCommands. setViewModel,
 * invalidateAll and the LiveData observers record changes as bits in mDirtyFlags, and
 * executeBindings later takes those bits and updates only the affected views. The constructor ends
 * with invalidateAll so that the first pass attaches the listeners, which are wired only when the
 * invalidate all bit is set.
 */
package cn.wandersnail.bleutility.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.wandersnail.bleutility.binding.PositionClickListener;
import cn.wandersnail.bleutility.ui.standard.fastsend.MultiFastSendViewModel;
import cn.wandersnail.widget.textview.RoundButton;

import com.google.android.material.appbar.AppBarLayout;

import navovo.blehelper.R;

public class MultiFastSendActivityBindingImpl extends MultiFastSendActivityBinding implements PositionClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without a binding expression are found by id, each mapped to its slot in the
        // bindings array; slots 0 to 3 are left for the root and the views located through their
        // binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.labelDelayMs, 6);
        sViewsWithIds.put(R.id.divider, 7);
        sViewsWithIds.put(R.id.chkAutoScroll, 8);
        sViewsWithIds.put(R.id.btnPauseOrResume, 9);
        sViewsWithIds.put(R.id.btnClearScreen, 10);
        sViewsWithIds.put(R.id.lv, 11);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    /* flag mapping
        flag 0 (0x1L): viewModel.intervalLiveData
        flag 1 (0x2L): viewModel.loopingLiveData
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): invalidate all
    flag mapping end*/
    private long mDirtyFlags = -1L;
    /**
     * Built once in the constructor and attached to the send button only on an invalidate all
     * pass.
     */
    @Nullable
    private final View.OnClickListener sendClickListener;
    // Inverse binding handlers: write the view state back to the view model
    private InverseBindingListener loopListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.loopingLiveData
            boolean isLooping = loop.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            MultiFastSendViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // viewModel.getLoopingLiveData() != null
                boolean viewModelGetLoopingLiveDataJavaLangObjectNull = false;
                // viewModel.getLoopingLiveData()
                MutableLiveData<Boolean> viewModelLoopingLiveData = viewModel.getLoopingLiveData();

                viewModelGetLoopingLiveDataJavaLangObjectNull = (viewModelLoopingLiveData) != (null);
                if (viewModelGetLoopingLiveDataJavaLangObjectNull) {
                    viewModelLoopingLiveData.setValue(((isLooping)));
                }
            }
        }
    };
    /**
     * Copies the EditText content into the interval LiveData as a String on each text change,
     * under the same null rules as loopListener. On the rebind this causes,
     * TextViewBindingAdapter.setText skips text that already matches, so the field is not
     * rewritten.
     */
    private InverseBindingListener intervalListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.intervalLiveData
            String intervalText = TextViewBindingAdapter.getTextString(interval);
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            MultiFastSendViewModel viewModel = mViewModel;
            // viewModel.getIntervalLiveData()
            MutableLiveData<String> viewModelIntervalLiveData = null;
            // viewModel.getIntervalLiveData() != null
            boolean viewModelGetIntervalLiveDataJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelIntervalLiveData = viewModel.getIntervalLiveData();

                viewModelGetIntervalLiveDataJavaLangObjectNull = (viewModelIntervalLiveData) != (null);
                if (viewModelGetIntervalLiveDataJavaLangObjectNull) {
                    viewModelIntervalLiveData.setValue(((intervalText)));
                }
            }
        }
    };

    public MultiFastSendActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve slots, indices 0 to 11, matching the highest index 11 in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private MultiFastSendActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields; it must cover the LiveData registration
        // indices 0 and 1 used in executeBindings and onFieldChange.
        super(bindingComponent, root, 2
            , (AppBarLayout) bindings[4]
            , (RoundButton) bindings[10]
            , (RoundButton) bindings[9]
            , (RoundButton) bindings[3]
            , (CheckBox) bindings[8]
            , (CheckBox) bindings[1]
            , (View) bindings[7]
            , (EditText) bindings[2]
            , (TextView) bindings[6]
            , (ListView) bindings[11]
            , (Toolbar) bindings[5]
            );
        // The binding tags on these views were only needed by mapBindings, so they are reset to
        // null; setRootTag then ties the root view to this binding.
        this.send.setTag(null);
        this.loop.setTag(null);
        this.interval.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        sendClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing drops any pending bits, but 0x8 alone still passes
                // every mask in executeBindings (0xd, 0xe and 0x8), so every view is refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one added by a LiveData observer, means a binding pass is
            // still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 5 is accepted, the same id setViewModel announces with notifyPropertyChanged;
        // any other id returns false and changes nothing.
        if (5 == variableId) {
            setViewModel((MultiFastSendViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MultiFastSendViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 passes both the 0xd and 0xe masks, so the interval and looping values are both
            // re-read, but it lacks 0x8, so the listeners are not attached again.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateLiveDataRegistration: 0 for the interval
        // LiveData and 1 for the looping LiveData. A true result makes the base class request a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onIntervalChanged((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onLoopingChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onIntervalChanged(MutableLiveData<String> ViewModelIntervalLiveData, int fieldId) {
        // Only fieldId 0, the id a LiveData change reports, sets the interval bit; any other id
        // returns false and nothing is rebound.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onLoopingChanged(MutableLiveData<Boolean> ViewModelLoopingLiveData, int fieldId) {
        // Same rule as onIntervalChanged, for the looping bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during this
        // pass sets fresh bits and schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field to String
        String viewModelInterval = null;
        // viewModel.getLoopingLiveData()
        MutableLiveData<Boolean> viewModelLoopingLiveData = null;
        // viewModel.getIntervalLiveData()
        LiveData<String> viewModelIntervalLiveData = null;
        // viewModel.getLoopingLiveData() == null ? false : viewModel.getLoopingLiveData().getValue()
        boolean viewModelLoopingLiveDataValue = false;
        // viewModel
        MultiFastSendViewModel viewModel = mViewModel;

        // Worked case: an interval update alone gives 0x1; 0x1 & 0xd is nonzero and 0x1 & 0xe is
        // zero, so only the EditText text is rewritten.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getIntervalLiveData()
                    viewModelIntervalLiveData = viewModel.getIntervalLiveData();
                }
                // Registering null when there is no view model drops the observer on any earlier
                // LiveData at index 0, so a replaced view model stops driving this view.
                updateLiveDataRegistration(0, viewModelIntervalLiveData);

                if (viewModelIntervalLiveData != null) {
                    // read viewModel.getIntervalLiveData().getValue()
                    viewModelInterval = viewModelIntervalLiveData.getValue();
                }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                if (viewModel != null) {
                    // read viewModel.getLoopingLiveData()
                    viewModelLoopingLiveData = viewModel.getLoopingLiveData();
                }
                // A null view model, LiveData or value unboxes to false below, which leaves the
                // box unchecked.
                updateLiveDataRegistration(1, viewModelLoopingLiveData);

                // read viewModel.getLoopingLiveData().getValue()
                viewModelLoopingLiveDataValue = ViewDataBinding.safeUnbox(viewModelLoopingLiveData != null ? viewModelLoopingLiveData.getValue() : null);
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Listeners are attached only on the invalidate all bit, so they are set once and
            // survive view model swaps; the inverse listeners read mViewModel at each change, so
            // they follow the current view model.
            this.send.setOnClickListener(sendClickListener);
            CompoundButtonBindingAdapter.setListeners(this.loop, (android.widget.CompoundButton.OnCheckedChangeListener)null, loopListener);
            TextViewBindingAdapter.setTextWatcher(this.interval, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, intervalListener);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.loop, viewModelLoopingLiveDataValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.interval, viewModelInterval);
        }
    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        MultiFastSendViewModel viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.sendCommands();
        }
    }
}
