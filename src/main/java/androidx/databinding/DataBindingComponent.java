package androidx.databinding;

/**
 * The component type that the data binding compiler writes in an Android build; the app's binding
 * adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
