package android.databinding;

/**
 * What the data-binding compiler would generate: the component passed to the binding classes.
 * The app's layouts use no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
