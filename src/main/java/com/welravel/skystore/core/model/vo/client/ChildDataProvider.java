/*
 * Parcelable type that supplies its included assets as programme detail wrappers.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcelable;

import java.util.List;

public interface ChildDataProvider extends Parcelable {

    List<ProgrammeDetailsWrapperVO> getIncludedAssetsVO();
}
