/*
 * Routes each message from a Flutter basic message channel to one of two CmpHostApi setup
 * handlers, chosen at construction by kind, and forwards the owner and reply.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PlayerMessageHandler implements BasicMessageChannel.MessageHandler {

    public final int kind;
    
    public final CmpHostApi owner;

    public PlayerMessageHandler(
        CmpHostApi owner,
        int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Kind 0 goes to setUpLoadMessageConfig; any other value, negatives included, goes to
        // setUpShowPrivacyManager.
        switch (kind) {
            case 0:
                CmpHostApi.Companion.setUpLoadMessageConfig(owner, message, reply);
                break;
            default:
                CmpHostApi.Companion.setUpShowPrivacyManager(owner, message, reply);
                break;
        }
    }
}
