/*
 * Shared text layouts for dates and times, read by the string converters; DateTimeFormatter is
 * immutable, so one instance serves every thread.
 */
package shz.core;

import java.time.format.DateTimeFormatter;

/**
 * 时间格式
 */
public final class TimeHelp {
  private TimeHelp() {
    throw new IllegalStateException();
  }

  public static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd");
  public static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  public static final DateTimeFormatter TIME_PATTERN = DateTimeFormatter.ofPattern("HH:mm:ss");
}
