/*
 * Builds the merged mapper that DataBindingUtil loads, adding the app's layout-to-binding mapper
 * when it is constructed.
 */
package androidx.databinding;

// DataBindingUtil 加载的入口 mapper，合并应用自己的 mapper
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.milevia.tyt.DataBinderMapperImpl());
    }
}
