/*
 * Declares a single destory hook for model implementations to provide.
 */
package cn.wandersnail.bleutility.mvp;

public interface IModel {
    void destory();
}
