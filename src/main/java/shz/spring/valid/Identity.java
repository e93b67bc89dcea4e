/*
 * Bean Validation constraint checked by IdentityValidator; unlike its sibling constraints it has
 * no regexp element.
 */
package shz.spring.valid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 身份证号校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IdentityValidator.class)
public @interface Identity {
    String message() default "身份证号格式不正确";

    // groups and payload are the elements Bean Validation expects on each constraint.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
