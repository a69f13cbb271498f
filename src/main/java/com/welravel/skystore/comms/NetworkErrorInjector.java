package com.welravel.skystore.comms;

import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class is used as an interceptor to allow network errors to be simulated.
 * <p>
 * Whether errors are injected, the error probability and the status code to
 * inject are read from preferences.
 */
public class NetworkErrorInjector implements Interceptor {

    private static final String GET_REQUEST_METHOD = "GET";
    public static final String ERROR_INJECTION_MARKER_HEADER = "Internal-Error-Marker";

    private final List<String> supportedErrorProbabilities;
    private final int[] errorsStatusCodes;

    private final SkyPreferences skyPreferences;

    public NetworkErrorInjector(final SkyPreferences skyPreferences, final String[] errorProbabilities, final int[] errorsStatusCodes) {
        this.skyPreferences = skyPreferences;
        this.supportedErrorProbabilities = Arrays.asList(errorProbabilities);
        this.errorsStatusCodes = errorsStatusCodes;
    }

    /**
     * Only HTTPS GETs qualify. The method is compared ignoring case, and a null method never
     * matches.
     */
    private boolean isGetRequest(final Request request) {
        return request.isHttps() &&
                Strings.nullToEmpty(request.method()).compareToIgnoreCase(GET_REQUEST_METHOD) == 0;
    }

    /**
     * "errorProbability" is an index into the supported list, e.g. "25%" gives 25. nextInt(101)
     * yields 0..100, so 25 fires for 26 of 101 draws, 0 still fires once in 101, and 100 always
     * fires. An out-of-range index or a non-numeric entry throws.
     */
    private boolean shouldInjectError() {
        // if_random_from_[0-100] <= trigger_value - inject error
        final int TRIGGER_VALUE = Integer.valueOf(supportedErrorProbabilities.get(skyPreferences.getInt("errorProbability", 0)).replace("%", ""));
        return TRIGGER_VALUE >= new Random().nextInt(101);
    }

    private int getRandomErrorStatusCode() {
        // nextInt throws IllegalArgumentException if no status codes were supplied.
        return errorsStatusCodes[new Random().nextInt(errorsStatusCodes.length)];
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();

        // The real request is always sent. Injection only rewrites the status code of the response
        // that came back and adds the marker header.
        Response response = chain.proceed(request);

        if (isGetRequest(request)) {
            if (skyPreferences.getBoolean("failNetRequests", false)) {
                if (shouldInjectError()) {
                    int statusCode = skyPreferences.getInt("errorCode", 500);
                    // may overwrite the above status code if "random" is set.
                    if (skyPreferences.getBoolean("errorRandom", false)) {
                        statusCode = getRandomErrorStatusCode();
                    }
                    // mark the response as an error injected by NetworkErrorInjector
                    return response.newBuilder().code(statusCode).addHeader(ERROR_INJECTION_MARKER_HEADER, Boolean.toString(true)).build();
                }
            }
        }

        return response;
    }
}
