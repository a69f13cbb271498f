package com.welravel.skystore.storecastapi.ui

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity

/**
 * The Cast expanded controller: the full-screen remote control of the media playing on the
 * receiver. The plugin opens it after loadMedia, and the Cast options name it for the expanded
 * controller and the notification.
 */
class BelnorenControllerActivity : ExpandedControllerActivity()
