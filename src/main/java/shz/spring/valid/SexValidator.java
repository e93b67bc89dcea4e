/*
 * Checks a sex value against the annotation's regexp, or against a built-in pattern when regexp is
 * left as ".*". Blank strings pass.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.NullHelp;

/**
 * 性别校验器
 *
 */
public class SexValidator implements ConstraintValidator<Sex, String> {
    String regexp;

    @Override
    public void initialize(Sex constraintAnnotation) {
        if (".*".equals(constraintAnnotation.regexp())) {
            regexp = "^0|1|2$";
        } else {
            regexp = constraintAnnotation.regexp();
        }
    }

    @Override
    public boolean isValid(String s, ConstraintValidatorContext context) {
        // A null or blank value counts as valid, so this check alone does not make the field
        // required.
        return NullHelp.isBlank(s) || s.matches(regexp);
    }
}
