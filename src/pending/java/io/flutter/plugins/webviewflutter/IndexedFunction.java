/*
 * A UnaryFunction whose invoke casts its argument to kotlin.f0_2 and always returns null. The kind
 * value only chooses which static Values holder is read, and kind 0 reads none.
 */
package io.flutter.plugins.webviewflutter;

import functions.UnaryFunction;

public final class IndexedFunction implements UnaryFunction {
  public final int kind;
  public IndexedFunction(int kind){
    this.kind = kind;
  }

  @Override
  public final Object invoke( Object obj){
    kotlin.f0_2 value = (kotlin.f0_2) obj;
    switch (kind){
      case 0:
        return null;
      case 1:
        int i1 = PrimaryIds.Values.value;
        return null;
      case 2:
        int i = SecondaryIds.Values.value;
        return null;
      default:
        int i2 = ExtraIds.Values.value;
        return null;
    }
  }
}
