/*
 * Checks a verification code against the annotation's regexp, or against a built-in pattern when
 * regexp is left as ".*". Blank strings pass.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.NullHelp;

/**
 * 验证码校验器 regexp: 验证码正则格式表达式
 *
 */
public class SmsCodeValidator implements ConstraintValidator<SmsCode, String> {

    String regexp;

    @Override
    public void initialize(SmsCode constraintAnnotation) {
        if (".*".equals(constraintAnnotation.regexp())) {
            // The default accepts 4 to 6 digits or upper-case letters, so "ab12" fails and "AB12"
            // passes.
            regexp = "^[0-9A-Z]{4,6}$";
        } else {
            regexp = constraintAnnotation.regexp();
        }
    }

    @Override
    public boolean isValid(String s, ConstraintValidatorContext context) {
        return NullHelp.isBlank(s) || s.matches(regexp);
    }
}
