/*
 * Checks that the package info channel, which FlutterHost.registerWith puts on the engine, answers
 * Dart's method calls. Each test invokes a method through FlutterHost and reads the resulting
 * Answer as a success value, an error code, or not-implemented. The channel name, the method name
 * and the map keys all come from StringDecoder.
 */
package device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welravel.skystore.FlutterHost;
import com.welravel.skystore.player.PlayerApplication;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import strings.StringDecoder;

/** The package info channel, called from the Dart end of an engine that the host registered it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // the manifest's MobileMainApp extends it, once it is in the build
public class PackageInfoPluginTest {
    private static final String CHANNEL = StringDecoder.decode(17455);

    private FlutterEngine engine;
    private FlutterHost dart;

    @Before
    public void setUp() {
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        // The plugin is registered before any call, so the channel has a handler when the tests
        // invoke it.
        FlutterHost.registerWith(engine);
        dart = new FlutterHost(engine);
    }

    @Test
    public void answersThePackageMetadata() {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Records an install source for this package in Robolectric's package manager so the
        // lookup succeeds; the second test leaves none recorded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setInstallSourceInfo(packageName, "com.android.vending", "com.android.vending");
        FlutterHost.Answer answer = dart.invoke(CHANNEL, StringDecoder.decode(17459), null);
        assertTrue(answer.message, answer.isSuccess());
        Map<?, ?> info = (Map<?, ?>) answer.value;
        // The package name and the installer are checked by value; the other keys only need to be
        // present.
        assertEquals(packageName, info.get(StringDecoder.decode(17462)));
        assertTrue(info.containsKey(StringDecoder.decode(17460)));
        assertTrue(info.containsKey(StringDecoder.decode(17463)));
        assertTrue(info.containsKey(StringDecoder.decode(17464)));
        assertEquals("com.android.vending", info.get(StringDecoder.decode(17466)));
    }

    @Test
    public void answersAnErrorWithoutInstallSourceAndNotImplementedForUnknownMethods() {
        // The install source lookup throws NameNotFoundException for a package with none recorded.
        FlutterHost.Answer answer = dart.invoke(CHANNEL, StringDecoder.decode(17459), null);
        assertTrue(answer.isError());
        // A failed install source lookup is answered as an error with this code, not as a success
        // carrying an empty map.
        assertEquals(StringDecoder.decode(17467), answer.code);

        // A method the plugin does not handle is answered as not-implemented rather than as an
        // error.
        assertTrue(dart.invoke(CHANNEL, "getPlatformVersion", null).isNotImplemented());
    }
}
