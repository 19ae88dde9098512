package cn.wandersnail.bleutility.generated.callback;

import android.view.View;

/**
 * Data-binding click callback: tells the listener which bound view (source id) was clicked.
 */
public final class OnClickListener implements View.OnClickListener {
    public interface Listener {
        void onItemClick(int sourceId, View view);
    }

    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        mListener.onItemClick(mSourceId, view);
    }
}
