/*
 * Supplies the concrete binding for the realtime logs layout. It finds every view listed in
 * sViewsWithIds plus the root, passes them to the parent constructor, and then has no expressions
 * to evaluate. With no variable and no observed field, the dirty-flag cycle runs once:
 * invalidateAll sets one bit, executeBindings clears it, and hasPendingBindings then reports false
 * until invalidateAll is called again.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navovo.blehelper.R;

public class RealtimeLogsFragmentBindingImpl extends RealtimeLogsFragmentBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array. Slots 1 to 22 are used, and
        // slot 0 holds the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layoutSetting, 1);
        sViewsWithIds.put(R.id.etFilter, 2);
        sViewsWithIds.put(R.id.tvShowEncoding, 3);
        sViewsWithIds.put(R.id.chkAutoScroll, 4);
        sViewsWithIds.put(R.id.chkShowWrite, 5);
        sViewsWithIds.put(R.id.chkHideSourceAndTarget, 6);
        sViewsWithIds.put(R.id.ivFullScreen, 7);
        sViewsWithIds.put(R.id.layoutCount, 8);
        sViewsWithIds.put(R.id.ivMenu, 9);
        sViewsWithIds.put(R.id.countDivider, 10);
        sViewsWithIds.put(R.id.ivReceiveIndicator, 11);
        sViewsWithIds.put(R.id.countGuideline, 12);
        sViewsWithIds.put(R.id.recIndicator, 13);
        sViewsWithIds.put(R.id.tvRecColon, 14);
        sViewsWithIds.put(R.id.tvReceiveData, 15);
        sViewsWithIds.put(R.id.sendIndicator, 16);
        sViewsWithIds.put(R.id.tvSendColon, 17);
        sViewsWithIds.put(R.id.tvSuccessCount, 18);
        sViewsWithIds.put(R.id.tvFailCount, 19);
        // The view with id lv lands in slot 20 and becomes the listView field.
        sViewsWithIds.put(R.id.lv, 20);
        sViewsWithIds.put(R.id.layoutToEnterLogSelectTip, 21);
        sViewsWithIds.put(R.id.tvGotIt, 22);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;
    public RealtimeLogsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 slots: the root plus the 22 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private RealtimeLogsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.CheckBox) bindings[5]
            , (android.view.View) bindings[10]
            , (androidx.constraintlayout.widget.Guideline) bindings[12]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.ListView) bindings[20]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[22]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[17]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[3]
            , (android.widget.TextView) bindings[18]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's tag is cleared, then setRootTag tags it with this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 is used; setting it marks one pending pass.
                mDirtyFlags = 0x1L;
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData or observable is ever registered, so there is no field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags under the lock is the whole pass.
            mDirtyFlags = 0;
        }
    }
}
