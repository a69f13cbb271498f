/*
 * Supplies a message codec by index: 0 and 1 each return a new PigeonCodec(0), and any other index
 * returns the shared MessageCodec.INSTANCE.
 */
package unnamed;

import functions.Function0;

public final class ProviderFactory implements Function0 {
    public final int index;

    public ProviderFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Each call for index 0 or 1 builds a fresh codec, so callers do not share one instance.
        switch (index) {
            case 0:  
                FlutterConsentApi.Companion companion = FlutterConsentApi.Companion;
                return new PigeonCodec(0);
            case 1:  
                CmpHostApi.Companion instance = CmpHostApi.Companion.INSTANCE;
                return new PigeonCodec(0);
            default:  
                MessageApi.Setup setup = MessageApi.Setup.INSTANCE;
                return MessageCodec.INSTANCE;
        }
    }
}
