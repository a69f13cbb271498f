package functions;

/**
 * A function of three arguments; it is a Kotlin (P1, P2, P3) -> R too.
 */
public interface TernaryFunction<P1, P2, P3, R> extends kotlin.jvm.functions.Function3<P1, P2, P3, R> {
}
