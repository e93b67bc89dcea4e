/*
 * Bean Validation constraint for fields and parameters, checked by SmsCodeValidator, with the
 * message and pattern open to override.
 */
package shz.spring.valid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 验证码校验
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = SmsCodeValidator.class)
public @interface SmsCode {
    String message() default "验证码格式不正确";

    // The default .* matches any string.
    String regexp() default ".*";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
