/*
 * Enums implementing this expose a code of type C through getCode.
 */
package shz.core.enums;

/**
 * 编码枚举
 */
public interface IEnum<C, V> {
  C getCode();
}
