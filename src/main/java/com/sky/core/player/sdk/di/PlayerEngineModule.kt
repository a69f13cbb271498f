/*
 * Supplies a DI module binding a captioning manager singleton, a fresh priority queue of
 * Long/Boolean pairs per request, and one shared prefetch bitrate selector.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.view.accessibility.CaptioningManager
import com.sky.core.player.sdk.playerEngine.playerBase.PrefetchBitrateSelector
import java.util.Queue
import java.util.concurrent.PriorityBlockingQueue
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

public object PlayerEngineModule : DrmBindingProvider {
  init {
    // Registers this class with cl.i_2.
    cl.i_2.a(PlayerEngineModule::class.java, 828)
  }

  public override fun provideBinding(): DI.Module = DI.Module(cl.i_2.a(2581)) {
    bind<CaptioningManager>() with singleton {
      val tempContext: Context by di.instance(cl.i_2.a(29888))
      // The delegated Context is resolved on this first access, and the singleton block runs only
      // once, so the service is fetched a single time.
      tempContext.getSystemService(cl.i_2.a(29889)) as CaptioningManager
    }
    bind<Queue<Pair<Long, Boolean>>>() with factory { _: Any ->
      // Orders entries by the Long of each pair.
      val unzippedComparator = { o1: Pair<Long, Boolean>, o2: Pair<Long, Boolean> ->
        o1.first.compareTo(o2.first)
      }
      // Each factory call yields a new queue; 4 is just the starting capacity, and polling returns
      // the smallest Long first, e.g. 3 before 7.
      PriorityBlockingQueue<Pair<Long, Boolean>>(4, unzippedComparator)
    }
    bind<PrefetchBitrateSelector>() with singleton {
      PrefetchBitrateSelector()
    }
  }
}
