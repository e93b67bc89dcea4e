/*
 * Checks that a value is one of the codes of the enum type named by the IEnum annotation.
 * initialize builds the code set once, and isValid only looks values up in it.
 */
package shz.spring.valid;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.ToSet;
import shz.core.msg.ServerFailureMsg;

public class IEnumValidator implements ConstraintValidator<IEnum, Object> {

    /**
     * Codes are held as strings, so a value of any type is compared by its toString form.
     */
    Set<String> codes;

    @Override
    public void initialize(IEnum constraintAnnotation) {
        String typeName = constraintAnnotation.type().getTypeName();
        List<shz.core.enums.IEnum<?, ?>> enums = AccessibleHelp.enumSet(typeName);
        ServerFailureMsg.requireNon(enums.isEmpty(), "枚举校验类型:%s不存在实例", typeName);
        codes = ToSet.explicitCollect(enums.stream().map(e -> e.getCode().toString()), enums.size());
    }

    @Override
    public boolean isValid(Object obj, ConstraintValidatorContext context) {
        // Blank values and IEnum instances pass. For a code Integer 1, which is stored as "1",
        // both "1" and 1 pass.
        return NullHelp.isBlank(obj) || obj instanceof shz.core.enums.IEnum || codes.contains(obj.toString());
    }
}
