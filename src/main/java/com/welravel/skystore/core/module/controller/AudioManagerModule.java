/*
 * Fetches the audio service from the application context on every call, so MainAppModule must hold
 * the app first.
 */
package com.welravel.skystore.core.module.controller;

import android.content.Context;
import android.media.AudioManager;

import com.welravel.skystore.core.module.MainAppModule;

public class AudioManagerModule {
    public static AudioManager audioManager() {
        return (AudioManager) MainAppModule.mainAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
