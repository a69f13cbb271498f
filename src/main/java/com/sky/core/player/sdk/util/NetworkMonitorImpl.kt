/*
 * Tracks the transport type of the device's active network and pushes changes to registered
 * listeners. The type is computed at construction and recomputed by notifyIfChanged, which the
 * ConnectivityManager callbacks and the broadcast receiver call; listeners hear only when the
 * value differs. The first addListener registers the network callback and removing the last
 * listener unregisters it, so monitoring runs only while someone listens.
 */
package com.sky.core.player.sdk.util

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build.VERSION_CODES
import androidx.core.content.ContextCompat
import java.util.concurrent.CopyOnWriteArrayList
import com.sky.core.player.sdk.cvLogger.CvLogger
import strings.StringDecoder

class NetworkMonitorImpl(context: Context) : NetworkTypeProvider {
    /**
     * Non-null exactly while registered, which lets registerCallback skip a second registration.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var changeReceiver: NetworkChangeReceiver? = null
    private val logTag = NetworkMonitorImpl::class.java.simpleName

    private val context: Context = context
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(StringDecoder.decode(11010)) as ConnectivityManager
    /**
     * Copy-on-write so notifyIfChanged can iterate on a callback thread while listeners are added
     * or removed elsewhere.
     */
    private val listeners = CopyOnWriteArrayList<NetworkTypeProvider.Listener>()
    /**
     * Evaluated during construction, which works only because connectivityManager is declared
     * above it.
     */
    override var type: Int? = currentNetworkType()
        private set

    @TargetApi(VERSION_CODES.N)
    private fun registerCallback() {
        if (networkCallback == null) {
            // A request with several transport types matches networks having any one of them.
            val builder = NetworkRequest.Builder()

            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

            // Each event ignores its network argument and recomputes from the active network, so
            // events about another network notify nobody unless the active type changed too.
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    notifyIfChanged()
                }

                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    notifyIfChanged()
                }

                override fun onLost(network: Network) {
                    notifyIfChanged()
                }

                override fun onUnavailable() {
                    notifyIfChanged()
                }
            }
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback!!)
        }
    }

    private fun registerReceiver() {
        if (changeReceiver == null) {
            changeReceiver = NetworkChangeReceiver(this)

            val filter = IntentFilter().apply {
                addAction(StringDecoder.decode(11012))
            }

            ContextCompat.registerReceiver(context, changeReceiver!!, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    /**
     * Synchronized so reading, recomputing and comparing type run as one step; interleaved callers
     * could otherwise both see the old value and notify twice.
     */
    @Synchronized
    private fun notifyIfChanged() {
        val previousType: Int? = type
        type = currentNetworkType()
        if (type != previousType) {
            for (listener in listeners) {
                listener.onTypeChanged(type)
            }
        }
    }

    private fun currentNetworkType(): Int? {
        var networkType: Int? = null
        val capabilities = connectivityManager.getActiveNetworkCapabilities()
        if (capabilities != null) {
            // Checks run in a fixed order and the first match wins: a network with both cellular
            // and Wi-Fi transports reports TRANSPORT_CELLULAR. No capabilities, or none of the
            // four transports, gives null.
            networkType =
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        NetworkCapabilities.TRANSPORT_CELLULAR
                    }

                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                        NetworkCapabilities.TRANSPORT_BLUETOOTH
                    }

                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                        NetworkCapabilities.TRANSPORT_ETHERNET
                    }

                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        NetworkCapabilities.TRANSPORT_WIFI
                    }

                    else -> {
                        null
                    }
                }
        }
        return networkType
    }

    @TargetApi(VERSION_CODES.N)
    private fun unregisterCallback() {
        // An unknown callback raises IllegalArgumentException, which is logged; finally clears the
        // field either way so the next addListener registers afresh.
        try {
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback!!)
            }
        } catch (e: IllegalArgumentException) {
            CvLogger.error(
                /* tag = */ logTag,
                /* throwable = */ e,
            ) {
                StringDecoder.decode(38943)
            }
        } finally {
            networkCallback = null
        }
    }

    private fun unregisterReceiver() {
        try {
            if (changeReceiver != null) {
                context.unregisterReceiver(changeReceiver)
            }
        } catch (e: IllegalArgumentException) {
            CvLogger.error(
                /* tag = */ logTag,
                /* throwable = */ e,
            ) {
                StringDecoder.decode(38930)
            }
        } finally {
            changeReceiver = null
        }
    }

    /**
     * A listener already present is not added twice but still gets the current type at once;
     * before any callback has run, that value dates from construction.
     */
    override fun addListener(listener: NetworkTypeProvider.Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }

        listener.onTypeChanged(type)
        registerCallback()
    }

    override fun removeListener(listener: NetworkTypeProvider.Listener) {
        listeners.remove(listener)
        // Only the removal that empties the list stops monitoring.
        if (listeners.isEmpty()) {
            unregisterCallback()
        }
    }

    /**
     * Any broadcast it receives triggers a recompute; the intent's contents are not read.
     */
    class NetworkChangeReceiver(private val request: NetworkMonitorImpl) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            request.notifyIfChanged()
        }
    }
}
