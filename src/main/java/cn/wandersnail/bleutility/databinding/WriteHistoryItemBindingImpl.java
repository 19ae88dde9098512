/*
 * Shows a write-history entry's encoding and value in the two text views of a row. setHistory
 * stores the entry, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings copies and clears the flags under the lock. If either bit was set, it reads both
 * strings from the entry, or keeps them null when there is no entry, and sets them on the views.
 * setVariable sends variable id 4 to setHistory and rejects every other id.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WriteHistoryItemBindingImpl extends WriteHistoryItemBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final android.widget.TextView encodingView;
    @NonNull
    private final android.widget.TextView valueView;

    public WriteHistoryItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root layout at 0, the encoding text at 1 and the value text at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private WriteHistoryItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.encodingView = (android.widget.TextView) bindings[1];
        this.encodingView.setTag(null);
        this.valueView = (android.widget.TextView) bindings[2];
        this.valueView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the invalidate bit; executeBindings masks with 0x3, so this still
                // refreshes both texts.
                mDirtyFlags = 0x2L;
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
        // 4 is the same id that setHistory passes to notifyPropertyChanged.
        if (4 == variableId) {
            setHistory((cn.wandersnail.bleutility.data.local.entity.WriteHistory2) variable);
        }
        else {
            // False tells the caller this binding has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHistory(@Nullable cn.wandersnail.bleutility.data.local.entity.WriteHistory2 History) {
        // Stored before the flag is set, so the pass that follows reads the new entry.
        this.history = History;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 4 are told before the rebind is scheduled.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setHistory that arrives during a pass
            // sets a fresh bit and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        cn.wandersnail.bleutility.data.local.entity.WriteHistory2 history = this.history;
        java.lang.String historyValue = null;
        java.lang.String historyEncoding = null;

        // 0x3 covers both bits; e.g. after setHistory the flags are 0x1, and 0x1 & 0x3 = 1, so
        // both texts update.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no entry, both strings stay null and the views are given null text.
                if (history != null) {
                    // read history.value
                    historyValue = history.getValue();
                    // read history.encoding
                    historyEncoding = history.getEncoding();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.encodingView, historyEncoding);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueView, historyValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): history
        flag 1 (0x2L): null
    flag mapping end*/
}
