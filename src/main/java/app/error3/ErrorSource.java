package app.error3;

/**
 * A class that exposes an error.
 */
public abstract class ErrorSource {
    public ErrorSource() {}

    /**
     * Subclasses return the error they expose.
     */
    public abstract Throwable getError();

    /**
     * The int argument is ignored, so this behaves like the no-argument constructor.
     */
    public ErrorSource(int i) {}
}
