/*
 * Client-side precondition helper; String.format runs only when the check fails, e.g. requireNon(n
 * < 0, "bad count %d", n) with n = -1 throws PRException("bad count -1").
 */
package shz.core.msg;

import shz.core.PRException;

/**
 * 客户端失败信息
 */
public final class ClientFailureMsg {
  private ClientFailureMsg() {
    throw new IllegalStateException();
  }

  /**
   * 条件成立时抛出带格式化信息的异常
   */
  public static void requireNon(boolean condition, String format, Object... args) {
    if (condition) {
      throw new PRException(String.format(format, args));
    }
  }
}
