/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: receives
 * the view clicks a RejectFastViewClickListener accepts (onAccept) and those it rejects because
 * they came too soon after the last accepted one (onReject).
 */
package cn.wandersnail.widget.listener;

import android.view.View;

public interface RejectableViewClickCallback {
    void onAccept(View view);

    void onReject(View view);
}
