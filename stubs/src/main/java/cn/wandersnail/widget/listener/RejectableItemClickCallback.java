/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: receives
 * the item clicks a RejectFastItemClickListener accepts (onAccept) and those it rejects because
 * they came too soon after the last accepted one (onReject, ignored by default).
 */
package cn.wandersnail.widget.listener;

import android.view.View;
import android.widget.AdapterView;

public interface RejectableItemClickCallback {
    void onAccept(AdapterView<?> parent, View view, int position, long id);

    default void onReject(AdapterView<?> parent, View view, int position, long id) {
    }
}
