/*
 * Stream and array collection into HashSet.
 */
package shz.core;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 转集合
 */
public final class ToSet {
  private ToSet() {
    throw new IllegalStateException();
  }

  /**
   * 按给定容量收集
   */
  public static <T> Set<T> explicitCollect(Stream<T> stream, int size) {
    // Capacity size*4/3+1 lets size elements fit under the default 0.75 load factor, e.g. 12 gives
    // 17, above 12/0.75 = 16.
    return stream.collect(Collectors.toCollection(() -> new HashSet<>(size * 4 / 3 + 1)));
  }

  @SafeVarargs
  public static <T> Set<T> asSet(T... values) {
    // A null array gives an empty set; duplicates collapse.
    return values == null ? new HashSet<>() : new HashSet<>(Arrays.asList(values));
  }
}
