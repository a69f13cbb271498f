/*
 * Comparator whose compare delegates to one of three static methods of d_2, picked by t. Kinds 0
 * and 1 cast X to a Comparator, any other kind casts it to a UnaryFunction array. A mismatched X
 * throws ClassCastException.
 */
package kotlin.comparisons;

import functions.UnaryFunction;

import java.util.Comparator;

public final class b_2  implements Comparator {
  public final int  t;
  public final Object X;
  public b_2(Object target,int kind){
    this.t = kind;
    this.X = target;
  }

  @Override
  public final int compare(  Object left,   Object right){
    switch (t){
      case 0:
         return d_2.a((Comparator) X,left,right);
      case 1:
         return d_2.e((Comparator) X,left,right);
      default:
         return d_2.c((UnaryFunction[]) X,left,right);
    }
  }
}
