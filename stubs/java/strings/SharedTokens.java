// Stand-in for the hidden-string decoders' table of shared keys; it decodes nothing.
package strings;

import java.util.HashMap;
import java.util.Map;

/**
 * The numbers that the code shows to name one key: a Kodein binding and its readers, a broadcast and
 * its receiver. In the app each group decodes to one string; here its numbers share one token, the
 * token of its first number ("s" + number), under the decoder that each site calls. Each line names
 * the sites that show the group. Numbers outside the table keep their own token.
 */
public final class SharedTokens {
    /** The decoders, each with its own numbers: cl.i_2.a, cl.StringDecoder, strings.StringDecoder. */
    public static final String I_2 = "cl.i_2", CL = "cl.StringDecoder", STRINGS = "strings.StringDecoder";

    private static final Map<String, String> TOKENS = new HashMap<>();

    static {
        // PlayerModule: the player component, bound under 304, read by the controller's factory under 22085
        join(I_2, 304, 22085);
        // PlayerModule: the controller's flag, bound under 305, read under 22086
        join(I_2, 305, 22086);
        // CoreInjectorImpl binds itself as the DIAware under 475 (CoreInjectorRegistry reads it there);
        // PlayerModule reads the player injector's parent under 22103
        join(I_2, 475, 22103);
        // PlayerControllerInjector: the session injector, bound under 24390, read by createSessionInjector under 2517
        join(I_2, 24390, 2517);
        // SessionInjector: the main-thread check, bound under 24520, read by SessionControllerImpl under 40495
        join(I_2, 24520, STRINGS, 40495);
        // CoreInjectorImpl: the application context, bound under 464; read by PlayerEngineModule (29888),
        // DrmModule (38647), SessionAdManagerImpl (39248), NetworkStatsMonitorBinding (7837),
        // DownloadManagerImpl (14469), CoreInjectorImpl's LazyBuffer (14604) and add-on manager (39490),
        // FlavorDependentModule (26060, 26132), SessionInjector (26705), CapabilitiesModule (3980),
        // PrefetchManagerImpl (5807), RemoteConfigurationModule (21283), CacheDirProvider (7900),
        // ConnectivityManagerFactory (21881)
        join(I_2, 464, 29888, 38647, 39248, 7837, 14469, 14604, 39490, 26060, 26132, 26705, STRINGS, 3980, 5807, 21283, 7900, 21881);
        // CoreInjectorImpl: the debug flag, bound under 463, read by its add-on manager under 39488
        join(I_2, 463, 39488);
        // CoreInjectorImpl: the user agent, bound under 471 (its add-on configuration reads it there);
        // read by CacheModuleProvider (12421), DownloadModule (32754, 32854), CoreSDK.getUserAgent (10011)
        join(I_2, 471, 12421, STRINGS, 32754, 32854, CL, 10011);
        // CoreInjectorImpl: the HTTP client with network stats, bound under 470; read by
        // CdnCapInstructionsModule (21186) and RemoteConfigurationModule (21190)
        join(I_2, 470, 21186, STRINGS, 21190);
        // CoreInjectorImpl: the adverts' media type, bound under 39489 (its add-on manager reads it there);
        // PrefetchCoreModule's advertising configuration reads it under 19283
        join(I_2, 39489, STRINGS, 19283);
        // The SDK container's coroutine scopes: CoreInjectorImpl binds a main-thread one under 40493
        // (SessionControllerImpl reads it there) and a background one under 30451 (CoreSDK's prefetch
        // reads it there); the container's other readers of a scope, which no module binds, take one of
        // the two. Main thread: AbstractPlayerEngineItem (3563, 3564), PlayerTriggerBinding (7864),
        // CvCueHandlerBinding (7928), VideoStartupTimerImpl (19703), CdnCapInstructionsModule (21187),
        // FlavorDependentModule's subtitle remover (26069), BufferingTimer (39763), DownloadServiceBinding
        // (6706), DownloadManagerImpl (14468), OVPServiceImpl (29594), DrmModule (37931), DeviceHealthCollector (7000)
        join(STRINGS, 40493, I_2, 3563, 3564, 7864, 7928, 19703, 21187, 26069, 39763, 6706, 14468, 29594, 37931, CL, 7000);
        // Background: RemoteConfigurationModule's configuration cache (21157), PrefetchManagerImpl (5803)
        join(CL, 30451, STRINGS, 21157, 5803);
        // CoreInjectorImpl: the container, bound under 19273 (PrefetchCoreModule reads it there and under
        // 19306, 19326, 19332, 19348)
        join(STRINGS, 19273, 19306, 19326, 19332, 19348);
        // FlavorDependentModule: the player's capabilities, bound under 10999; read by CoreInjectorImpl's
        // session capabilities (4072), DownloadManagerImpl (14481), CoreSDK (30454, 30466, getPlayerCapabilities
        // 10012), PlayerControllerSDKImpl (30236) and PlayerEngineSDKImpl (29988)
        join(I_2, 10999, 4072, 14481, CL, 30454, 30466, 10012, STRINGS, 30236, 29988);
        // CapabilitiesModule: a session's capabilities, bound under 239, read by PrefetchCoreModule under 19333
        join(STRINGS, 239, 19333);
        // DrmMainModule: the device id, bound under 498, read by CoreInjectorImpl's add-on manager under 39491
        join(I_2, 498, 39491);
        // DrmModuleBindings: the DRM scheme, bound under 38622; read by MediaDrmProviderImpl (12098) and
        // DrmModule (37900)
        join(STRINGS, 38622, 12098, I_2, 37900);
        // UtilsModuleBindings: the SDK version checker, bound under 313; read by DrmHelperBinding (13779)
        // and FlavorDependentModule (26133)
        join(STRINGS, 313, I_2, 13779, 26133);
        // RemoteConfigurationModule: the default configuration, bound under 32576, read by the
        // configuration cache under 21156
        join(STRINGS, 32576, 21156);
        // CacheModuleProvider: the prefetch cache's data source (38629), directory (38630), evictor
        // (38631) and database (38632), read by its cache factory under 12417, 12414, 12415, 12416
        // (PrefetchManagerImpl reads the directory under 5802)
        join(I_2, 38629, 12417);
        join(I_2, 38630, 12414, STRINGS, 5802);
        join(I_2, 38631, 12415);
        join(I_2, 38632, 12416);
        // CacheModuleProvider: the prefetch cache, bound under 38633, read by FlavorDependentModule's
        // MediaFactory (its prefetch cache) under 26038 and PrefetchManagerImpl under 5801
        join(I_2, 38633, 26038, STRINGS, 5801);
        // CacheModuleProvider: the prefetch executor, bound under 38634, read by PrefetchManagerImpl under 5804
        join(I_2, 38634, STRINGS, 5804);
        // DownloadModule: the download directory, bound under 15317, read by DownloadManagerImpl's free
        // space check under 14476
        join(STRINGS, 15317, I_2, 14476);
        // UtilsModuleBindings: the URI parser, bound under 314, read by UrlUtil under 10652
        join(STRINGS, 314, I_2, 10652);
        // DownloadModule: the download cache, bound under 15319, read by MediaFactory (its download cache)
        // under 26037
        join(STRINGS, 15319, I_2, 26037);
        // DownloadModule: the download data source, bound under 15316, read by its download cache under 32733
        join(STRINGS, 15316, 32733);
        // CoreBindingFactory: the SDK's add-ons, bound under 1634, read by AddonFactory under 39729
        join(STRINGS, 1634, 39729);
        // CoreBindingFactory: the add-ons' target rendition, bound under 1633, read by RalneTixValueBinding under 27123
        join(STRINGS, 1633, 27123);
        // CoreBindingFactory: the analytics vendors' profile ids, bound under 1635, read by ConvivaInjector
        // under 8421 (Conviva's) and 8413 (Freewheel's) and VideoAdsConfigurationHandler under 26665
        join(STRINGS, 1635, 8421, 8413, I_2, 26665);
        // CoreBindingFactory: the ad providers' names, bound under 1636, read by VideoAdsConfigurationHandler
        // under 26666
        join(STRINGS, 1636, I_2, 26666);
        // CoreBindingFactory: the app's name, bound under 1632, read by VideoAdsConfigurationHandler (its app
        // identifier) under 26664
        join(STRINGS, 1632, I_2, 26664);
        // A downloaded item's DRM type in its metadata: DownloadSessionItem writes it under 17212 and
        // DownloadManagerImpl under 14474; DownloadSessionItem.getDrmType reads it under 36205
        join(I_2, 17212, 14474, 36205);
        // Bundles written by toBundle and read by fromBundle: LinkPayload's action, title, subtitle and
        // content (written under 30496..30499, read under 30492..30495), its ContentPayload's title,
        // subtitle and items (706, 707, 708; 704, 705, 703) and ItemPayload's name and tags (717, 718;
        // 715, 716); UriListPayload's title, subtitle and URIs (30540..30542; 30537..30539)
        join(STRINGS, 30496, 30492);
        join(STRINGS, 30497, 30493);
        join(STRINGS, 30498, 30494);
        join(STRINGS, 30499, 30495);
        join(STRINGS, 706, 704);
        join(STRINGS, 707, 705);
        join(STRINGS, 708, 703);
        join(STRINGS, 717, 715);
        join(STRINGS, 718, 716);
        join(STRINGS, 30540, 30537);
        join(STRINGS, 30541, 30538);
        join(STRINGS, 30542, 30539);
        // WakeLockReceiver: the wake lock's id, put in the service's intent under 33409 and read back
        // by completeWakefulIntent under 33406
        join(STRINGS, 33409, 33406);
        // MainActivity's picture-in-picture request (20651) and mode (20654) broadcasts, which
        // CvsdkVideoPlayer receives under 30979 and 30980
        join(I_2, 20651, STRINGS, 30979);
        join(I_2, 20654, STRINGS, 30980);
        // BelnoRenChannel: the receiver channel's namespace, under which it sends (17410), listens (17422)
        // and stops listening (17420)
        join(STRINGS, 17410, 17422, 17420);
        // The cast plugin's MessageBus event of the session ending: BelnorenSessionManagerListener publishes
        // it under 12721, BelnorenPlugin subscribes its close handler under 28206 and unsubscribes under 28207
        join(STRINGS, 12721, 28206, 28207);
    }

    private SharedTokens() {
    }

    /** A group: a decoder, its numbers, then the next decoder and its numbers. */
    private static void join(Object... sites) {
        String token = "s" + sites[1];
        String decoder = null;
        for (Object site : sites) {
            if (site instanceof String) {
                decoder = (String) site;
            } else {
                TOKENS.put(decoder + ':' + site, token);
            }
        }
    }

    /** The token of number {@code id} under {@code decoder}: its group's, or its own. */
    public static String token(String decoder, int id) {
        String token = TOKENS.get(decoder + ':' + id);
        return token != null ? token : "s" + id;
    }
}
