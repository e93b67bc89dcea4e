/*
 * Holds a code and a value fixed at construction.
 */
package shz.core.model;

/**
 * 编码与值
 */
public class CodeValue {
  private final Object code;
  private final Object value;

  public CodeValue(Object code, Object value) {
    this.code = code;
    this.value = value;
  }

  public String getCode() {
    // String.valueOf turns a null code into "null" and numeric codes into text.
    return String.valueOf(code);
  }
}
