/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: observer
 * registered on a BaseDialog, told each time the dialog is dismissed, however that happens.
 */
package cn.wandersnail.widget.dialog;

public interface DialogEventObserver {
    void onDismiss();
}
