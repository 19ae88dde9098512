/*
 * Binds the write fragment layout without binding any data. The constructor finds seventeen views
 * once and passes them to the parent binding. A single dirty flag tracks pending work:
 * invalidateAll sets it and requests a rebind, hasPendingBindings reports whether it is still set,
 * and executeBindings only clears it. No variable or observable field is bound, so no view content
 * ever comes from data here.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navovo.blehelper.R;

public class WriteFragmentBindingImpl extends WriteFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings returns; slot 0 is not
        // listed because it holds the root layout, which the constructor casts from bindings[0].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.divider, 1);
        sViewsWithIds.put(R.id.ivWriteIndicator, 2);
        sViewsWithIds.put(R.id.btnWrite, 3);
        sViewsWithIds.put(R.id.layoutValue, 4);
        sViewsWithIds.put(R.id.etHexValue, 5);
        sViewsWithIds.put(R.id.etAsciiValue, 6);
        sViewsWithIds.put(R.id.layoutSettings, 7);
        sViewsWithIds.put(R.id.ivHistory, 8);
        sViewsWithIds.put(R.id.ivFastSend, 9);
        sViewsWithIds.put(R.id.layoutEncoding, 10);
        sViewsWithIds.put(R.id.tvWriteEncoding, 11);
        sViewsWithIds.put(R.id.tvSigned, 12);
        sViewsWithIds.put(R.id.tvNoResponse, 13);
        sViewsWithIds.put(R.id.tvDefault, 14);
        sViewsWithIds.put(R.id.chkLoop, 15);
        sViewsWithIds.put(R.id.etDelay, 16);
    }

    public WriteFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the array size: the root in slot 0 plus the sixteen listed views in slots 1 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private WriteFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, since none are tracked; each cast reads
        // the slot sViewsWithIds gave that view, e.g. btnWrite is bindings[3] and chkLoop is
        // bindings[15].
        super(bindingComponent, root, 0
            , (cn.wandersnail.widget.textview.RoundButton) bindings[3]
            , (android.widget.CheckBox) bindings[15]
            , (android.widget.ImageView) bindings[1]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[6]
            , (android.widget.EditText) bindings[16]
            , (cn.wandersnail.widget.textview.ClearEditText) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[14]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[13]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[12]
            , (cn.wandersnail.widget.textview.RoundTextView) bindings[11]
            );
        // Clears the root view's tag before setRootTag links the root to this binding.
        this.rootView.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs because 0x1 is the only flag this binding uses.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id but stores nothing, as the layout declares no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so no change can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag, which makes hasPendingBindings return false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
