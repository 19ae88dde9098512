/*
 * Concrete binding for the active-device item that turns one BleDevice into view state: the
 * connection icon, the visibility of the favourite marker, the address and the shown name.
 * setDevice and invalidateAll only set bits in mDirtyFlags under the instance lock and call
 * requestRebind. The views change later, when executeBindings takes and clears those bits in one
 * step and recomputes every value from mDevice. Bit 0x1 marks a new device and 0x2 a full
 * invalidation, and either one redraws all five bound views.
 */
package cn.wandersnail.bleutility.databinding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cn.wandersnail.bleutility.entity.BleDevice;
import cn.wandersnail.widget.textview.RotatableTextView;
import cn.wandersnail.widget.textview.RoundTextView;

import navovo.blehelper.R;

public class ActiveDeviceItemBindingImpl extends ActiveDeviceItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression, each keyed to its slot in the bindings
        // array; slots 0 to 5 hold the views found through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.itemView, 6);
        sViewsWithIds.put(R.id.iconBg, 7);
        sViewsWithIds.put(R.id.guideline, 8);
        sViewsWithIds.put(R.id.btnDestroy, 9);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final ImageView favorIcon;
    @NonNull
    private final RotatableTextView favorLabel;

    public ActiveDeviceItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 10-slot array, one slot per view
        // that is either bound or listed by id above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActiveDeviceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RoundTextView) bindings[9]
            , (Guideline) bindings[8]
            , (RoundTextView) bindings[7]
            , (CardView) bindings[6]
            , (ImageView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            );
        // Clearing the tag that mapBindings used to find each bound view leaves the tag free for
        // other code.
        this.icon.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.favorIcon = (ImageView) bindings[1];
        this.favorIcon.setTag(null);
        this.favorLabel = (RotatableTextView) bindings[2];
        this.favorLabel.setTag(null);
        this.address.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first binding pass fills the views even if setDevice is
        // never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs into the all-ones starting value, so only the 0x2 bit is
                // pending afterwards.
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
        // Variable id 1 is the only one this layout accepts; any other id returns false, so the
        // caller can tell the variable does not belong here.
        if (1 == variableId) {
            setDevice((BleDevice) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDevice(@Nullable BleDevice Device) {
        this.mDevice = Device;
        synchronized(this) {
            // The OR keeps bits that are already pending, such as 0x2 from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
            // Copying and then clearing under the lock means a setter that runs during this pass
            // queues a fresh rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BleDevice device = mDevice;
        String deviceAlias = null;
        String displayName = null;
        String address = null;
        boolean deviceConnected = false;
        int favorVisibility = 0;
        boolean deviceFavor = false;
        Drawable connectionIcon = null;
        boolean aliasIsEmpty = false;

        // Example: a connected, non-favourite device with alias "" and name "Sensor" gives
        // ic_connected, both favourite views GONE and the name "Sensor"; a null device gives
        // ic_disconnected, GONE and null texts.
        if ((dirtyFlags & 0x3L) != 0) {

                if (device != null) {
                    // read device.alias
                    deviceAlias = device.getAlias();
                    // read device.address
                    address = device.getAddress();
                    // read device.favor
                    deviceFavor = device.isFavor();
                    // read device.connected
                    deviceConnected = device.isConnected();
                }
                // read favor ? View.VISIBLE : View.GONE
                favorVisibility = ((deviceFavor) ? (View.VISIBLE) : (View.GONE));
                // read device.connected ? @drawable/ic_connected : @drawable/ic_disconnected
                connectionIcon = ((deviceConnected) ? AppCompatResources.getDrawable(icon.getContext(), R.drawable.ic_connected) : AppCompatResources.getDrawable(icon.getContext(), R.drawable.ic_disconnected));
                // read TextUtils.isEmpty(alias)
                aliasIsEmpty = TextUtils.isEmpty(deviceAlias);
                if(aliasIsEmpty) {
                    dirtyFlags |= 0x80L;
                }
                else {
                    dirtyFlags |= 0x40L;
                }

                // With a null device, displayName stays null, because falling back to the name
                // needs the device.
                if (device != null) {
                    // read TextUtils.isEmpty(alias) ? device.name : alias
                    displayName = ((aliasIsEmpty) ? (device.getName()) : (deviceAlias));
                }
        }
        // Every bound view is rewritten on each pass with 0x1 or 0x2 set, even when only one of
        // its inputs changed.
        if ((dirtyFlags & 0x3L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.icon, connectionIcon);
            this.favorIcon.setVisibility(favorVisibility);
            this.favorLabel.setVisibility(favorVisibility);
            TextViewBindingAdapter.setText(this.address, address);
            TextViewBindingAdapter.setText(this.name, displayName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
