// Stand-in for Flutter's io.flutter.plugin.common.StandardMessageCodec (io.flutter is served by no registry).
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes null, booleans, numbers, strings, typed arrays, lists and maps. Each value is one type
 * byte (0-14; 128 and above are left to subclasses) followed by its payload, little-endian; sizes
 * are four-byte ints. Integers come back as Integer, longs as Long, floats as Double.
 */
public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte BIGINT = 5;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTE_ARRAY = 8;
    private static final byte INT_ARRAY = 9;
    private static final byte LONG_ARRAY = 10;
    private static final byte DOUBLE_ARRAY = 11;
    private static final byte LIST = 12;
    private static final byte MAP = 13;
    private static final byte FLOAT_ARRAY = 14;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        if (message == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeValue(stream, message);
        byte[] bytes = stream.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.flip();
        return buffer;
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Fixed little-endian in this stub; Flutter's codec reads and writes in the platform's
        // native byte order.
        message.order(ByteOrder.LITTLE_ENDIAN);
        Object value = readValue(message);
        if (message.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return value;
    }

    /**
     * Always four bytes in this stub. Flutter's codec writes a size under 254 as one byte, one up
     * to 0xffff as 254 followed by two bytes, and a larger one as 255 followed by four, and its
     * readSize reads that form.
     */
    protected static void writeSize(ByteArrayOutputStream stream, int value) {
        writeInt(stream, value);
    }

    protected static void writeInt(ByteArrayOutputStream stream, int value) {
        for (int i = 0; i < 4; i++) {
            stream.write(value >>> (8 * i));
        }
    }

    protected static void writeLong(ByteArrayOutputStream stream, long value) {
        for (int i = 0; i < 8; i++) {
            stream.write((int) (value >>> (8 * i)));
        }
    }

    protected static void writeDouble(ByteArrayOutputStream stream, double value) {
        writeLong(stream, Double.doubleToLongBits(value));
    }

    protected static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
        writeSize(stream, bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    /** Writes value's type byte and payload; throws IllegalArgumentException for other types. */
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value == null) {
            stream.write(NULL);
        } else if (value instanceof Boolean) {
            stream.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            stream.write(INT);
            writeInt(stream, ((Number) value).intValue());
        } else if (value instanceof Long) {
            stream.write(LONG);
            writeLong(stream, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            // Flutter's codec pads with zero bytes to a multiple of 8 before a double and before
            // long and double arrays, and to a multiple of 4 before int and float arrays, then
            // skips that padding when reading. This stub writes and reads no padding, so its bytes
            // for these types differ from Flutter's.
            stream.write(DOUBLE);
            writeDouble(stream, ((Number) value).doubleValue());
        } else if (value instanceof BigInteger) {
            stream.write(BIGINT);
            writeBytes(stream, ((BigInteger) value).toString(16).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof CharSequence) {
            stream.write(STRING);
            writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            stream.write(BYTE_ARRAY);
            writeBytes(stream, (byte[]) value);
        } else if (value instanceof int[]) {
            int[] array = (int[]) value;
            stream.write(INT_ARRAY);
            writeSize(stream, array.length);
            for (int n : array) {
                writeInt(stream, n);
            }
        } else if (value instanceof long[]) {
            long[] array = (long[]) value;
            stream.write(LONG_ARRAY);
            writeSize(stream, array.length);
            for (long n : array) {
                writeLong(stream, n);
            }
        } else if (value instanceof double[]) {
            double[] array = (double[]) value;
            stream.write(DOUBLE_ARRAY);
            writeSize(stream, array.length);
            for (double d : array) {
                writeDouble(stream, d);
            }
        } else if (value instanceof float[]) {
            float[] array = (float[]) value;
            stream.write(FLOAT_ARRAY);
            writeSize(stream, array.length);
            for (float f : array) {
                writeInt(stream, Float.floatToIntBits(f));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            stream.write(LIST);
            writeSize(stream, list.size());
            for (Object o : list) {
                writeValue(stream, o);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            stream.write(MAP);
            writeSize(stream, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(stream, entry.getKey());
                writeValue(stream, entry.getValue());
            }
        } else {
            throw new IllegalArgumentException(
                    "Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    protected static int readSize(ByteBuffer buffer) {
        if (buffer.remaining() < 4) {
            throw new IllegalArgumentException("Message corrupted");
        }
        int size = buffer.getInt();
        if (size < 0 || size > buffer.remaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return size;
    }

    protected static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return bytes;
    }

    /** Reads one value: its type byte, then the payload through readValueOfType. */
    protected final Object readValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        byte type = buffer.get();
        return readValueOfType(type, buffer);
    }

    protected Object readValueOfType(byte type, ByteBuffer buffer) {
        try {
            switch (type) {
                case NULL:
                    return null;
                case TRUE:
                    return true;
                case FALSE:
                    return false;
                case INT:
                    return buffer.getInt();
                case LONG:
                    return buffer.getLong();
                case BIGINT:
                    return new BigInteger(new String(readBytes(buffer), StandardCharsets.UTF_8), 16);
                case DOUBLE:
                    return buffer.getDouble();
                case STRING:
                    return new String(readBytes(buffer), StandardCharsets.UTF_8);
                case BYTE_ARRAY:
                    return readBytes(buffer);
                case INT_ARRAY: {
                    int[] array = new int[readSize(buffer)];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = buffer.getInt();
                    }
                    return array;
                }
                case LONG_ARRAY: {
                    long[] array = new long[readSize(buffer)];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = buffer.getLong();
                    }
                    return array;
                }
                case DOUBLE_ARRAY: {
                    double[] array = new double[readSize(buffer)];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = buffer.getDouble();
                    }
                    return array;
                }
                case FLOAT_ARRAY: {
                    float[] array = new float[readSize(buffer)];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = Float.intBitsToFloat(buffer.getInt());
                    }
                    return array;
                }
                case LIST: {
                    int size = readSize(buffer);
                    List<Object> list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        list.add(readValue(buffer));
                    }
                    return list;
                }
                case MAP: {
                    int size = readSize(buffer);
                    Map<Object, Object> map = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        Object key = readValue(buffer);
                        map.put(key, readValue(buffer));
                    }
                    return map;
                }
                default:
                    throw new IllegalArgumentException("Message corrupted");
            }
        } catch (java.nio.BufferUnderflowException e) {
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }
}
