package io.flutter.plugins.webviewflutter;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Collects display listeners registered with a local DisplayManager instance and replaces them
 * with a single display listener that forwards calls to those listeners.
 */
final class DisplayListenerProxy {

  /**
   * TAG is never read; the warning at the end of the reflective read builds its own tag.
   */
  private static final String TAG = null;
  private ArrayList<DisplayManager.DisplayListener> displayListeners;

  static {
    cl.i_2.a(DisplayListenerProxy.class, 1122);
  }

  public DisplayListenerProxy() {}

  // Get all the display listeners registered to the local DisplayManager instance.
  private static ArrayList<DisplayManager.DisplayListener> fetchDisplayListeners(
    DisplayManager displayManager) {
    // From API level 28 on this returns an empty list, so wrapDisplayListeners stops at its empty
    // check and changes nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // No listeners are read from API level 28 on.
      return new ArrayList<>();
    }

    // The registered listeners are read through reflection.
    ArrayList<DisplayManager.DisplayListener> displayListeners = new ArrayList<>();
    // Any missing or inaccessible field gives an empty list, and entries already read are dropped
    // rather than returned in part.
    try {
      Field managerField =
        DisplayManager.class.getDeclaredField(/*name=*/ cl.i_2.a(24585));
      managerField.setAccessible(true);
      Object managerState = managerField.get(displayManager);

      Field listenersField =
        managerState
          .getClass()
          .getDeclaredField(/*name=*/ cl.i_2.a(24586));
      listenersField.setAccessible(true);
      ArrayList<?> registeredListeners =
        (ArrayList<?>) listenersField.get(managerState);

      // Each registration holds the listener in a field that is looked up once.
      Field listenerField = null;
      for (Object registration : registeredListeners) {
        // The field is resolved from the first registration and reused for the rest, so all
        // registrations must share one class. An empty registration list gives an empty result
        // without a lookup.
        if (listenerField == null) {
          listenerField = registration.getClass().getField(/*name=*/ cl.i_2.a(24587));
          listenerField.setAccessible(true);
        }
        displayListeners.add(
          (DisplayManager.DisplayListener) listenerField.get(registration));
      }
    } catch (NoSuchFieldException | IllegalAccessException e) {
      Log.w(cl.i_2.a(24589), cl.i_2.a(24588) + e);
      return new ArrayList<>();
    }
    return displayListeners;
  }

  // Replace the display listeners registered since the last capture with
  // a single listener that forwards calls to them.
  public final void wrapDisplayListeners(DisplayManager displayManager) {
    ArrayList<DisplayManager.DisplayListener> displayListeners = fetchDisplayListeners(displayManager);
    // Listeners cached by captureListeners are left registered as they are; only ones added since
    // are wrapped.
    displayListeners.removeAll(this.displayListeners);
    if (displayListeners.isEmpty()) {
      return;
    }
    // Each new listener is unregistered before the forwarder is added, so it receives each event
    // only once, through the forwarder.
    for (DisplayManager.DisplayListener displayListener : displayListeners) {
      displayManager.unregisterDisplayListener(displayListener);
    }
    displayManager.registerDisplayListener(
      new DisplayManager.DisplayListener() {
        @Override
        public final void onDisplayAdded(int displayId) {
          for (DisplayManager.DisplayListener displayListener : displayListeners) {
            displayListener.onDisplayAdded(displayId);
          }
        }

        @Override
        public final void onDisplayChanged(int displayId) {
          // Change events are dropped for ids that getDisplay no longer resolves; add and remove
          // events are always forwarded.
          if (displayManager.getDisplay(displayId) == null) {
            // Skip displays that cannot be retrieved.
            return;
          }
          for (DisplayManager.DisplayListener displayListener : displayListeners) {
            displayListener.onDisplayChanged(displayId);
          }
        }

        @Override
        public final void onDisplayRemoved(int displayId) {
          for (DisplayManager.DisplayListener displayListener : displayListeners) {
            displayListener.onDisplayRemoved(displayId);
          }
        }
      },
      /*handler=*/ null);
  }

  // Caches the listeners registered so far, so that a later wrap only handles new ones.
  public final void captureListeners(DisplayManager displayManager) {
    // This replaces the previous cache. From API level 28 on it is always empty.
    displayListeners = fetchDisplayListeners(displayManager);
  }

  public DisplayListenerProxy(int ignored) {}
}
