package injection

import org.kodein.di.DIAware

/**
 * The session's dependency container: the injector the player controller keeps for each session
 * (PlayerControllerInjector binds it as a DIAware per session).
 */
typealias SessionDependency = DIAware
