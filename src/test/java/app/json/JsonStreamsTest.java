package app.json;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.io.Buffer;
import kotlinx.io.Utf8Kt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;
import org.junit.Test;

/** JSON to and from kotlinx-io sinks and sources, through the json.io reader and writer. */
public class JsonStreamsTest {

    private static final KSerializer<List<String>> STRINGS =
            BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE));

    @Test
    public void encodesEscapedTextAndReadsItBack() {
        List<String> values = Arrays.asList("say \"hi\"\\", "line\nnext\u0001", "caf\u00e9 \uD83D\uDE00");
        Buffer sink = new Buffer();
        JsonStreamsKt.encodeToSinkWith(Json.Default, STRINGS, values, sink);
        String text = Utf8Kt.readString(sink);
        assertEquals("[\"say \\\"hi\\\"\\\\\",\"line\\nnext\\u0001\",\"caf\u00e9 \uD83D\uDE00\"]", text);

        Buffer source = new Buffer();
        Utf8Kt.writeString(source, text, 0, text.length());
        assertEquals(values, JsonStreamsKt.decodeFromSourceWith(Json.Default, STRINGS, source));
    }
}
