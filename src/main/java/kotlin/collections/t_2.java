/*
 * Exposes Arrays.asList, giving a fixed-size list backed by the array.
 */
package kotlin.collections;

import java.util.Arrays;
import java.util.List;

final class t_2 {

  public t_2() {
  }

  public static <T> List<T> a(T[] array) {
    return Arrays.asList(array);
  }
}
