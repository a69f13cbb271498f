/*
 * Shows a dialog that fetches an HTML list of compatible devices and displays it in a scrollable
 * text view. onCreateView inflates the layout, shows a progress view and queues a GET request for
 * the device list URL. On success the listener hides the progress view and renders the response
 * value as HTML. Failures go to the error handler, which shows them as a popup. On that popup one
 * button sends the same request again and every other button closes this dialog.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;

public class CompatibleDevicesDialogFragment extends BaseDialogFragment
        implements DialogInterface.OnCancelListener, AlertDialogResultListener {

    public static String TAG = CompatibleDevicesDialogFragment.class.getSimpleName();

    private TextView textView;
    private View progress;
    private View compatibleDevicesContainer;

    /**
     * Hides the progress view before the text is shown.
     */
    final Response.Listener<TextItemVO> compatibleDevicesListener = response -> {
        hideProgress();
        update(response.getValue());
    };

    final Response.ErrorListener compatibleDevicesErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            errorHandler.handleError(error);
        }
    };

    private final RequestQueue requestQueue;
    private final ErrorHandler errorHandler;
    private final SkyUrlProvider skyUrlProvider;
    private final LegacyGetRequestFactory<TextItemVO> compatibleDevicesRequestFactory;
    private final Resources resources;

    public static DialogFragment newInstance() {
        return new CompatibleDevicesDialogFragment();
    }

    /**
     * Constructor with no arguments, which the framework uses when it recreates the dialog; it
     * takes every collaborator from the module providers.
     */
    public CompatibleDevicesDialogFragment(){
        this(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.compatibleDevicesRequestFactory(),
                ErrorHandlerModule.errorHandler(74),
                SkyUrlProviderModule.skyUrlProvider(),
                MainAppModule.resources()
        );
    }

    public CompatibleDevicesDialogFragment(final RequestQueue requestQueue,
                                           final LegacyGetRequestFactory<TextItemVO> compatibleDevicesRequestFactory,
                                           final ErrorHandler errorHandler,
                                           final SkyUrlProvider skyUrlProvider,
                                           Resources resources) {
        this.requestQueue = requestQueue;
        this.errorHandler = errorHandler;
        this.skyUrlProvider = skyUrlProvider;
        this.compatibleDevicesRequestFactory = compatibleDevicesRequestFactory;
        this.resources = resources;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.errorHandler.initialize(this, ErrorMessageType.Popup);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Untitled dialog in the app's alert theme. setStyle takes effect only when called before
        // the dialog is created, which is why it runs in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_compatible_devices, container, false);
        initialize(rootView);
        showProgress();
        // The request is queued each time the view is created, so a recreated view fetches the
        // list again.
        requestQueue.add(this.compatibleDevicesRequestFactory.createRequest(
                this.skyUrlProvider.hdDeviceListUrl(), this.compatibleDevicesListener,
                this.compatibleDevicesErrorListener));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Calls cancelAll with the success listener object and clears pending error popups before
        // the views are torn down.
        this.requestQueue.cancelAll(this.compatibleDevicesListener);
        this.errorHandler.cancelAll();
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with the back button, is turned into an explicit
        // dismiss.
        dismiss();
    }

    @Override
    public void onAlertDialogResult(int dialogId, int buttonId, boolean dialogCreated, Bundle buttonData) {
        // Results from other dialog ids are ignored. For this one, a single button queues the
        // request again and every other button closes the dialog.
        if (dialogId == 25) {
            switch(buttonId) {
                case 14:
                    //retry request
                    requestQueue.add(this.compatibleDevicesRequestFactory.createRequest(
                        this.skyUrlProvider.hdDeviceListUrl(), this.compatibleDevicesListener,
                        this.compatibleDevicesErrorListener));
                    break;
                default:
                    //all other buttons, dismiss dialog
                    dismiss();
                    break;
            }
        }
    }

    public void initialize(View rootView) {
        this.textView = (TextView) rootView.findViewById(R.id.txt_compatible_devices);
        this.progress = rootView.findViewById(R.id.progressbar_compatible_devices);
        this.compatibleDevicesContainer = rootView.findViewById(R.id.compatible_devices_container);
        // Lets a long device list scroll inside the text view.
        this.textView.setMovementMethod(new ScrollingMovementMethod());

        rootView.setBackgroundColor(this.resources.getColor(R.color.dark_blue_4));
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void update(String s) {
        // The response is rendered as HTML, and the container becomes visible only after the text
        // is set.
        this.textView.setText(Html.fromHtml(s));
        this.compatibleDevicesContainer.setVisibility(View.VISIBLE);
    }

}
