/*
 * Comparator that passes its two stored Comparators, X then Y, plus the compared pair to d_2.b
 * when t is 0, and to d_2.d for any other t.
 */
package kotlin.comparisons;

import java.util.Comparator;

public final class c_2 implements Comparator {

  public final int  t;

  public final  Comparator X;

  public final  Comparator Y;
  public c_2(Comparator first,Comparator second,int kind){
    this.t = kind;
    this.X = first;
    this.Y = second;
  }

  @Override
  public final int compare(  Object left,   Object right){
    switch (t){
      case 0:
        return d_2.b(X,Y,left,right);
      default:
         return d_2.d(X,Y,left,right);
    }
  }
}
