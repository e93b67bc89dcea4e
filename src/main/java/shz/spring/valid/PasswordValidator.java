/*
 * Checks a password against the annotation's regexp, or against a built-in pattern when regexp is
 * left as ".*". Blank strings pass.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.NullHelp;

/**
 * 密码校验器<br> regexp: 密码正则格式表达式
 *
 */
public class PasswordValidator implements ConstraintValidator<Password, String> {

    String regexp;

    @Override
    public void initialize(Password constraintAnnotation) {
        if (".*".equals(constraintAnnotation.regexp())) {
            // The default accepts 4 to 16 characters drawn from letters, digits and ASCII
            // punctuation, with no spaces.
            regexp = "^[a-zA-Z0-9!\"#\\$%&'\\(\\)\\*\\+,-\\./:;<=>\\?@\\[\\\\\\]\\^_`\\{\\|\\}~]{4,16}$";
        } else {
            regexp = constraintAnnotation.regexp();
        }
    }

    @Override
    public boolean isValid(String s, ConstraintValidatorContext context) {
        // A blank password is valid here, so a required field needs a further constraint.
        return NullHelp.isBlank(s) || s.matches(regexp);
    }
}
