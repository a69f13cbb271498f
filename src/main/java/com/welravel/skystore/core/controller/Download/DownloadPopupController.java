/*
 * Builds and shows an anchored popup listing download choices, and reports the one picked. The
 * constructor does the work in a fixed order: it inflates the popup, creates the window, fills the
 * list with a DownloadPopupAdapter, measures the list's total height, and shows the window below
 * or above the anchor view depending on the room left below it. Clicking a row hands that row's
 * DialogButtonVO and the constructor's intent to the registered callback, then dismisses the
 * popup; touching the popup's content view also dismisses it.
 */
package com.welravel.skystore.core.controller.Download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;

import java.util.ArrayList;

public class DownloadPopupController
{

    public static final String ASSET_ID = "assetId";
    public static final String ASSET_TYPE = "assetType";
    public static final String BOXSET_MOVIE_INDEX = "boxSetMovieIndex";
    private static final int BORDER_TRIM = 5;
    private View parent;
    private ArrayList<DialogButtonVO> dialogButtonsList;
    private PopupWindow popupWindow;
    private DownloadPopupAdapter downloadPopupAdapter;
    private Context context;
    private int listViewHeight = 0;
    private Intent intent;
    private DownloadPopUpCallbackInterface downloadPopUpCallbackInterface;

    /**
     * The popup is already on screen when the constructor returns, so registerCallback can only be
     * called afterwards. It must be called before any row is clicked, because the click listener
     * calls the stored callback without a check.
     */
    public DownloadPopupController( View parent, Context context, ArrayList<DialogButtonVO> dialogButtonsList, Intent intent )
    {
        this.context = context;
        this.dialogButtonsList = dialogButtonsList;
        this.intent = intent;
        initialize( parent );
    }

    private void initialize( View parent )
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View popUpView = layoutInflater.inflate( R.layout.popup_download_container, null );

        ListView listView = ( ListView ) popUpView.findViewById( R.id.listView );

        // createPopupWindow must run before createListViewAdapter: it stores the anchor in the
        // parent field, which setDownloadPopupOrientation reads, and it creates the window that is
        // then shown.
        createPopupWindow( parent, popUpView );

        createListViewAdapter( listView );
    }

    private void createPopupWindow( View parent, View view )
    {
        this.parent = parent;

        popupWindow = new PopupWindow(
                view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true );
        popupWindow.setAnimationStyle( R.style.Animation );

        view.setOnTouchListener( ( v, event ) ->
        {
            popupWindow.dismiss();
            return true;
        } );
    }

    private void createListViewAdapter( ListView listView )
    {
        downloadPopupAdapter = new DownloadPopupAdapter( context, dialogButtonsList );

        listView.setAdapter( downloadPopupAdapter );
        listView.setOnItemClickListener( ( parent, view, position, id ) ->
        {
            downloadPopUpCallbackInterface.downloadPopupCallback( dialogButtonsList.get( position ), intent );
            popupWindow.dismiss();
        } );

        calculateListAdapterHeight( listView );
        setDownloadPopupOrientation();
    }

    private void calculateListAdapterHeight( ListView list )
    {
        int totalHeight = 0;
        ListAdapter adapter = list.getAdapter();
        if ( adapter == null )
        {
            // pre-condition
            return;
        }

        for ( int i = 0; i < adapter.getCount(); i++ )
        {
            View listItem = adapter.getView( i, null, list );
            // measure(0, 0) passes unspecified width and height specs, so each row reports its
            // natural size.
            listItem.measure( 0, 0 );
            totalHeight += listItem.getMeasuredHeight();
        }

        // Example: three rows of 48 px with a 2 px divider give 144 + 2 × 2 = 148.
        totalHeight += ( list.getDividerHeight() * ( adapter.getCount() - 1 ) );
        listViewHeight = totalHeight;
    }

    private void setBottom( View parent )
    {
        // Shows the popup at an absolute position: x is the anchor's left edge on screen, and y is
        // the anchor's bottom in window coordinates plus BORDER_TRIM.
        popupWindow.showAtLocation(
                parent,
                Gravity.NO_GRAVITY,
                locateView( parent ).left,
                getAnchorPoint( parent ).y + BORDER_TRIM );
    }

    private void setTop()
    {
        // showAsDropDown would place the popup just below the anchor, so the negative y offset
        // lifts it by the anchor's height, the list height and BORDER_TRIM; with a 40 px anchor
        // and a 148 px list the offset is -193.
        popupWindow.showAsDropDown(
                parent,
                0,
                -( parent.getHeight() ) - ( listViewHeight ) - BORDER_TRIM );
    }

    public Point getAnchorPoint( View downloadButton )
    {
        final int[] point = new int[2];

        downloadButton.getLocationInWindow( point );

        return new Point( point[0], point[1] + downloadButton.getHeight() );
    }

    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or
     * getLocationOnScreen throws a NullPointerException.
     */
    private static Rect locateView( View v )
    {
        int[] temp = new int[2];
        Rect location = null;

        if ( v == null )
        {
            return null;
        }

        try
        {
            v.getLocationOnScreen( temp );
        }
        catch ( NullPointerException e )
        {
            return location;
        }

        location = new Rect();
        location.left = temp[0];
        location.top = temp[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    private void setDownloadPopupOrientation()
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int downloadButtonHeight = parent.getMeasuredHeight();

        // Space below the anchor: with a 1920 px screen and an anchor bottom at 1700, 220 px
        // remain, which exceeds a 148 px list, so the popup opens below.
        int lowestPoint = screenHeight - getAnchorPoint( parent ).y;

        if ( lowestPoint > listViewHeight )
        {
            setBottom( parent );
        }
        else
        {
            setTop();
        }
    }

    public void registerCallback( DownloadPopUpCallbackInterface downloadPopUpCallbackInterface )
    {
        this.downloadPopUpCallbackInterface = downloadPopUpCallbackInterface;
    }

    public void dismissPopUp()
    {
        if ( popupWindow != null )
        {
            popupWindow.dismiss();
        }
    }

    public interface DownloadPopUpCallbackInterface
    {
        void downloadPopupCallback( DialogButtonVO dialogButton, Intent intent );
    }

}
