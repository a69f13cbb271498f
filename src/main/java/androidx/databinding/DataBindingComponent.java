package androidx.databinding;

/**
 * What the data-binding compiler generates for the app: the component that would hand out the
 * instances of non-static binding adapters. The app's layouts use none, so it has no members.
 */
public interface DataBindingComponent {
}
