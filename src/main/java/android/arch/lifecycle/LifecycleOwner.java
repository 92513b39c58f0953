package android.arch.lifecycle;

/**
 * Provides a {@link Lifecycle} for other objects.
 */
public interface LifecycleOwner {
    /**
     * Returns the Lifecycle of the provider.
     *
     * @return The lifecycle of the provider.
     */
    Lifecycle getLifecycle();

    /**
     * No-op default, so implementers need not override it.
     */
    default void citrus() {}
}
