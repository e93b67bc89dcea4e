/*
 * Checks a login name against the annotation's regexp, or against a built-in pattern when regexp
 * is left as ".*". Blank strings pass.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.NullHelp;

/**
 * 登录字段校验器
 *
 */
public class LoginNameValidator implements ConstraintValidator<LoginName, String> {
    String regexp;

    @Override
    public void initialize(LoginName constraintAnnotation) {
        if (".*".equals(constraintAnnotation.regexp())) {
            regexp = "^[a-zA-Z0-9·•.]{3,20}$";
        } else {
            regexp = constraintAnnotation.regexp();
        }
    }

    @Override
    public boolean isValid(String s, ConstraintValidatorContext context) {
        // String.matches must match the whole string, so "ab" fails the default's 3 to 20 length.
        return NullHelp.isBlank(s) || s.matches(regexp);
    }
}
