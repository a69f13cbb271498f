// A member of SessionControllerImpl's versions that waits here, out of the build: nothing uses this
// inner class, and it names classes and members in no file (EventDispatcher, BoundedVolume, the
// coordinator's isEnabled/eventListener().saveBookmark, SessionItem's businessGroup/serviceKey,
// SessionMetadata.timeZone, the add-on manager's onPlayoutEnded/onPlayoutStarted/onBookMarkUpdated).
// It belongs inside class SessionControllerImpl (src/main/java/.../SessionControllerImpl.kt).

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

