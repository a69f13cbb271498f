/*
 * Lists initialisation stages plus a failure state, each carrying a fixed string form in rawValue.
 */
package ads.tracking

enum class InitialisationState(val rawValue: String) {
  NotApplicable("N/A"),
  Initialised("INITIALISED"),
  VideoProviderComplete("VIDEO_PROVIDER_COMPLETE"),
  VamComplete("VAM_COMPLETE"),
  AdInitialisationComplete("AD_INIT_COMPLETE"),
  EngineIdle("ENGINE_IDLE"),
  Failed("FAILED")
}
