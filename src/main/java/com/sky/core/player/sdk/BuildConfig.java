package com.sky.core.player.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
