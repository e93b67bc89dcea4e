/*
 * Checks a value against the codes of one named constant of a TypeEnum type. initialize picks that
 * constant by the annotation's name and reports a blank name, an empty type, an unknown name or a
 * constant with no codes through ServerFailureMsg. isValid compares the value's toString with the
 * constant's codes.
 */
package shz.spring.valid;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.ToSet;
import shz.core.model.CodeValue;
import shz.core.msg.ServerFailureMsg;

public class TypeEnumValidator implements ConstraintValidator<TypeEnum, Object> {

    shz.core.enums.TypeEnum typeEnum;

    @Override
    public void initialize(TypeEnum constraintAnnotation) {
        String typeName = constraintAnnotation.type().getTypeName();
        String enumName = constraintAnnotation.name();
        ServerFailureMsg.requireNon(NullHelp.isBlank(enumName), "类型校验枚举名为空");
        List<shz.core.enums.TypeEnum> enums = AccessibleHelp.enumSet(typeName);
        ServerFailureMsg.requireNon(enums.isEmpty(), "类型校验类型:%s不存在实例", typeName);
        // Takes the first constant whose name() equals the annotation name, or null when none
        // matches, which the next check reports.
        typeEnum = enums.stream().filter(e -> enumName.equals(e.name())).findFirst().orElse(null);
        ServerFailureMsg.requireNon(typeEnum == null, "类型校验类型:%s不存在:%s的TypeEnum实例", typeName, enumName);
        ServerFailureMsg.requireNon(NullHelp.isEmpty(typeEnum.codeValues()), "类型校验类型:%s,实例:%s不存在类型", typeName, enumName);
    }

    @Override
    public boolean isValid(Object obj, ConstraintValidatorContext context) {
        // Blank values pass before any lookup.
        if (NullHelp.isBlank(obj)) return true;
        List<CodeValue> values = typeEnum.codeValues();
        if (NullHelp.isEmpty(values)) return true;
        // The set is rebuilt from codeValues() on every call. With codes "M" and "F", the value
        // "M" passes and "X" fails.
        Set<String> set = ToSet.explicitCollect(values.stream().map(CodeValue::getCode), values.size());
        return set.contains(obj.toString());
    }
}
