/*
 * Builds the list of dialog buttons for an object of type T identified by a K id.
 */
package com.welravel.skystore.core.model.dialogbutton;

import com.welravel.skystore.core.model.vo.client.DialogButtonVO;

import java.util.ArrayList;

public interface DialogButtonProvider<T, K> {
    ArrayList<DialogButtonVO> dialogButtonsFor(T object, K objectID);
}
