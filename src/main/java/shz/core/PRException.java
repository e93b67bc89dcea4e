/*
 * Unchecked exception shared by the helpers, with of as the wrapping point for caught throwables.
 */
package shz.core;

import java.lang.reflect.InvocationTargetException;

/**
 * 运行时异常
 */
public class PRException extends RuntimeException {
  public PRException(String message) {
    super(message);
  }

  public PRException(Throwable cause) {
    super(cause);
  }

  /**
   * 包装异常,反射调用异常取其原因
   */
  public static PRException of(Throwable t) {
    if (t instanceof InvocationTargetException) {
      t = ((InvocationTargetException) t).getTargetException();
    }
    // An existing PRException is returned as is, so rewrapping does not nest.
    return t instanceof PRException ? (PRException) t : new PRException(t);
  }
}
