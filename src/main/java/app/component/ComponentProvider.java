package app.component;

/**
 * Exposes a component object to callers.
 */
public interface ComponentProvider {
    /**
     * Returns the generated component.
     */
    Object generatedComponent();
}
