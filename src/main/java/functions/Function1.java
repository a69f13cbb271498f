package functions;

/**
 * A function of 1 argument(s), as the code under short package names implements and passes it.
 * It is a Kotlin function type too, so an instance goes wherever Kotlin expects one.
 */
public interface Function1<P1, R> extends kotlin.jvm.functions.Function1<P1, R> {
}
