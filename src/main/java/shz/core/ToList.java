/*
 * Stream collection into a presized ArrayList.
 */
package shz.core;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 转列表
 */
public final class ToList {
  private ToList() {
    throw new IllegalStateException();
  }

  /**
   * 按给定容量收集
   */
  public static <T> List<T> explicitCollect(Stream<T> stream, int size) {
    // size is only the initial capacity, not a limit; a negative size makes ArrayList throw
    // IllegalArgumentException.
    return stream.collect(Collectors.toCollection(() -> new ArrayList<>(size)));
  }
}
