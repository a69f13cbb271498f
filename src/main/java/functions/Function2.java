package functions;

/**
 * A function of 2 argument(s), as the code under short package names implements and passes it.
 * It is a Kotlin function type too, so an instance goes wherever Kotlin expects one.
 */
public interface Function2<P1, P2, R> extends kotlin.jvm.functions.Function2<P1, P2, R> {
}
