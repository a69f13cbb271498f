// Stand-in: Flutter's plugin interface under the short package name that MarketingPlugin imports (io.flutter is served by no registry).
package plugins;

/** Flutter's FlutterPlugin; its FlutterPluginBinding is inherited from there. */
public interface FlutterPlugin extends io.flutter.embedding.engine.plugins.FlutterPlugin {
}
