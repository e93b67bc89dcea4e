/*
 * A sentinel compared by identity; ToObject.parse returns it for types it cannot convert.
 */
package shz.core.constant;

/**
 * 空值常量
 */
public final class NullConstant {
  private NullConstant() {
    throw new IllegalStateException();
  }

  /**
   * 无值标记
   */
  public static final Object OBJECT = new Object();
}
