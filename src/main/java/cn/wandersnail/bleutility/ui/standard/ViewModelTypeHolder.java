/*
 * Reports a view model class, bounded by BaseViewModel, and an integer layout id.
 */
package cn.wandersnail.bleutility.ui.standard;

import org.jetbrains.annotations.NotNull;

public interface ViewModelTypeHolder<VM extends BaseViewModel> {
    @NotNull
    Class<VM> getViewModelClass();
    
    int getLayoutId();
}
