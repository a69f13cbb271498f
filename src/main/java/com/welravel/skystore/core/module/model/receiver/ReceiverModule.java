/*
 * Creates broadcast receivers bound to the application context, each listening for one system
 * action: connectivity changes or audio becoming noisy. Every call returns a new receiver.
 */
package com.welravel.skystore.core.module.model.receiver;

import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.model.receiver.SkyBroadcastReceiver;
import com.welravel.skystore.core.module.MainAppModule;

public class ReceiverModule {

    public static Receiver networkChangeReceiver() {
        return new SkyBroadcastReceiver(MainAppModule.mainAppContext(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static Receiver becomingNoisyReceiver() {
        // Android sends this action when audio output is about to move to the speaker, for example
        // when headphones are unplugged.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        return new SkyBroadcastReceiver(MainAppModule.mainAppContext(), filter);
    }
}
