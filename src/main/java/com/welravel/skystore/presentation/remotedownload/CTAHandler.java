/*
 * Defines the three actions the remote download screens can raise, and a Dispatcher that forwards
 * them to one handler. Screens call the fire methods, and the Dispatcher drops a call when it has
 * no target.
 */
package com.welravel.skystore.presentation.remotedownload;

import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;

public interface CTAHandler {
    void onPerformRemoteDownload(RemoteDownloadOption requiredOption);
    void onFindOutMore();
    void onClosePage();

    class Dispatcher {
        /**
         * NO_OP is the only Dispatcher with a null target, since newInstance rejects null, so all
         * three fire methods on it do nothing.
         */
        public static final Dispatcher NO_OP = new Dispatcher(null);
        private final CTAHandler target;

        public static Dispatcher newInstance(CTAHandler handler) {
            if (handler == null) {
                throw new IllegalArgumentException("Target handler cannot be null");
            }
            return new Dispatcher(handler);
        }

        private Dispatcher(CTAHandler handler) {
            this.target = handler;
        }

        public void firePerformRemoteDownload(RemoteDownloadOption requiredOption) {
            // This null check only matters for NO_OP.
            if (target != null) {
                target.onPerformRemoteDownload(requiredOption);
            }
        }

        public void fireOnFindOutMore() {
            if (target != null) {
                target.onFindOutMore();
            }
        }

        public void fireClosePage() {
            if (target != null) {
                target.onClosePage();
            }
        }
    }
}
