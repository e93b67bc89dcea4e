/*
 * Bean Validation constraint for fields and parameters, checked by IEnumValidator; runtime
 * retention lets the validator see it, and type spells out shz.core.enums.IEnum because this
 * annotation shares the simple name.
 */
package shz.spring.valid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 枚举编码校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IEnumValidator.class)
public @interface IEnum {
    String message() default "枚举编码不存在";

    /**
     * 实现shz.core.enums.IEnum的枚举类
     */
    Class<? extends shz.core.enums.IEnum<?, ?>> type();

    // groups and payload are elements Bean Validation requires on every constraint.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
