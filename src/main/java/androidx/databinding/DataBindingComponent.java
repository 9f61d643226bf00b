package androidx.databinding;

/**
 * Stands for the interface the data binding compiler generates for an app. The app's layouts use
 * no binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
