package functions;

/**
 * A function of 0 argument(s), as the code under short package names implements and passes it.
 * It is a Kotlin function type too, so an instance goes wherever Kotlin expects one.
 */
public interface Function0<R> extends kotlin.jvm.functions.Function0<R> {
}
