package androidx.compose.runtime.changelist;

import java.util.Arrays;

final class a_2 {

  private a_2() {
  }

  // String.format over the first count arguments, followed by the trailing text.
  public static String r(Object[] args, int count, String format, String tail) {
    return String.format(format, Arrays.copyOf(args, count)) + tail;
  }
}
