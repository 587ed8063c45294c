package androidx.databinding;

/**
 * The component type that the data binding build writes into every app that uses the library, with
 * one getter per binding-adapter class that has instance methods. This app has no binding adapters
 * of its own, so it is empty; DataBinderMapper's methods name it.
 */
public interface DataBindingComponent {
}
