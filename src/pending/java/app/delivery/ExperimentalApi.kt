/*
 * A documented annotation kept in binaries and placed on each delivery type and on configure.
 */
package app.delivery

import kotlin.e0_2

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@e0_2
@SinceKotlin("1.3")
public annotation class ExperimentalApi
