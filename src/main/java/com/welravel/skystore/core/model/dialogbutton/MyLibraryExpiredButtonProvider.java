/*
 * Returns the same two buttons for any call: rental expired with code 3, then movie details with
 * code 7. Both arguments are ignored, so callers pass null.
 */
package com.welravel.skystore.core.model.dialogbutton;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;

import java.util.ArrayList;

public class MyLibraryExpiredButtonProvider implements DialogButtonProvider<Void, Void> {
    private final Resources res;

    public MyLibraryExpiredButtonProvider(Resources res) {
        this.res = res;
    }

    @Override
    public ArrayList<DialogButtonVO> dialogButtonsFor(Void ignore1, Void ignore2) {
        // The capacity matches the two buttons that are always added.
        ArrayList<DialogButtonVO> buttons = new ArrayList<>(2);

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(false)
                .resultCode(3)
                .label(res.getString(R.string.rentalExpired))
                .build());

        buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                .isPrimary(false)
                .resultCode(7)
                .label(res.getString(R.string.movieDetails))
                .build());
        return buttons;
    }
}
