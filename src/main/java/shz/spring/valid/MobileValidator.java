/*
 * Checks a mobile number against the annotation's regexp, or against a built-in pattern when
 * regexp is left as ".*". Blank strings pass.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.NullHelp;

/**
 * 手机号校验器
 *
 */
public class MobileValidator implements ConstraintValidator<Mobile, String> {
    String regexp;

    @Override
    public void initialize(Mobile constraintAnnotation) {
        // ".*" serves as the unset marker, so giving that exact pattern still selects the default.
        if (".*".equals(constraintAnnotation.regexp())) {
            regexp = "^(?:13[0-9]|14[5,7,9]|15(?:[0-3]|[5-9])|166|17[0,1,3,5,6,7,8]|18[0-9]|19[8|9])\\d{8}$";
        } else {
            regexp = constraintAnnotation.regexp();
        }
    }

    @Override
    public boolean isValid(String s, ConstraintValidatorContext context) {
        return NullHelp.isBlank(s) || s.matches(regexp);
    }
}
