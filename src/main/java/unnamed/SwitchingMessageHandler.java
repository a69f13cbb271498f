/*
 * Routes each message from a Flutter basic message channel to one of two MessageApi.Setup
 * handlers, fixed at construction by kind, and passes along the owner and reply.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;

public final class SwitchingMessageHandler implements BasicMessageChannel.MessageHandler {

    public final int kind;

    public final MessageApi owner;

    public SwitchingMessageHandler(
        MessageApi owner,
        int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onMessage(final Object message, final BasicMessageChannel.Reply reply) {
        // Only kind 0 selects the first handler; every other value, negatives included, selects
        // the second.
        switch (kind) {
            case 0:
                 MessageApi.Setup.handleFirstMessage(owner, message, reply);
                break;
            default:
                 MessageApi.Setup.handleSecondMessage(owner, message, reply);
                break;
        }
    }
}
