/*
 * Bean Validation constraint checked by TypeEnumValidator; type is fully qualified because this
 * annotation shares the simple name TypeEnum.
 */
package shz.spring.valid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 类型校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = TypeEnumValidator.class)
public @interface TypeEnum {
    // Neither type nor name has a default, so every use must set both.
    String message() default "类型不存在";

    /**
     * 实现shz.core.enums.TypeEnum的枚举类
     */
    Class<? extends shz.core.enums.TypeEnum> type();

    /**
     * 枚举实例名
     */
    String name();

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
