/*
 * Contract for an asynchronous step whose listener setters return the block, so registration
 * chains before run.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

public interface Block {
    void run();
    Block onComplete(BlockComplete successListener);
    Block onFail(BlockFail failListener);
    void onDestroy();

    interface BlockComplete {
        void onComplete(Block block);
    }

    interface BlockFail {
        void onFail(Block block);
    }
}
