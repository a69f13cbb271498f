package com.welravel.skystore.core.module.model.request;

import android.webkit.CookieManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.OkHttpStack;
import com.android.volley.toolbox.Volley;
import com.welravel.skystore.core.module.MainAppModule;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class RequestQueueModule {

  /**
   * Built when the class first loads, so MainAppModule.mainAppContext() must already be available
   * by then. The field is volatile, so other threads see a queue swapped in by
   * initialiseRequestQueue.
   */
  private static volatile RequestQueue requestQueue =
      getRequestQueue(new OkHttpClient());

  /**
   * Returns the current queue. Code that kept an earlier queue goes on using it after a rebuild.
   */
  public static RequestQueue requestQueue() {
    return requestQueue;
  }

  // Rebuilds the queue with the given network interceptors; cookies are shared with the
  // WebView CookieManager.
  public static void initialiseRequestQueue(List<Interceptor> interceptors) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.networkInterceptors().addAll(interceptors);
    final CookieManager cookieManager = CookieManager.getInstance();
    builder.cookieJar(new CookieJar() {
      @Override public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
          cookieManager.setCookie(url.toString(), cookie.toString());
        }
      }

      // A null cookie string gives an empty list. Otherwise the string is split on semicolons,
      // and each trimmed piece is parsed against the request URL; pieces that do not parse are skipped.
      @Override public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String cookieString = cookieManager.getCookie(url.toString());
        if (cookieString != null) {
          String[] split = cookieString.split(";");
          for (String cookie : split) {
            Cookie parsed = Cookie.parse(url, cookie.trim());
            if (parsed != null) {
              cookies.add(parsed);
            }
          }
        }
        return cookies;
      }
    });
    requestQueue = getRequestQueue(builder.build());
  }

  private static RequestQueue getRequestQueue(OkHttpClient okHttpClient) {
    return Volley.newRequestQueue(MainAppModule.mainAppContext(), new OkHttpStack(okHttpClient));
  }
}
