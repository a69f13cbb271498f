/*
 * UnaryFunction that casts its argument to a String and passes the stored ArrayList plus that
 * string to p_2.g when t is 0, otherwise to A_2.a, returning that result.
 */
package kotlin.io;

import functions.UnaryFunction;

import java.util.ArrayList;

public final class o_2  implements UnaryFunction {
  public final int  t;
  public final  ArrayList  X;
  public o_2(ArrayList list,int kind){
    this.t = kind;
    this.X = list;
  }

  @Override
  public final Object invoke( Object obj){
    switch (t){
      case 0:
        String path = (String) obj;
        return p_2.g(X,path);
      default:
        String otherPath = (String) obj;
        return A_2.a(X,otherPath);
    }
  }
}
