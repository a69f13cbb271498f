package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: DataBindingUtil's mapper, which merges the
 * app module's mapper and, through its dependencies, the core module's and the base adapters'.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.welravel.skystore.app.DataBinderMapperImpl());
  }
}
