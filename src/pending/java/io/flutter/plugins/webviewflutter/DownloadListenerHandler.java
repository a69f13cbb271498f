/*
 * Builds Android DownloadListener objects that forward download events to the base class's
 * onDownloadStart. createDownloadListener returns a DownloadStartListener tied to this handler.
 * Each event becomes a task handed to the registrar's execute method. That task passes the
 * listener, the download details and an IndexedFunction of kind 0 as the last argument.
 */
package io.flutter.plugins.webviewflutter;

import android.webkit.DownloadListener;

import androidx.annotation.O_2;

/** Creates download listeners whose events are passed on to {@link DownloadListenerApi}. */
public final class DownloadListenerHandler extends DownloadListenerApi {
  /**
   * @param host the registrar handed to the base class.
   */
  public DownloadListenerHandler(@O_2 ProxyApiRegistrar host) {
    super(host);
  }

  /**
   * The cast holds only when the registrar given to the constructor is a ProxyApiRegistrar;
   * otherwise it throws ClassCastException.
   */
  @Override
  @O_2
  public final ApiRegistrar getRegistrar() {
    return (ProxyApiRegistrar) super.getRegistrar();
  }

  @O_2
  public final ProxyApiRegistrar getDownloadClient() {
    return (ProxyApiRegistrar) super.getRegistrar();
  }

  public DownloadListenerHandler(ApiRegistrar registrar) {
    super(registrar);
  }

  public static final class DownloadStartListener implements DownloadListener {
    private final DownloadListenerHandler host;

    public DownloadStartListener(@O_2 DownloadListenerHandler handler) {
      host = handler;
    }

    @Override
    public final void onDownloadStart(
      @O_2 String url,
      @O_2 String userAgent,
      @O_2 String contentDisposition,
      @O_2 String mimetype,
      long contentLength) {
      // The base-class call is wrapped in a task for the registrar's execute rather than made
      // directly, so the registrar decides when it runs.
      host.getDownloadClient()
        .execute(
          () -> {
           // Inside the lambda, this is the DownloadStartListener, not the handler, so the base
           // class receives the listener that saw the event.
           host.onDownloadStart(
              this,
              url,
              userAgent,
              contentDisposition,
              mimetype,
              contentLength,
              new IndexedFunction(0));
          });
    }
  }

  @O_2
  @Override
  public final DownloadListener createDownloadListener() {
    return new DownloadStartListener(this);
  }
}
