// Stand-in for androidx.databinding.DataBinderMapperImpl, the app-wide mapper that the data-binding compiler generates and DataBindingUtil creates: it hands on to the kit's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.welbefen.kit.DataBinderMapperImpl());
    }
}
