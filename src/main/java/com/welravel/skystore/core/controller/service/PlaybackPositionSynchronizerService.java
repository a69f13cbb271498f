/*
 * Runs the playback position synchronization from downloads on its own handler thread. Each start
 * command queues a message, and the handler runs the synchronizer and then calls stopSelf with
 * that start's ID. The service therefore stops only once no newer start has arrived. At most one
 * run waits in the queue, although one more can be queued while another is executing.
 */
package com.welravel.skystore.core.controller.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.welravel.skystore.core.controller.PlaybackPositionSynchronizer;
import com.welravel.skystore.core.module.model.playback.PlaybackPositionModule;

public class PlaybackPositionSynchronizerService extends Service {

    private static final String COMMAND = "COMMAND";
    /**
     * What code for the sync message, used to remove a waiting run before a new one is queued.
     */
    private static final int MESSAGE_WHAT = 23456;
    public static final int COMMAND_START = 0;
    private final PlaybackPositionSynchronizer playbackPositionSynchronizer;

    // Lazy instantiated by #onCreate
    private volatile ServiceHandler serviceHandler;

    public static Intent getPlaybackPositionSynchronizerService(final Context context, final int command) {
        Intent synchronizerSrvice = new Intent(context, PlaybackPositionSynchronizerService.class);
        synchronizerSrvice.putExtra(COMMAND, command);
        return synchronizerSrvice;
    }

    /**
     * No-argument constructor that Android uses; it takes the synchronizer from the playback
     * position module.
     */
    public PlaybackPositionSynchronizerService() {
        this(PlaybackPositionModule.playbackPositionSynchronizer());
    }

    public PlaybackPositionSynchronizerService(final PlaybackPositionSynchronizer playbackPositionSynchronizer) {
        this.playbackPositionSynchronizer = playbackPositionSynchronizer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceHandler = getServiceHandler();
    }

    @SuppressWarnings("WeakerAccess")
    ServiceHandler getServiceHandler() {
        // getLooper blocks until the new thread's looper is ready, so the handler can be built
        // immediately.
        HandlerThread thread = new HandlerThread("PlaybackPositionSynchronizerService[" + PlaybackPositionSynchronizerService.class.getSimpleName() + "]");
        thread.start();
        Looper serviceLooper = thread.getLooper();
        return new ServiceHandler(serviceLooper);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A missing command reads as 0, which is COMMAND_START; any other value queues nothing.
        final int command = intent.getIntExtra(COMMAND, 0);
        switch (command) {
            case COMMAND_START:
                // A START that arrives while one is still waiting replaces it, carrying the latest start ID.
                serviceHandler.removeMessages(MESSAGE_WHAT);
                Message msg = serviceHandler.obtainMessage();
                msg.what = MESSAGE_WHAT;
                msg.arg1 = startId;
                msg.obj = intent;
                serviceHandler.sendMessage(msg);
                break;
        }
        // Asks the system to redeliver the last intent if the process dies before stopSelf.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Quits the worker looper, which discards any queued run.
        serviceHandler.getLooper().quit();
        super.onDestroy();
    }

    @SuppressWarnings("WeakerAccess")
    void onHandleIntent() {
        playbackPositionSynchronizer.synchronizeUsingDownloads();
    }

    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleIntent();
            // stopSelf with this start ID stops the service only if it is the latest start
            // received.
            stopSelf(msg.arg1);
        }
    }
}
