// Members of SessionControllerImpl's versions that wait here, out of the build: nothing calls them
// and they name classes and members in no file (EventDispatcher, BoundedVolume, the session's
// SessionDependencies and its ad insertion, the coordinator's bookmark saving, SessionItem's
// businessGroup/serviceKey, SessionMetadata.timeZone). Without the override, the controller keeps
// PlayerEventListener's getAdBreaksForScte35 (no ad breaks for a SCTE-35 signal).
// They belong inside class SessionControllerImpl (src/main/java/.../SessionControllerImpl.kt).

    // From version 12.
    private val components: SessionDependencies

    override suspend fun getAdBreaksForScte35(
        scte35Signal: Pair<Long, String>,
        currentTimeInMillis: Long,
        fetchVACData: Boolean
    ): List<AdBreakData> = components.adInsertion().fetchAdBreaks(scte35Signal, fetchVACData, pendingEvents)

    private inner class EventForwarder : EventDispatcher {

        override fun onSessionEnd() {
            addonManager.onPlayoutEnded(sessionData, playbackEndMs)

            dispatcher.runWithThreadCheck(false) {
                activeListener?.onSessionEnd()
            }
            // Listeners hear about the end before the machine is marked as waiting for the user.
            getPlaybackStateMachine().isUserWaiting = true
        }

        override fun onSessionStarted(asset: BoundedVolume) {
            addonManager.onPlayoutStarted(sessionData, asset.totalTime)

            dispatcher.runWithThreadCheck(false) {
                activeListener?.onSessionStarted(asset)
            }
            getPlaybackStateMachine().isUserWaiting = false
        }

        override fun onUpdateBookmark(position: Long, chromecastReceiverId: String?) {
            // The bookmark is saved only when the coordinator is enabled, but addons are told
            // about every update.
            if (dataCoordinator.isEnabled(sessionData)) {
                val businessGroup = sessionData.businessGroup
                val serviceKey = sessionData.serviceKey
                val timeZone = sessionInfoStore.timeZone

                dataCoordinator.eventListener().saveBookmark(businessGroup, position, serviceKey, timeZone, chromecastReceiverId)
            }
            addonManager.onBookMarkUpdated(position)
        }
    }

