/*
 * Routes a message received on a Flutter BasicMessageChannel to one of seventeen static handlers
 * in MessageApi.Handlers. The handler is chosen by the index fixed at construction. Each handler
 * gets the same MessageApi target, the raw message argument and the reply object. This lets
 * several dispatchers with different indices share one target.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class MethodCallDispatcher implements BasicMessageChannel.MessageHandler {
  /**
   * Final and set once, so a given dispatcher always routes to the same handler.
   */
  public final int index;
  public final MessageApi target;

  public MethodCallDispatcher(MessageApi nativeHandler, int methodIndex) {
    this.index = methodIndex;
    this.target = nativeHandler;
  }

  @Override
  public final void onMessage(Object argument, BasicMessageChannel.Reply channelResult) {
    // Indices 0 to 15 select the handleChannel method with the same number; every other value,
    // including 16, larger numbers and negatives, falls to handleChannel16. For example, index 7
    // calls handleChannel7, while 20 or -1 calls handleChannel16.
    switch (index) {
      case 0:
        MessageApi.Handlers.handleChannel0(target, argument, channelResult);
        break;
        case 1:
      MessageApi.Handlers.handleChannel1(target, argument, channelResult);
      break;
      case 2:
        MessageApi.Handlers.handleChannel2(target, argument, channelResult);
        break;
      case 3:
        MessageApi.Handlers.handleChannel3(target, argument, channelResult);
        break;
      case 4:
        MessageApi.Handlers.handleChannel4(target, argument, channelResult);
        break;
      case 5:
        MessageApi.Handlers.handleChannel5(target, argument, channelResult);
        break;
      case 6:
        MessageApi.Handlers.handleChannel6(target, argument, channelResult);
        break;
      case 7:
        MessageApi.Handlers.handleChannel7(target, argument, channelResult);
        break;
      case 8:
        MessageApi.Handlers.handleChannel8(target, argument, channelResult);
        break;
      case 9:
        MessageApi.Handlers.handleChannel9(target, argument, channelResult);
        break;
      case 10:
        MessageApi.Handlers.handleChannel10(target, argument, channelResult);
        break;
      case 11:
        MessageApi.Handlers.handleChannel11(target, argument, channelResult);
        break;
      case 12:
        MessageApi.Handlers.handleChannel12(target, argument, channelResult);
        break;
      case 13:
        MessageApi.Handlers.handleChannel13(target, argument, channelResult);
        break;
      case 14:
        MessageApi.Handlers.handleChannel14(target, argument, channelResult);
        break;
      case 15:
        MessageApi.Handlers.handleChannel15(target, argument, channelResult);
        break;
      default:
        MessageApi.Handlers.handleChannel16(target, argument, channelResult);
        break;
    }
  }
}
