package com.welravel.skystore.core.phenix.consume;

import com.welravel.skystore.core.phenix.consume.Blocks.BaseBlock;
import com.welravel.skystore.core.phenix.consume.Blocks.Block;
import com.welravel.skystore.support.arrow.collections.Lists;

import java.util.List;

/**
 * This class aggregates a group of blocks and invokes "run" on them in order,
 * (1) once every block has completed, the onComplete callback is called,
 * (2) once a block fails, the onFail callback is called and the blocks not yet started are skipped
 *
 */
public class GroupBlock extends BaseBlock implements Block.BlockComplete, Block.BlockFail {
    /**
     * Order of this list is the order in which blocks are started.
     */
    private final List<Block> blockList;
    private int completedCount;
    private boolean anyFail;

    public GroupBlock(Block... blocks) {
        blockList = Lists.newArrayList(blocks);
        completedCount = 0;
        anyFail = false;
    }

    /**
     * Blocks are started one after another without waiting for asynchronous ones to end. Only a
     * failure already reported stops the loop before the next block starts.
     */
    public void run() {
        for (Block block : blockList) {
            if(anyFail) return;
            block.onComplete(this)
                 .onFail(this)
                 .run();
        }
    }

    @Override
    public GroupBlock onComplete(BlockComplete successListener) {
        super.onComplete(successListener);
        return this;
    }

    @Override
    public GroupBlock onFail(BlockFail failListener) {
        super.onFail(failListener);
        return this;
    }

    @Override
    public void onComplete(Block block) {
        // Completions are counted, not matched to blocks. With no blocks the group never ends.
        completedCount++;
        if (completedCount == blockList.size()) {
            // All blocks complete, we can call complete listener
            // Note that if any block fail, then complete listener won't be called
            endOnSuccess(this);
            // After success every child block is destroyed too.
            this.onDestroy();
        }
    }

    @Override
    public void onFail(Block block) {
        // Once a block fail, we store it as a failure
        // So that complete listener won't be called
        anyFail = true;
        // The failing child, not the group, is passed on, so the listener can tell which block
        // failed.
        endOnFail(block);
    }

    @Override
    public void onDestroy() {
        for(Block block: blockList) {
            block.onDestroy();
        }
    }

    public boolean blocksAllCompleted() {
        return completedCount == blockList.size();
    }

    public boolean getAnyFail() {
        return anyFail;
    }

}
