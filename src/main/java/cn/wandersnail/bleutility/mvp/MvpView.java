/*
 * Lets a view show and hide its loading progress dialog.
 */
package cn.wandersnail.bleutility.mvp;

public interface MvpView {
    /**
     * 显示加载进度框
     */
    void showLoading();
    /**
     * 隐藏加载进度框
     */
    void hideLoading();
}
