/*
 * Application subclass adding nothing; all behavior comes from MainApp.
 */
package com.welravel.skystore.app;

import com.welravel.skystore.core.MainApp;

public class MobileMainApp extends MainApp {

}
