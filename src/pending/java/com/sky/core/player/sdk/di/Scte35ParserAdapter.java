/*
 * Implements ScteSignalSource by handing the W_2 input to AdvertisementParserBinding.createParser
 * and returning its SpliceEvent; parse declares ScteParseException.
 */
package com.sky.core.player.sdk.di;

import com.sky.core.player.sdk.addon.scte35Parser.ScteParseException;
import com.sky.core.player.sdk.util.ScteSignalSource;

import kotlin.W_2;

import media.scte35.SpliceEvent;

public final class Scte35ParserAdapter implements ScteSignalSource {
    @Override
    public final SpliceEvent parse(W_2 input) throws ScteParseException {
        return AdvertisementParserBinding.createParser(input);
    }
}
