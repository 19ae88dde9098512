/*
 * Binds a VipGoods entry to a list row, writing its name into the name text and its price, after a
 * fixed prefix character, into a second text view. setGoods sets dirty bit 0x1 and invalidateAll
 * sets 0x2; executeBindings clears both and refreshes the two views when either bit is present. No
 * observable fields are tracked, so later changes inside a VipGoods object appear only after
 * setGoods or invalidateAll runs again.
 */
package cn.wandersnail.bleutility.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.wandersnail.bleutility.data.remote.entity.VipGoods;

public class VipGoodsItemBindingImpl extends VipGoodsItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With a null id map, every view the row needs is reached through the bindings array.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public VipGoodsItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 is the root layout, 1 the name text and 2 the price text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private VipGoodsItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields, which is why onFieldChange returns false whatever it receives.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing the all-ones starting value; 0x2 alone
                // satisfies the 0x3 test in executeBindings.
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
        // Variable id 3 is the only one accepted, and setGoods uses the same id for
        // notifyPropertyChanged.
        if (3 == variableId) {
            setGoods((VipGoods) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setGoods(@Nullable VipGoods Goods) {
        this.mGoods = Goods;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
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
            // Copy and clear under the lock, so a setGoods arriving mid-pass leaves its bit for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String goodsGetName = null;
        java.lang.Object goodsGetPrice = null;
        cn.wandersnail.bleutility.data.remote.entity.VipGoods goods = mGoods;
        java.lang.String javaLangStringGoodsPrice = null;

        // Both texts depend only on goods, so a single test of 0x3 covers both a new entry and a
        // full invalidate.
        if ((dirtyFlags & 0x3L) != 0) {
                if (goods != null) {
                    // read goods.name
                    goodsGetName = goods.getName();
                    // read goods.price
                    goodsGetPrice = goods.getPrice();
                }

                // price prefixed with the yuan sign
                javaLangStringGoodsPrice = "\uffe5" + goodsGetPrice;
        }
        // With a null goods or price, the price text is the prefix followed by the word null,
        // because string concatenation turns a null Object into that text; a price of 9.9 gives
        // the prefix followed by 9.9, and a null goods also sets the name text to null.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, javaLangStringGoodsPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, goodsGetName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
