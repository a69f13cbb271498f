/*
 * Runs a daemon thread that takes references from a queue and, for each, clears it and calls a
 * public no-argument method looked up on a weakly held class. start checks the class name and
 * creates the thread, preferring a reflected Thread constructor that turns off thread-local
 * inheritance, and otherwise setting a private Thread field to null before start. The loop ends
 * when the sentinel is dequeued or the class has been collected.
 */
package app.cleaner;

import strings.StringDecoder;

import app.validation.Keep;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Daemon thread that drains a reference queue and invokes the clean method
 * looked up on the given class for each enqueued reference.
 */
public final class ReferenceCleaner implements Runnable {
    private static final String threadName = null;
    public static final int priority;

    static {
        priority = 0;
        // Static initializers run in textual order, so this call happens before the field
        // initializers below, one of which calls StringDecoder.decode.
        StringDecoder.initClass(ReferenceCleaner.class, 601);
    }

    /**
     * Must come before the reflective fields, because findThreadLocalsField may log during class
     * initialization and would otherwise see a null logger.
     */
    private static final Logger logger = Logger.getLogger(ReferenceCleaner.class.getName());

    @Keep
    private static final Constructor<Thread> threadConstructor = findThreadConstructor();

    /**
     * Reads threadConstructor, so it must be declared after it; it is null when that constructor
     * exists or when the field lookup fails.
     */
    @Keep
    private static final Field threadLocalsField =
            (threadConstructor == null) ? findThreadLocalsField() : null;

    private final ReferenceQueue<Object> queue;
    /**
     * Weak, so the cleaner does not keep the class loaded; once the class is collected,
     * findCleanMethod returns null and the thread ends.
     */
    private final WeakReference<Class<?>> classRef;
    private final PhantomReference<Object> sentinel;

    private ReferenceCleaner(Class<?> cls, ReferenceQueue<Object> refQueue,
                             PhantomReference<Object> sentinelRef) {
        this.queue = refQueue;
        this.classRef = new WeakReference(cls);
        this.sentinel = sentinelRef;
    }

    /**
     * Processes the given reference and then each one poll returns; false stops the thread, and
     * true means the queue is drained for now.
     */
    private boolean cleanReferences(Reference<?> ref) {
        Method cleanMethod;
        if ((cleanMethod = findCleanMethod()) == null) {
            return false;
        }
        do {
            ref.clear();
            if (ref == this.sentinel) {
                return false;
            }
            try {
                // A reference that is not an instance of the weakly held class, or a method that
                // throws, is only logged, and the loop goes on.
                cleanMethod.invoke(ref, (Object[]) null);
            } catch (Throwable ignore) {
                logger.log(Level.SEVERE, StringDecoder.decode(35128), ignore);
            }
            ref = this.queue.poll();
        } while (ref != null);
        return true;
    }

    @Keep
    private static Constructor<Thread> findThreadConstructor() {
        try {
            Class<?>[] params = new Class<?>[]{ThreadGroup.class, Runnable.class, String.class, Long.TYPE, Boolean.TYPE};
            return Thread.class.getConstructor(params);
        } catch (Throwable e) {
            return null;
        }
    }

    @Keep
    private Method findCleanMethod() {
        Class<?> cls = classRef.get();
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(StringDecoder.decode(35129));
        } catch (NoSuchMethodException e) {
            // The error escapes run and ends the cleaner thread.
            throw new AssertionError(e);
        }
    }

    @Keep
    private static Field findThreadLocalsField() {
        try {
            Field field = Thread.class.getDeclaredField(StringDecoder.decode(35130));
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            logger.log(Level.INFO, StringDecoder.decode(35131));
            return null;
        }
    }

    public static void start(Class<?> cls, ReferenceQueue<Object> refQueue,
                             PhantomReference<Object> sentinelRef) {
        if (!cls.getName().equals(StringDecoder.decode(35132))) {
            throw new IllegalArgumentException(StringDecoder.decode(35135));
        }
        ReferenceCleaner cleaner = new ReferenceCleaner(cls, refQueue, sentinelRef);
        String name = ReferenceCleaner.class.getName();
        Thread thread = null;
        if (threadConstructor != null) {
            try {
                // A stack size of 0 lets the JVM choose one, and false keeps the thread from
                // inheriting the starter's inheritable thread-local values.
                thread = threadConstructor.newInstance(
                        null, cleaner, name, Long.valueOf(0), Boolean.FALSE);
            } catch (Throwable e) {
                logger.log(Level.INFO, StringDecoder.decode(35133), e);
            }
        }
        if (thread == null) {
            thread = new Thread(null, cleaner, name);
        }
        // Daemon, so the thread blocked in run never keeps the JVM alive.
        thread.setDaemon(true);
        try {
            if (threadLocalsField != null) {
                threadLocalsField.set(thread, null);
            }
        } catch (Throwable e) {
            logger.log(Level.INFO, StringDecoder.decode(35134), e);
        }

        thread.start();
    }

    @Override
    public final void run() {
        while (true) {
            try {
                // remove blocks until a reference arrives; an interrupt is swallowed, and the wait
                // simply starts again.
                if (!cleanReferences(queue.remove())) {
                    return;
                }
            } catch (InterruptedException ignore) {
            }
        }
    }
}
