package com.welravel.skystore.obfuscation;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.support.util.Log;

/**
 * Static hooks called by the Guard checks. Tamper and dynamic-instrumentation results throw; root
 * and hook results only log or record.
 */
public class GuardHandler {

    //This script is fired by Guard if there are signs that the APK contains malicious code.
    public static void obfuscationTamper(){
        // An unchecked exception escapes the hook, so the caller sees a failure instead of a
        // normal return.
        throw new IllegalStateException("APK is tampered");
    }

    //This script is fired by Guard if the APK has no signs of malicious code.
    public static void obfuscationNoTamper(){
        Log.i(GuardHandler.class.getSimpleName(), "Safe device nothing to see here...") ;
    }

    //This script is fired by Guard if our app is being run on a device which Guard believes is rooted.
    public static void guardRootDetection(){
        Log.i(GuardHandler.class.getSimpleName(), "DEVICE NOT TRUSTED | ROOTED DEVICE DETECTED - GUARD ROOT DETECTION!!!!");
        // A rooted device keeps running; the app is only marked as not secure.
        MainAppModule.mainApp().setSecure(false);
    }

    //This script is fired by Guard if it detects that a hooking framework (i.e. Xposed) has been detected.
    public static void hookDetected(){
        // Recorded as a non-fatal event, and execution continues.
        FirebaseEventLogger.logNonFatal(new IllegalStateException("Hook Detected !!"));
    }

    /**
     * No action is taken when no hook is found.
     */
    public static void noHookDetected(){
    }

    //This script is fired by Guard if our app is being attacked by a dynamic tampering framework (i.e. Frida).
    public static void dynamicInstrumentDetected(){
        throw new IllegalStateException("APK is dynamic tamper!!");
    }
    //This script is fired by Guard if our app isn't being attacked by a dynamic tampering framework.
    public static void noDynamicInstrumentDetected(){
        Log.i(GuardHandler.class.getSimpleName(), "Safe device nothing to see here...");
    }

}
