/*
 * Binds the notice dialog layout to a NoticeDialogPresenter. Five presenter LiveData values
 * (detail url, message, image url, ad flag and title) set the text and visibility of the dialog
 * views. The icon and detail button forward clicks to onDetailClick, while the close icon and
 * close button call dismiss. setModel, invalidateAll and the five LiveData observers mark bits in
 * mDirtyFlags, and executeBindings takes and clears those bits and updates only the views whose
 * masks they hit. The close listeners are attached only on the invalidate all pass, which the
 * constructor starts.
 */
package cn.wandersnail.bleutility.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cn.wandersnail.bleutility.binding.PositionClickListener;
import cn.wandersnail.bleutility.ui.common.dialog.NoticeDialogPresenter;

public class NoticeDialogBindingImpl extends NoticeDialogBinding implements PositionClickListener.ItemClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, all ten views are located through their binding tags.
        sViewsWithIds = null;
    }
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView msgText;
    @NonNull
    private final FrameLayout imageLayout;
    @NonNull
    private final TextView adLabel;
    @NonNull
    private final ImageView closeIcon;
    @NonNull
    private final LinearLayout buttonsLayout;
    @NonNull
    private final TextView closeButton;
    @NonNull
    private final TextView detailButton;
    /**
     * Created on first need and then reused; each pass with a model only points it at that
     * presenter.
     */
    @Nullable
    private DialogClickListener detailClickListener;
    @Nullable
    private final View.OnClickListener closeButtonClickListener;
    @Nullable
    private final View.OnClickListener closeIconClickListener;
    // bits 0-4: the model's live data fields, bit 5: model, bit 6: invalidate all
    private long mDirtyFlags = -1L;

    public NoticeDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots, indices 0 to 9; the icon at index 4 goes to the base class and the rest are
        // kept here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private NoticeDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 observed fields cover the LiveData registration indices 0 to 4 used in
        // executeBindings.
        super(bindingComponent, root, 5
            , (ImageView) bindings[4]
            );
        // Each binding tag is cleared after lookup, and the root is then tagged with this binding.
        this.icon.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.msgText = (TextView) bindings[2];
        this.msgText.setTag(null);
        this.imageLayout = (FrameLayout) bindings[3];
        this.imageLayout.setTag(null);
        this.adLabel = (TextView) bindings[5];
        this.adLabel.setTag(null);
        this.closeIcon = (ImageView) bindings[6];
        this.closeIcon.setTag(null);
        this.buttonsLayout = (LinearLayout) bindings[7];
        this.buttonsLayout.setTag(null);
        this.closeButton = (TextView) bindings[8];
        this.closeButton.setTag(null);
        this.detailButton = (TextView) bindings[9];
        this.detailButton.setTag(null);
        setRootTag(root);
        // listeners
        closeButtonClickListener = new PositionClickListener(this, 2);
        closeIconClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 passes every mask in executeBindings, including 0x60 and 0x40 itself, so
                // all views refresh and every listener is attached.
                mDirtyFlags = 0x40L;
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
        // Only id 2 is accepted, the id setModel announces; any other id returns false.
        if (2 == variableId) {
            setModel((NoticeDialogPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable NoticeDialogPresenter Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x20 passes 0x61, 0x62, 0x64, 0x68, 0x70 and 0x60, so every LiveData is re-read and
            // the detail listener is rebound, but the close listeners are not set again.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // The cases follow the indices executeBindings registers the getters at, and each handler
                // sets the flag of its getter: 0 is getDetailUrlData, 1
                // getMsgData, 2 getImgUrlData, 3 getAdFlagData and 4 getTitleData.
                return onDetailUrlChanged((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onMsgChanged((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onImgUrlChanged((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onAdFlagChanged((MutableLiveData<Boolean>) object, fieldId);
            case 4 :
                return onTitleChanged((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onDetailUrlChanged(MutableLiveData<String> ModelDetailUrlData, int fieldId) {
        // Like the other four handlers, only fieldId 0, which a LiveData change reports, sets a
        // bit; a true result makes the base class request a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onMsgChanged(MutableLiveData<String> ModelMsgData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onImgUrlChanged(MutableLiveData<String> ModelImgUrlData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onAdFlagChanged(MutableLiveData<Boolean> ModelAdFlagData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleChanged(MutableLiveData<String> ModelTitleData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so changes made during this pass set new
        // bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field to String
        String modelTitleDataValue = null;
        // field to int
        int titleVisibility = 0;
        // field to String
        String modelMsgDataValue = null;
        // field to int
        int msgVisibility = 0;
        // field to int
        int detailVisibility = 0;
        // field to int
        int buttonsVisibility = 0;
        // field to int
        int imageVisibility = 0;
        // field to int
        int adVisibility = 0;
        // model::onDetailClick
        DialogClickListener modelOnDetailClickListener = null;
        // model
        NoticeDialogPresenter model = mModel;

        // Worked case: a message update alone gives 0x2; of the section masks only 0x62 matches
        // it, so msgText gets new text and visibility while the title, image, ad and detail views
        // and all listeners stay untouched.
        if ((dirtyFlags & 0x7fL) != 0) {
            if ((dirtyFlags & 0x61L) != 0) {
                    LiveData<String> modelDetailUrlData = null;
                    String modelDetailUrlDataValue = null;
                    boolean modelDetailUrlDataDetailUrlEmpty = false;

                    if (model != null) {
                        // read model.getDetailUrlData()
                        modelDetailUrlData = model.getDetailUrlData();
                    }
                    // Registering null when there is no model drops the observer on the earlier
                    // presenter's LiveData at index 0.
                    updateLiveDataRegistration(0, modelDetailUrlData);

                    if (modelDetailUrlData != null) {
                        // read model.getDetailUrlData().getValue()
                        modelDetailUrlDataValue = modelDetailUrlData.getValue();
                    }

                    // A null url leaves the empty flag false, so the detail button stays visible;
                    // only an empty string hides it.
                    if (modelDetailUrlDataValue != null) {
                        // read model.getDetailUrlData().getValue().isEmpty()
                        modelDetailUrlDataDetailUrlEmpty = modelDetailUrlDataValue.isEmpty();
                    }
                if((dirtyFlags & 0x61L) != 0) {
                    if(modelDetailUrlDataDetailUrlEmpty) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }

                    // read model.getDetailUrlData().getValue().isEmpty() ? View.GONE : View.VISIBLE
                    detailVisibility = ((modelDetailUrlDataDetailUrlEmpty) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x62L) != 0) {
                    LiveData<String> modelMsgData = null;
                    boolean modelMsgDataMsgEmpty = false;

                    if (model != null) {
                        // read model.getMsgData()
                        modelMsgData = model.getMsgData();
                    }
                    updateLiveDataRegistration(1, modelMsgData);

                    if (modelMsgData != null) {
                        // read model.getMsgData().getValue()
                        modelMsgDataValue = modelMsgData.getValue();
                    }

                    // A null message also leaves the flag false and msgText visible; only an empty
                    // string hides it.
                    if (modelMsgDataValue != null) {
                        // read model.getMsgData().getValue().isEmpty()
                        modelMsgDataMsgEmpty = modelMsgDataValue.isEmpty();
                    }
                if((dirtyFlags & 0x62L) != 0) {
                    if(modelMsgDataMsgEmpty) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }

                    // read model.getMsgData().getValue().isEmpty() ? View.GONE : View.VISIBLE
                    msgVisibility = ((modelMsgDataMsgEmpty) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x64L) != 0) {
                    LiveData<String> modelImgUrlData = null;
                    String modelImgUrlDataValue = null;
                    boolean modelImgUrlDataImgUrlEmpty = false;

                    if (model != null) {
                        // read model.getImgUrlData()
                        modelImgUrlData = model.getImgUrlData();
                    }
                    updateLiveDataRegistration(2, modelImgUrlData);

                    if (modelImgUrlData != null) {
                        // read model.getImgUrlData().getValue()
                        modelImgUrlDataValue = modelImgUrlData.getValue();
                    }

                    // A null or non-empty image url shows imageLayout and hides buttonsLayout, and
                    // an empty string does the reverse, so exactly one of the two is visible.
                    if (modelImgUrlDataValue != null) {
                        // read model.getImgUrlData().getValue().isEmpty()
                        modelImgUrlDataImgUrlEmpty = modelImgUrlDataValue.isEmpty();
                    }
                if((dirtyFlags & 0x64L) != 0) {
                    if(modelImgUrlDataImgUrlEmpty) {
                            dirtyFlags |= 0x4000L | 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L | 0x20000L;
                    }
                }

                    // read model.getImgUrlData().getValue().isEmpty() ? View.VISIBLE : View.GONE
                    buttonsVisibility = ((modelImgUrlDataImgUrlEmpty) ? (View.VISIBLE) : (View.GONE));
                    // read model.getImgUrlData().getValue().isEmpty() ? View.GONE : View.VISIBLE
                    imageVisibility = ((modelImgUrlDataImgUrlEmpty) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x68L) != 0) {
                    LiveData<Boolean> modelAdFlagData = null;
                    boolean modelAdFlagDataUnboxModelAdFlagData = false;

                    if (model != null) {
                        // read model.getAdFlagData()
                        modelAdFlagData = model.getAdFlagData();
                    }
                    // The value read below unboxes to false when the model, LiveData or value is
                    // null, which hides both the ad label and the close icon.
                    updateLiveDataRegistration(3, modelAdFlagData);

                    // read model.getAdFlagData().getValue()
                    modelAdFlagDataUnboxModelAdFlagData = ViewDataBinding.safeUnbox(modelAdFlagData != null ? modelAdFlagData.getValue() : null);
                if((dirtyFlags & 0x68L) != 0) {
                    if(modelAdFlagDataUnboxModelAdFlagData) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }

                    // read model.getAdFlagData().getValue() ? View.VISIBLE : View.GONE
                    adVisibility = ((modelAdFlagDataUnboxModelAdFlagData) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x70L) != 0) {
                    LiveData<String> modelTitleData = null;
                    boolean modelTitleDataTitleEmpty = false;

                    if (model != null) {
                        // read model.getTitleData()
                        modelTitleData = model.getTitleData();
                    }
                    updateLiveDataRegistration(4, modelTitleData);

                    if (modelTitleData != null) {
                        // read model.getTitleData().getValue()
                        modelTitleDataValue = modelTitleData.getValue();
                    }

                    // As with the message, a null title keeps titleText visible; only an empty
                    // string hides it.
                    if (modelTitleDataValue != null) {
                        // read model.getTitleData().getValue().isEmpty()
                        modelTitleDataTitleEmpty = modelTitleDataValue.isEmpty();
                    }
                if((dirtyFlags & 0x70L) != 0) {
                    if(modelTitleDataTitleEmpty) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }

                    // read model.getTitleData().getValue().isEmpty() ? View.GONE : View.VISIBLE
                    titleVisibility = ((modelTitleDataTitleEmpty) ? (View.GONE) : (View.VISIBLE));
            }
            // With no model the listener stays null, so the click listener is removed from the
            // icon and detailButton.
            if ((dirtyFlags & 0x60L) != 0 && model != null) {
                // One listener instance is reused; setValue points it at the current presenter and
                // returns that instance.
                if (detailClickListener == null) {
                    detailClickListener = new DialogClickListener();
                }
                modelOnDetailClickListener = detailClickListener.setValue(model);
            }
        }

        if ((dirtyFlags & 0x60L) != 0) {
            // The icon and detailButton share one listener, so a tap on either reaches the
            // presenter's onDetailClick.
            this.icon.setOnClickListener(modelOnDetailClickListener);
            this.detailButton.setOnClickListener(modelOnDetailClickListener);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, modelTitleDataValue);
            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // The detail text button is hidden when the detail url is empty, though its click
            // listener stays attached.
            this.detailButton.setVisibility(detailVisibility);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.msgText, modelMsgDataValue);
            this.msgText.setVisibility(msgVisibility);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            this.imageLayout.setVisibility(imageVisibility);
            this.buttonsLayout.setVisibility(buttonsVisibility);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            // The close icon shares the ad visibility, so it shows only when the ad flag is true.
            this.adLabel.setVisibility(adVisibility);
            this.closeIcon.setVisibility(adVisibility);
        }
        if ((dirtyFlags & 0x40L) != 0) {
            // Set only on the invalidate all pass, so these stay attached for the binding's life;
            // the callback reads mModel at click time.
            this.closeIcon.setOnClickListener(closeIconClickListener);
            this.closeButton.setOnClickListener(closeButtonClickListener);
        }
    }

    /**
     * Holds one presenter and forwards each click, with the clicked view, to its onDetailClick.
     */
    public static class DialogClickListener implements View.OnClickListener {
        private NoticeDialogPresenter value;
        public DialogClickListener setValue(NoticeDialogPresenter value) {
            this.value = value;
            // Returning null for a null presenter lets the caller pass the result straight to
            // setOnClickListener and so clear the listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // In executeBindings this listener is attached only after setValue with a non-null
            // model.
            this.value.onDetailClick(arg0);
        }
    }

    @Override
    public final void _internalCallbackOnItemClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // model != null
        boolean modelJavaLangObjectNull = false;
        // model
        NoticeDialogPresenter model = mModel;

        // both click sources (1 and 2) dismiss the dialog
        if (sourceId != 1 && sourceId != 2) {
            return;
        }
        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {
            model.dismiss();
        }
    }
}
