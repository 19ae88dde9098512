/*
 * Concrete binding that shows a HistoryViewModel's write history: the list goes to
 * WriteHistoryAdapter.updateHistory, and the empty image appears only when the list is present and
 * empty. Three dirty bits drive it: 0x1 when the observed LiveData emits, 0x2 when a new view
 * model is set and 0x4 for a full invalidation. executeBindings re-reads viewModel.getHistories()
 * on every pass and re-registers it in observer slot 0, so replacing the view model also moves the
 * observation to the new LiveData. LiveData updates reach onFieldChange only while a lifecycle
 * owner is set on the binding.
 */
package cn.wandersnail.bleutility.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import cn.wandersnail.bleutility.data.local.entity.WriteHistory2;
import cn.wandersnail.bleutility.ui.standard.his.HistoryViewModel;
import cn.wandersnail.bleutility.ui.standard.his.WriteHistoryAdapter;

import java.util.List;

import navovo.blehelper.R;

public class HistoryActivityBindingImpl extends HistoryActivityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the toolbar needs an id-based slot; slots 0 to 2 are found through their binding
        // tags.
        sViewsWithIds.put(R.id.toolbar, 3);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public HistoryActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root LinearLayout, the history list, the empty image and the toolbar.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private HistoryActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable field: the history LiveData watched in slot 0.
        super(bindingComponent, root, 1
            , (ImageView) bindings[2]
            , (RecyclerView) bindings[1]
            , (Toolbar) bindings[3]
            );
        this.emptyImage.setTag(null);
        this.historyList.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Only variable id 5 is accepted here; other ids return false.
        if (5 == variableId) {
            setViewModel((HistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable HistoryViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only slot registered, so its object is the history LiveData.
                return onChangeViewModelHistory((LiveData<List<WriteHistory2>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHistory(LiveData<List<WriteHistory2>> ViewModelHistory, int fieldId) {
        // fieldId 0 means the LiveData's value itself changed; returning true tells the base class
        // to schedule a rebind.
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelHistoryEmptyViewVISIBLEViewGONE = 0;
        LiveData<List<WriteHistory2>> viewModelHistory = null;
        HistoryViewModel viewModel = mViewModel;
        List<WriteHistory2> viewModelHistoryValue = null;
        boolean viewModelHistoryValueIsEmpty = false;

        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.history
                    viewModelHistory = viewModel.getHistories();
                }
                // Passing null unregisters any earlier LiveData, so a null view model or a null
                // getHistories() result stops the old observation.
                updateLiveDataRegistration(0, viewModelHistory);

                if (viewModelHistory != null) {
                    // read viewModel.history.getValue()
                    viewModelHistoryValue = viewModelHistory.getValue();
                }

                if (viewModelHistoryValue != null) {
                    // read viewModel.history.getValue().isEmpty()
                    viewModelHistoryValueIsEmpty = viewModelHistoryValue.isEmpty();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelHistoryValueIsEmpty) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // read viewModel.history.getValue().isEmpty() ? View.VISIBLE : View.GONE
                viewModelHistoryEmptyViewVISIBLEViewGONE = ((viewModelHistoryValueIsEmpty) ? (View.VISIBLE) : (View.GONE));
        }
        // Example: a value of [] shows emptyImage; a null value leaves isEmpty false and hides it,
        // as does a list with one entry. In each case the value, null included, is passed to the
        // adapter helper.
        if ((dirtyFlags & 0x7L) != 0) {
            this.emptyImage.setVisibility(viewModelHistoryEmptyViewVISIBLEViewGONE);
            WriteHistoryAdapter.updateHistory(this.historyList, viewModelHistoryValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
