/*
 * TernaryFunction that casts its arguments to an a_2 and two Paths and forwards them, preceded by
 * the stored boolean X, to x_2.H when t is 0 and to x_2.K for any other t. Its result is returned
 * unchanged. A wrong argument type throws ClassCastException before either call is made.
 */
package kotlin.io.path;

import functions.TernaryFunction;

import java.nio.file.Path;

public final class t_2 implements TernaryFunction {
  public final int t;
  public final boolean X;
  public t_2(boolean followLinks,int kind){
    this.t = kind;
    this.X = followLinks;
  }

  @Override
  public final Object invoke( Object first,  Object second,  Object third){
    switch (t){
      case 0:
        a_2 options = (a_2) first;
        Path target = (Path) second;
        Path source = (Path) third;
        return x_2.H(X,options,target,source);
      default:
        a_2 otherOptions = (a_2) first;
        Path otherTarget = (Path) second;
        Path otherSource = (Path) third;
        return x_2.K(X,otherOptions,otherTarget,otherSource);
    }
  }
}
