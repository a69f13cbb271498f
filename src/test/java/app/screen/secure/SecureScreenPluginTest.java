/*
 * Drives the plugin's two message channels the way the Dart side would, through a FlutterHost
 * bound to a fresh engine, and checks both the Activity window's flags and the encoded replies.
 * setUp registers the plugins on the engine before wrapping it. Each test attaches the Robolectric
 * Activity itself, so the order of attach, detach and remove decides which answer comes back.
 * Replies are lists: one element on success, and three on error, led by the thrown exception's
 * class name.
 */
package app.screen.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.welravel.skystore.FlutterHost;
import com.welravel.skystore.player.PlayerApplication;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.BooleanMessage;
import unnamed.BooleanSetting;
import unnamed.MessageApi;

/** The screen flag API, called from the Dart end of an engine that the host registered it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // the manifest's MobileMainApp extends it, once it is in the build
public class SecureScreenPluginTest {
    /**
     * The host's send routes calls by these channel names. Both channels use the codec from
     * MessageApi.Setup, so arguments and replies are encoded the same way.
     */
    private static final String IS_ENABLED = "dev.flutter.pigeon.secure_screen.MessageApi.isEnabled";
    private static final String HANDLE = "dev.flutter.pigeon.secure_screen.MessageApi.handle";

    private FlutterEngine engine;
    private FlutterHost dart;
    private Activity activity;

    @Before
    public void setUp() {
        // Each test gets a new engine, so an attachment or removal made in one test does not carry
        // into the next.
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        FlutterHost.registerWith(engine);
        dart = new FlutterHost(engine);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * True when the FLAG_KEEP_SCREEN_ON bit is set in the window's flags; the mask ignores every
     * other bit.
     */
    private boolean flagSet() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void setsAndClearsTheWindowFlagOfTheAttachedActivity() {
        // Attaching first gives the handlers a window to change. Without it the calls answer
        // NoActivityException, as the next test shows.
        engine.getPlugins().attachToActivity(activity);

        // A handler with no return value succeeds with a one-element list holding null.
        assertEquals(Collections.singletonList(null),
                dart.send(HANDLE, MessageApi.Setup.getCodec(), Collections.singletonList(new BooleanMessage(true))));
        assertTrue(flagSet());
        assertEquals(Collections.singletonList(new BooleanSetting(true)),
                dart.send(IS_ENABLED, MessageApi.Setup.getCodec(), null));

        dart.send(HANDLE, MessageApi.Setup.getCodec(), Collections.singletonList(new BooleanMessage(false)));
        assertFalse(flagSet());
        assertEquals(Collections.singletonList(new BooleanSetting(false)),
                dart.send(IS_ENABLED, MessageApi.Setup.getCodec(), null));
    }

    @Test
    public void answersErrorsWithoutActivityOrValueAndAfterDetach() {
        List<?> noActivity = (List<?>) dart.send(IS_ENABLED, MessageApi.Setup.getCodec(), null);
        assertEquals(3, noActivity.size());
        assertEquals("NoActivityException", noActivity.get(0));

        engine.getPlugins().attachToActivity(activity);
        List<?> noValue = (List<?>) dart.send(HANDLE, MessageApi.Setup.getCodec(),
                Collections.singletonList(new BooleanMessage(null)));
        // A BooleanMessage whose value is null is rejected, and the check that follows shows the
        // window was left untouched.
        assertEquals("NullPointerException", noValue.get(0));
        assertFalse(flagSet());

        // An argument that is no BooleanMessage fails the handler's cast.
        List<?> mistyped = (List<?>) dart.send(HANDLE, MessageApi.Setup.getCodec(), Arrays.asList(true));
        assertEquals("ClassCastException", mistyped.get(0));

        engine.getPlugins().detachFromActivity();
        List<?> detached = (List<?>) dart.send(HANDLE, MessageApi.Setup.getCodec(),
                Collections.singletonList(new BooleanMessage(true)));
        assertEquals("NoActivityException", detached.get(0));

        engine.getPlugins().remove(SecureScreenPlugin.class);
        // Once the plugin is removed, no handler answers the channel, so the reply is null rather
        // than an error list.
        assertEquals(null, dart.send(IS_ENABLED, MessageApi.Setup.getCodec(), null));
    }
}
