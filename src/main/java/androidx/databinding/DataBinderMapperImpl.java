/*
 * The constructor registers com.belsarix.DataBinderMapperImpl with the merged mapper, which then
 * answers every lookup through it.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name; it hands every lookup to the app's own mapper.
 * A data-binding compiler would generate this class; this build has none.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.belsarix.DataBinderMapperImpl());
  }
}
