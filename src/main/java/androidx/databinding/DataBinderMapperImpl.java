package androidx.databinding;

/**
 * Entry point that DataBindingUtil instantiates: the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new cn.wandersnail.bleutility.DataBinderMapperImpl());
    }
}
