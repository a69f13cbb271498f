package com.welravel.skystore.core;

/**
 * What the data-binding compiler generates: the ids of the bindable properties and layout
 * variables of the core module's bindings (the same ids the app module's mapper names).
 */
public class BR {
  public static final int _all = 0;

  public static final int offer = 1;

  public static final int offerLabel = 2;
}
