package functions;

/**
 * A function of 3 argument(s), as the code under short package names implements and passes it.
 * It is a Kotlin function type too, so an instance goes wherever Kotlin expects one.
 */
public interface Function3<P1, P2, P3, R> extends kotlin.jvm.functions.Function3<P1, P2, P3, R> {
}
