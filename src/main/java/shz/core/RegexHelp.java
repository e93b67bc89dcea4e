/*
 * Validation of identity-card numbers by pattern and check character.
 */
package shz.core;

/**
 * 正则校验
 */
public final class RegexHelp {
  private RegexHelp() {
    throw new IllegalStateException();
  }

  /**
   * 身份证号: 15位数字,或17位数字加GB 11643校验位
   */
  public static boolean isIdentity(String s) {
    if (s == null || s.matches("\\d{15}")) {
      return s != null;
    }
    if (!s.matches("\\d{17}[\\dX]")) {
      return false;
    }
    int sum = 0;
    for (int i = 0; i < 17; i++) {
      // The weight is 2^(17-i) mod 11, e.g. 7 for the first digit and 2 for the seventeenth; a sum
      // with remainder 2 selects check character X.
      sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
    }
    return "10X98765432".charAt(sum % 11) == s.charAt(17);
  }
}
