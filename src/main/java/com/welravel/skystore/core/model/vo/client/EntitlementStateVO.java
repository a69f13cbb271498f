/*
 * Captures the state of an entitlement as seen by the client, as immutable flags plus a set of
 * actions: sign-in, rent and purchase status, availability, download and playback. Values are
 * collected in the nested Builder, whose fields all start false with an empty action set, and
 * build copies them into final fields. The action set is copied on the way in and on every read,
 * so neither the Builder's set nor a returned set can change a built instance. postHeaderActions
 * derives a narrower set from it.
 */
package com.welravel.skystore.core.model.vo.client;

import com.welravel.skystore.core.model.vo.client.enumeration.Action;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class EntitlementStateVO {

	private final boolean isSignedIn;
	private final boolean isRentable;
	private final boolean isPurchasable;
	private final boolean isPurchased;
	private final boolean isRented;
	private final boolean isPlaybackInProgress;
	private final boolean isUnavailableInLocale;
	private final boolean isUnavailableOnDevice;
	private final boolean canDownload;
	private final boolean isDownload;
	private final boolean isPlayed;
	private final boolean blockDownloadPlayback;
	/**
	 * Private copy of the actions, never handed out directly.
	 */
	private final Set<Action> actions;
	private final boolean isUnfullfiled;

	private EntitlementStateVO(Builder builder) {
		this.isSignedIn = builder.isSignedIn;
		this.isRentable = builder.isRentable;
		this.isPurchasable = builder.isPurchasable;
		this.isPurchased = builder.isPurchased;
		this.isRented = builder.isRented;
		this.isPlaybackInProgress = builder.isPlaybackInProgress;
		this.isUnavailableInLocale = builder.isUnavailableInLocale;
		this.isUnavailableOnDevice = builder.isUnavailableOnDevice;
		this.canDownload = builder.canDownload;
		this.isDownload = builder.isDownload;
		this.isPlayed = builder.isPlayed;
		this.blockDownloadPlayback = builder.blockDownloadPlayback;
		// Copies the Builder's set, so later changes to the set passed to Builder.actions do not
		// leak in. A null set would make this throw NullPointerException.
		this.actions = new HashSet<>(builder.actions);
		this.isUnfullfiled = builder.isUnfullfiled;
	}

	public boolean isSignedIn() {
		return isSignedIn;
	}

	public boolean isPurchasable() {
		return isPurchasable;
	}

	public boolean isRentable() {
		return isRentable;
	}

	public boolean isPurchased() {
		return isPurchased;
	}

	public boolean isRented() {
		return isRented;
	}

	public boolean isPlaybackInProgress() {
		return isPlaybackInProgress;
	}

	public boolean isUnavailableInLocale() {
		return isUnavailableInLocale;
	}
	
	public boolean isUnavailableOnDevice() {
		return isUnavailableOnDevice;
	}

	public boolean canDownload() {
		return canDownload;
	}
	
	public boolean isDownload() {
		return isDownload;
	}
	
	public boolean isPlayed() {
		return isPlayed;
	}

	public boolean shouldBlockDownloadPlayback() {
		return blockDownloadPlayback;
	}
	
	public boolean isUnfullfiled() {
		return isUnfullfiled;
	}

	/**
	 * Returns a fresh copy on each call, so changing it has no effect on this instance.
	 */
	public Set<Action> actions() {
		return new HashSet<>(actions);
	}

	/**
	 * Keeps only PLAY, SEND_TO_STB, BUY and RENT from the actions, in a new unordered set.
	 * Example: actions holding PLAY and BUY plus any other action yield just PLAY and BUY. An
	 * empty set yields an empty set.
	 */
	public Set<Action> postHeaderActions() {
		Set<Action> postHeaderActions = new HashSet<>();
		if (actions.contains(Action.PLAY)) postHeaderActions.add(Action.PLAY);
		if (actions.contains(Action.SEND_TO_STB)) postHeaderActions.add(Action.SEND_TO_STB);
		if (actions.contains(Action.BUY)) postHeaderActions.add(Action.BUY);
		if (actions.contains(Action.RENT)) postHeaderActions.add(Action.RENT);
		return postHeaderActions;
	}

	public static class Builder {
		private boolean isSignedIn = false;
		private boolean isRentable = false;
		private boolean isPurchasable = false;
		private boolean isPurchased = false;
		private boolean isRented = false;
		private boolean isUnavailableInLocale = false;
		private boolean isUnavailableOnDevice = false;
		private boolean isPlaybackInProgress = false;
		private boolean canDownload = false;
		private boolean isDownload = false;
		private boolean isPlayed = false;
		/**
		 * Defaults to false like the other flags, through the Java default rather than an explicit
		 * initialiser.
		 */
		private boolean blockDownloadPlayback;
		private Set<Action> actions = new HashSet<>();
		private boolean isUnfullfiled;

		/**
		 * Starts from an all-false state with no actions.
		 */
		public static Builder aViewStateVO() {
			return new Builder();
		}

		public Builder isSignedIn(boolean isSignedIn) {
			this.isSignedIn = isSignedIn;
			return this;
		}

		public Builder isRentable(boolean isRentable) {
			this.isRentable = isRentable;
			return this;
		}

		public Builder isPurchasable(boolean isPurchasable) {
			this.isPurchasable = isPurchasable;
			return this;
		}

		public Builder isPurchased(boolean isPurchased) {
			this.isPurchased = isPurchased;
			return this;
		}

		public Builder isRented(boolean isRented) {
			this.isRented = isRented;
			return this;
		}

		public Builder isUnavailableInLocale(boolean isUnavailableInLocale) {
			this.isUnavailableInLocale = isUnavailableInLocale;
			return this;
		}
		
		public Builder isUnavailableOnDevice(boolean isUnavailableInDevice) {
			this.isUnavailableOnDevice = isUnavailableInDevice;
			return this;
		}

		public Builder isPlaybackInProgress(boolean isPlaybackInProgress) {
			this.isPlaybackInProgress = isPlaybackInProgress;
			return this;
		}

		public Builder canDownload(boolean canDownload) {
			this.canDownload = canDownload;
			return this;
		}
		
		public Builder isDownload(boolean isDownload) {
			this.isDownload = isDownload;
			return this;
		}
		
		public Builder isPlayed(boolean isPlayed) {
			this.isPlayed = isPlayed;
			return this;
		}

		public Builder blockDownloadPlayback(boolean blockDownloadPlayback){
			this.blockDownloadPlayback = blockDownloadPlayback;
			return this;
		}

		/**
		 * Stores the caller's set by reference. It is copied only when build runs, so changes made
		 * to it before build are included.
		 */
		public Builder actions(Set<Action> actions) {
			this.actions = actions;
			return this;
		}

		public Builder isUnfullfiled(boolean isUnfullfiled) {
			this.isUnfullfiled = isUnfullfiled;
			return this;
		}

		/**
		 * Each call makes a separate instance with its own copy of the actions, so one Builder can
		 * produce several states.
		 */
		public EntitlementStateVO build() {
			return new EntitlementStateVO(this);
		}
	}
}
