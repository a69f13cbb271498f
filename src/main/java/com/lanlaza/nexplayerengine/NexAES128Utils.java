package com.lanlaza.nexplayerengine;

import android.os.AsyncTask;

/**
 * Requests AES128 key data from the registered listener in the background.
 */
public class NexAES128Utils extends AsyncTask   {

    /**
     * Set AES128 Key Listener.
     * @param listener INexAES128KeyListener
     */
    public void setAES128KeyListener(INexAES128KeyListener listener) {
        m_listener = listener;
    }

    INexAES128KeyListener m_listener;

    @Override
    protected NexAES128KeyData doInBackground(Object[] params) {
        // Runs on the AsyncTask worker thread, so onKeyRequest runs off the UI thread.
        // setAES128KeyListener must be called before execute.
        byte[] keyData = m_listener.onKeyRequest();
        NexAES128KeyData result = new NexAES128KeyData();
        result.keyData = keyData;
        return result;
    }
}
