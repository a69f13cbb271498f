/*
 * Queues Volley requests and async transactions that failed on an expired session, starts one
 * session renewal, and then replays or drops the queue when the outcome is broadcast locally. Both
 * handle methods add to their list. Only when the account manager is Idle do they register a
 * one-shot receiver and call renewSession; in any other state the new item simply waits in the
 * list. On the refreshed action everything queued is re-added or re-executed, and on sign-out both
 * lists are cleared.
 */
package com.welravel.skystore.core.controller.error;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CookieAuthenticationErrorHandler implements AuthenticationErrorHandler
{
	private static final String TAG = "CookieAuthenticationErrorHandler";

	private final Context context;
	private final RequestQueue requestQueue;
	private final SkyAccountManager skyAccountManager;
	/**
	 * Pending items shared across failures and emptied after each renewal outcome.
	 */
	private final List<Request<?>> retryRequestList;
	private final List<AsyncTransactionExecutionContext<?>> commandsToRetry;

	public CookieAuthenticationErrorHandler(Context context, RequestQueue requestQueue, SkyAccountManager skyAccountManager)
	{
		this.context = context;
		this.requestQueue = requestQueue;
		this.skyAccountManager = skyAccountManager;
		this.retryRequestList = new ArrayList<>();
		this.commandsToRetry = new ArrayList<>();
	}

	@Override
	public boolean handleAuthenticationError(final VolleyError volleyError, final Request request)
	{
		// Returns false so the caller handles the error normally when there is no request, no
		// signed-in user, or no 401 under the private check below.
		if (request == null || !skyAccountManager.isSignedIn() || !isUnauthorizedError(volleyError))
		{
			return false;
		}

		retryRequestList.add(request);
		// Renewal starts only from Idle; otherwise the request just joins the queue for the
		// running outcome.
		if (skyAccountManager.getState() == SkyAccountManager.State.Idle)
		{
			IntentFilter intentFilter = new IntentFilter("sessionRefreshed.action");
			intentFilter.addAction("signOut.action");
			LocalBroadcastManager.getInstance(context).registerReceiver(new SessionRefreshCompletionListener(), intentFilter);

			skyAccountManager.renewSession(context);
		}

		return true;
	}

	@Override
	public <DTO> boolean handleAuthenticationError(AsyncTransaction<DTO> transaction, AsyncTransaction.SuccessCallback<DTO> successCallback, AsyncTransaction.ErrorCallback errorCallback)
	{
		// Transactions carry no error to inspect, so being signed in is the only condition.
		if (!skyAccountManager.isSignedIn())
		{
			return false;
		}

		AsyncTransactionExecutionContext<DTO> commandToRetry = new AsyncTransactionExecutionContext<>(
				transaction, successCallback, errorCallback);
		commandsToRetry.add(commandToRetry);
		if (skyAccountManager.getState() == SkyAccountManager.State.Idle)
		{
			IntentFilter intentFilter = new IntentFilter("sessionRefreshed.action");
			intentFilter.addAction("signOut.action");
			LocalBroadcastManager.getInstance(context).registerReceiver(new SessionRefreshCompletionListener(), intentFilter);

			skyAccountManager.renewSession(context);
		}

		return true;
	}

	@Override
	public void cancelAll()
	{
		requestQueue.cancelAll(this);
	}

	private boolean isUnauthorizedError(final VolleyError volleyError)
	{
		// Only a 401 status counts here; an AuthFailureError without that status does not.
		return volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401;
	}

	private void handleSignOut()
	{
		Log.i(TAG, "handleSignOut");
		retryRequestList.clear();
		commandsToRetry.clear();
	}

	private void handleSessionRefreshSuccess()
	{
		Log.i(TAG, "handleSessionRefreshSuccess");
		for (final Request<?> request : retryRequestList)
		{
			// Requests are re-added unchanged, so they run again with their original listeners.
			requestQueue.add(request);
		}
		retryRequestList.clear();

		for (final AsyncTransactionExecutionContext<?> command : commandsToRetry)
		{
			command.execute();
		}
		commandsToRetry.clear();
	}

	/**
	 * Keeps a transaction paired with its callbacks so a replay reports to the same callers.
	 */
	private static class AsyncTransactionExecutionContext<DTO>
	{
		private final AsyncTransaction<DTO> command;
		private final AsyncTransaction.SuccessCallback<DTO> successCallback;
		private final AsyncTransaction.ErrorCallback errorCallback;

		public AsyncTransactionExecutionContext(AsyncTransaction<DTO> command, AsyncTransaction.SuccessCallback<DTO> successCallback, AsyncTransaction.ErrorCallback errorCallback)
		{
			this.command = command;
			this.successCallback = successCallback;
			this.errorCallback = errorCallback;
		}

		public void execute()
		{
			command.execute(successCallback, errorCallback);
		}
	}

	private class SessionRefreshCompletionListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Unregisters before acting so each receiver reacts to one broadcast; every renewal
			// registers a fresh one.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			if (intent.getAction().equals("sessionRefreshed.action"))
			{
				handleSessionRefreshSuccess();
			}
			else if (intent.getAction().equals("signOut.action"))
			{
				handleSignOut();
			}
		}
	}
}
