package android.arch.lifecycle;

/**
 * Provides a {@link Lifecycle} for other objects.
 */
public interface c {
    /**
     * Returns the Lifecycle of the provider.
     *
     * @return The lifecycle of the provider.
     */
    Lifecycle a();

    /**
     * No-op default, so implementers need not override it.
     */
    default void citrus() {}
}
