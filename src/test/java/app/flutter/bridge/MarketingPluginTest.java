/*
 * Starts a Flutter engine on the application under Robolectric, registers the host's plugins and
 * calls the marketing channel the way the Dart side would, through FlutterHost. It checks that the
 * version method answers with a fixed value and that a push token is passed on as the SDK's push
 * identifier. An empty token and a non-String token are rejected with different error codes, and
 * unknown methods answer not-implemented. Removing the plugin leaves the channel without a
 * handler. setUp runs before each test, so each test gets its own engine.
 */
package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.marketing.mobile.MobileCore;
import com.welravel.skystore.FlutterHost;
import com.welravel.skystore.player.PlayerApplication;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import strings.StringDecoder;

/** The marketing channel, called from the Dart end of an engine that the host registered it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // the manifest's MobileMainApp extends it, once it is in the build
public class MarketingPluginTest {
    /**
     * The channel and method names are decoded at run time and used as they stand.
     */
    private static final String CHANNEL = StringDecoder.decode(20969);

    private FlutterEngine engine;
    private FlutterHost dart;

    @Before
    public void setUp() {
        // A new engine for each test, so removing the plugin in one test does not affect the
        // others.
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        FlutterHost.registerWith(engine);
        dart = new FlutterHost(engine);
    }

    @Test
    public void answersTheVersionAndHandsThePushTokenToTheSdk() {
        FlutterHost.Answer version = dart.invoke(CHANNEL, StringDecoder.decode(20970), null);
        assertTrue(version.isSuccess());
        assertEquals(StringDecoder.decode(20971), version.value);

        FlutterHost.Answer token = dart.invoke(CHANNEL, StringDecoder.decode(20972), "token-1");
        assertTrue(token.isSuccess());
        // Setting the token answers success with no value.
        assertNull(token.value);
        assertEquals("token-1", MobileCore.pushIdentifier());
    }

    @Test
    public void rejectsAnEmptyOrMistypedTokenAndUnknownMethods() {
        // A known identifier is seeded so the test can see that the rejected empty token leaves it
        // unchanged.
        MobileCore.setPushIdentifier("before");
        FlutterHost.Answer empty = dart.invoke(CHANNEL, StringDecoder.decode(20972), "");
        assertTrue(empty.isError());
        // The empty token is refused with code "0", while the wrong type below gives "error", so
        // callers can tell the two apart.
        assertEquals("0", empty.code);
        assertEquals("before", MobileCore.pushIdentifier());

        // A token that is no String fails the handler's cast; the channel answers with an error.
        FlutterHost.Answer mistyped = dart.invoke(CHANNEL, StringDecoder.decode(20972), 42);
        assertTrue(mistyped.isError());
        assertEquals("error", mistyped.code);

        assertTrue(dart.invoke(CHANNEL, "noSuchMethod", null).isNotImplemented());
    }

    @Test
    public void detachingFromTheEngineClearsTheChannel() {
        // Removing the plugin by class detaches it from the engine. The channel then has no
        // handler, so the same version call that succeeded before now answers not-implemented.
        engine.getPlugins().remove(MarketingPlugin.class);
        assertTrue(dart.invoke(CHANNEL, StringDecoder.decode(20970), null).isNotImplemented());
    }
}
