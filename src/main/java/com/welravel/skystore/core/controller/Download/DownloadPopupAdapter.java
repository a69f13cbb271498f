/*
 * Supplies the rows of the download popup list, one per dialog button. Each row is a freshly
 * inflated container holding the button's label, followed by a divider on every row except the
 * last, so dividers only appear between entries.
 */
package com.welravel.skystore.core.controller.Download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;

import java.util.ArrayList;

public class DownloadPopupAdapter extends ArrayAdapter<DialogButtonVO>
{
    /**
     * Passed to the superclass as the layout resource; getView below builds each row itself and
     * does not read it.
     */
    private static final int NO_RESOURCE_NEED_IT = -1;

    public DownloadPopupAdapter( Context context, ArrayList<DialogButtonVO> dialogButtons )
    {
        super( context, NO_RESOURCE_NEED_IT, dialogButtons );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        // convertView is ignored, so each call inflates a new row even when the list offers a
        // recycled one.
        View downloadPopUpView = LayoutInflater.from( getContext() ).inflate( R.layout.popup_download_adapter_container, parent, false );

        LayoutInflater layoutInflater = LayoutInflater.from( downloadPopUpView.getContext() );
        ViewGroup downloadPopupButtonContainer = ( (ViewGroup) downloadPopUpView.findViewById( R.id.button_container ) );

        TextView textView = (TextView) layoutInflater.inflate( R.layout.popup_download_adapter_text, downloadPopupButtonContainer, false );
        textView.setText( getItem( position ).getLabel() );
        downloadPopupButtonContainer.addView( textView );

        // Example with three buttons: positions 0 and 1 get a divider, and position 2 (getCount()
        // - 1) does not.
        if ( position < getCount() - 1 )
        {
            View horizontalDivider = layoutInflater.inflate( R.layout.popup_download_adapter_view, downloadPopupButtonContainer, false );
            downloadPopupButtonContainer.addView( horizontalDivider );
        }

        return downloadPopUpView;
    }
}
