package lazyBuffer

import android.content.Context

/**
 * One per process, made on the first getInstance from the application context of the context
 * given then; later calls return it whatever context they pass.
 */
class LazyBuffer private constructor(val context: Context) {

    companion object {
        @Volatile
        private var instance: LazyBuffer? = null

        @JvmStatic
        fun getInstance(context: Context): LazyBuffer =
            instance ?: synchronized(this) {
                instance ?: LazyBuffer(context.applicationContext ?: context).also { instance = it }
            }
    }
}
