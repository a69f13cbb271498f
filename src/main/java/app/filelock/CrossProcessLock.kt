/*
 * Guards work by name: acquire takes an in-process ReentrantLock shared by all instances with that
 * name, then, when asked, an exclusive lock on a file in lockDir so that other processes wait too.
 * release closes the file channel and then unlocks the thread lock, so it must follow acquire on
 * the same thread.
 */
package app.filelock

import android.annotation.SuppressLint
import android.util.Log
import androidx.annotation.RestrictTo
import strings.StringDecoder
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Lock shared by name within the process and, when asked for, held on a lock file
 * so that other processes are excluded too.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class CrossProcessLock(
    name: String,
    lockDir: File?,
    private val processLock: Boolean
) {
    @SuppressLint("SyntheticAccessor")
    private val threadLock: Lock = obtainLock(name)
    /**
     * Null without lockDir; a process lock then fails inside acquire and is only logged, leaving
     * just the thread lock held.
     */
    private val lockFile: File? =
        if (lockDir != null) File(lockDir, name + StringDecoder.decode(9894)) else null
    private var fileChannel: FileChannel? = null

    fun acquire(processLock: Boolean = this.processLock) {
        threadLock.lock()
        if (processLock) {
            try {
                val file: File = lockFile ?: throw IOException(StringDecoder.decode(9895))
                val parentDir: File? = file.parentFile
                parentDir?.mkdirs()
                val channel = FileOutputStream(file).channel
                try {
                    // Blocks until no other process holds the file; on failure the channel is
                    // closed before rethrowing so the handle is not leaked.
                    channel.lock()
                } catch (ex: IOException) {
                    channel.close()
                    throw ex
                }
                fileChannel = channel
            } catch (ex: IOException) {
                fileChannel = null
                Log.w(StringDecoder.decode(9896), StringDecoder.decode(9897), ex)
            }
        }
    }

    fun release() {
        try {
            val c: FileChannel? = fileChannel
            c?.close()
        } catch (ex: IOException) {
            // Errors on closing are ignored.
        }
        threadLock.unlock()
    }

    companion object {
        private val lockMap: MutableMap<String, Lock> = HashMap()

        // One in-process lock per name, created on first use.
        private fun obtainLock(key: String): Lock {
            // Synchronized so that two instances made at once on different threads cannot get
            // separate locks for one name.
            synchronized(lockMap) {
                var lock = lockMap[key]
                if (lock == null) {
                    lock = ReentrantLock()
                    lockMap[key] = lock
                }
                return lock
            }
        }
    }
}
