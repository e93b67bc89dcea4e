/*
 * Null and emptiness checks used by the converters and other helpers; isBlank inspects the runtime
 * type, while the isEmpty overloads take one declared type and do no trimming.
 */
package shz.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 空值判断
 */
public final class NullHelp {
  private NullHelp() {
    throw new IllegalStateException();
  }

  /**
   * null、空白字符串、空数组、空集合或空Map
   */
  public static boolean isBlank(Object obj) {
    if (obj == null) {
      return true;
    }
    if (obj instanceof CharSequence) {
      // Trimming makes whitespace-only text such as "  " blank.
      return obj.toString().trim().isEmpty();
    }
    if (obj instanceof Collection) {
      return ((Collection<?>) obj).isEmpty();
    }
    if (obj instanceof Map) {
      return ((Map<?, ?>) obj).isEmpty();
    }
    // Any other object, such as Integer 0, is not blank; a zero-length array of any component type
    // is.
    return obj.getClass().isArray() && Array.getLength(obj) == 0;
  }

  public static boolean nonBlank(Object obj) {
    return !isBlank(obj);
  }

  public static boolean isEmpty(Object[] array) {
    return array == null || array.length == 0;
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  /**
   * 条件成立时抛出异常
   */
  public static void requireNon(boolean condition) {
    // The condition states the failure, so true throws.
    if (condition) {
      throw new PRException("条件不满足");
    }
  }
}
