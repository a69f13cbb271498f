/*
 * Performs the PlayReady entitlement exchanges that the DRM agent hands to it, posting each
 * request body over HTTP to the server URL in the request and storing the reply body in the
 * response. The four exchange methods differ only in the SOAPAction header; each builds its header
 * map and calls postRequest, which returns SUCCESS or IO_ERROR. License acquisition also passes a
 * RequestEvents hook that deletes the content's existing rights, and postRequest runs that hook
 * before it opens the connection. Cancellation is a no-op, so a started request cannot be stopped
 * through this delegate.
 */
package com.welravel.skystore.player.module;

import android.util.Log;

import com.welravel.skystore.support.arrow.optional.Optional;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.entitlements.EntitlementRequest;
import com.lannebex.drmagent.entitlements.EntitlementResponse;
import com.lannebex.drmagent.entitlements.PlayReadyEntitlementDelegate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class SkyPlayReadyEntitlementDelegate implements PlayReadyEntitlementDelegate {

    private static final String TAG = SkyPlayReadyEntitlementDelegate.class.getSimpleName();

    public SkyPlayReadyEntitlementDelegate() {
    }

    @Override
    public DRMError acquireLicense( final DRMContent content, final EntitlementRequest request, final EntitlementResponse response ) {
        final Map<String, String> extraHeaders= new HashMap<>();
        extraHeaders.put( "SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense" );
        extraHeaders.put( "Content-type", "text/xml" );

        // The content's existing rights are deleted before the license request is posted, and the
        // deletion result is ignored. The deletion runs on the content's executor and is waited
        // for: left running beside the request, it could end after the agent stored the license
        // that the server answered (a server that answers quickly beats it), and delete that one.
        return postRequest(request, response, extraHeaders, Optional.of( (RequestEvents) () -> {
            try {
                content.deleteRightsAsync( null ).get();
            } catch ( final ExecutionException e ) {
                Log.e( TAG, "Error while deleting rights: " + e.getMessage(), e );
            } catch ( final InterruptedException e ) {
                Log.e( TAG, "Interrupted while deleting rights", e );
                // Restores the interrupt flag that the InterruptedException cleared; the license
                // request still goes ahead afterwards.
                Thread.currentThread().interrupt();
            }
        } ) );
    }

    @Override
    public DRMError acknowledgeLicense( final DRMContent content, final EntitlementRequest request, final EntitlementResponse response ) {

        final Map<String, String> extraHeaders= new HashMap<>();
        extraHeaders.put( "SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense" );
        extraHeaders.put( "Content-type", "text/xml" );

        return postRequest(request, response, extraHeaders);
    }

    @Override
    public DRMError joinDomain( final EntitlementRequest request, final EntitlementResponse response ) {

        final Map<String, String> extraHeaders= new HashMap<>();
        extraHeaders.put( "SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain" );
        extraHeaders.put( "Content-type", "text/xml" );

        return postRequest(request, response, extraHeaders);
    }

    @Override
    public DRMError leaveDomain( final EntitlementRequest request, final EntitlementResponse response ) {

        final Map<String, String> extraHeaders= new HashMap<>();
        extraHeaders.put( "SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain" );
        extraHeaders.put( "Content-type", "text/xml" );

        return postRequest(request, response, extraHeaders);
    }

    @Override
    public void cancelEntitlementRequest() {
        // Cancelling a request is not supported.
    }

    public DRMError postRequest( final EntitlementRequest request, final EntitlementResponse response, final Map<String, String> headers ) {
        // Without a hook this passes an absent Optional, so ifPresent does nothing.
        return postRequest(request, response, headers, Optional.<RequestEvents>absent());
    }

    public DRMError postRequest( final EntitlementRequest request, final EntitlementResponse response, final Map<String, String> headers,
                                  final Optional<RequestEvents> requestEvents) {

        try {
            // The hook runs here, before the request data is read or the connection opened, and
            // this thread waits for it. For acquireLicense, this means the rights deletion has
            // been waited for before any byte is sent.
            requestEvents.ifPresent(RequestEvents::onResponseReceived);

            final byte[] requestData = request.getEntitlementRequestData();

            // With no request data the method is still POST, but output is disabled and nothing is
            // written.
            final boolean doPostData = requestData != null;

            // Connect to the server.
            final URL url = new URL( request.getServerURL() );
            final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod( "POST" );
            conn.setDoInput( true );
            conn.setDoOutput( doPostData );

            // Add custom headers if provided.
            if ( headers != null && headers.isEmpty() == false ) {
                for ( final Map.Entry<String, String> headerEntry : headers.entrySet() ) {
                    conn.addRequestProperty( headerEntry.getKey(), headerEntry.getValue() );
                }
            }

            conn.connect();

            try {
                // Write data to post.
                if ( doPostData ) {
                    final OutputStream out = conn.getOutputStream();
                    out.write(request.getEntitlementRequestData());
                    out.flush();
                    out.close();
                }

                // Connect and check status code.
                final int sc = conn.getResponseCode();

                final InputStream in;
                // A 200 or 204 reads the normal body, and a 204, which has no body, yields an
                // empty array. A 500 reads the error body and still ends in SUCCESS; if
                // getErrorStream returns null because no body came, the read throws and the outer
                // catch gives IO_ERROR. Any other status, such as 404, returns IO_ERROR without
                // setting the response, and the finally still disconnects.
                if ( sc == HttpURLConnection.HTTP_OK || sc == HttpURLConnection.HTTP_NO_CONTENT ) {
                    in = conn.getInputStream();
                } else if ( sc == HttpURLConnection.HTTP_INTERNAL_ERROR ) {
                    // The error body is handed to the agent as the response data.
                    in = conn.getErrorStream();
                } else {
                    return DRMError.IO_ERROR;
                }

                try {
                    // Write response data into response object.
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // Copies the body in 16 KiB chunks until read returns -1, keeping only
                    // bytesRead bytes from each read. A 40,000-byte body, for example, takes at
                    // least three reads (16,384 + 16,384 + 7,232) before the end marker.
                    byte[] buf = new byte[ 16 * 1024 ];
                    int bytesRead = in.read( buf, 0, buf.length );

                    while ( bytesRead != -1 ) {
                        baos.write( buf, 0, bytesRead );
                        bytesRead = in.read( buf, 0, buf.length );
                    }

                    baos.flush();
                    baos.close();

                    response.setEntitlementResponseData( baos.toByteArray() );
                } finally {
                    in.close();
                }

            } finally {
                conn.disconnect();
            }

            return DRMError.SUCCESS;
        } catch ( final Exception e ) {
            Log.e( TAG, "Error while making request: " + e.getMessage() , e );
            return DRMError.IO_ERROR;
        }
    }

    /**
     * postRequest runs this hook once, before sending. It has a single method, so a lambda can
     * implement it, as acquireLicense does.
     */
    interface RequestEvents {
        void onResponseReceived();
    }
}
