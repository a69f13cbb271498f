package functions;

/**
 * A function of one argument; it is a Kotlin (P) -> R too.
 */
public interface UnaryFunction<P, R> extends kotlin.jvm.functions.Function1<P, R> {
}
