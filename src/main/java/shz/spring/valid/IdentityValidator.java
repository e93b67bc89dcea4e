/*
 * Accepts a blank string, or a string that RegexHelp.isIdentity accepts, so only a value that is
 * present has its format checked.
 */
package shz.spring.valid;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.NullHelp;
import shz.core.RegexHelp;

public class IdentityValidator implements ConstraintValidator<Identity, String> {

    @Override
    public boolean isValid(String s, ConstraintValidatorContext context) {
        return NullHelp.isBlank(s) || RegexHelp.isIdentity(s);
    }
}
