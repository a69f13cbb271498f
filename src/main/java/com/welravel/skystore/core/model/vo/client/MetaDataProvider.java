/*
 * Gives implementers a single getter for their programme details metadata.
 */
package com.welravel.skystore.core.model.vo.client;

public interface MetaDataProvider {
    ProgrammeDetailsMetadataVO getMetaData();
}
