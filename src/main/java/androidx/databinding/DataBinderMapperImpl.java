package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates by this name; the data binding compiler writes it in an
 * Android build. It hands every layout to the app's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.jaldavia.app.DataBinderMapperImpl());
    }
}
