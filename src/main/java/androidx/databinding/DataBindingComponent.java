package androidx.databinding;

/**
 * The component type the binding classes take. Every binding adapter here is static, so it
 * declares nothing. A data-binding compiler would generate it; this build has none.
 */
public interface DataBindingComponent {
}
