/*
 * Checks each custom constraint against a valid value, a single blank space and an invalid value,
 * using the Spring-managed Validator from the booted example application. The Form fields carry
 * one annotation each. validateValue tests a candidate value against a named property's
 * constraints without building a Form. The two local enums supply the codes that the enum-backed
 * annotations look up.
 */
package shz.spring.valid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import javax.validation.Validator;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;

import shz.core.model.CodeValue;
import shz.spring.example.ExampleApplication;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
    properties = {"spring.auto.filter.reusable=true", "log.path=target/log", "shz.name=spring"})
@AutoConfigureMockMvc
class ValidationTest {
    // The only constant reports code 1, so "1" is a known code and "2" is not.
    enum Color implements shz.core.enums.IEnum<Integer, String> {
        RED;

        @Override
        public Integer getCode() {
            return 1;
        }
    }

    // codeValues lists only "apple", which defines the accepted values for the FRUIT type.
    enum Kind implements shz.core.enums.TypeEnum {
        FRUIT;

        @Override
        public List<CodeValue> codeValues() {
            return Collections.singletonList(new CodeValue("apple", "苹果"));
        }
    }

    static class Form {
        @LoginName
        String loginName;
        @Mobile
        String mobile;
        @Password
        String password;
        @Sex
        String sex;
        @SmsCode
        String smsCode;
        @Identity
        String identity;
        @IEnum(type = Color.class)
        Object color;
        @TypeEnum(type = Kind.class, name = "FRUIT")
        Object kind;
    }

    @Autowired
    Validator validator;

    @Test
    void eachAnnotationPassesGoodAndBlankAndRefusesBad() {
        // Each row is field name, accepted value, rejected value and the expected message. The
        // identity pair differs only in its final character.
        String[][] cases = {{"loginName", "zhang.san", "a", "登录名格式不正确"},
            {"mobile", "13800138000", "12800138000", "手机号格式不正确"}, {"password", "pass!123", "pw", "密码格式不正确"},
            {"sex", "1", "3", "性别格式不正确"}, {"smsCode", "A1B2", "a1", "验证码格式不正确"},
            {"identity", "11010519491231002X", "110105194912310021", "身份证号格式不正确"}, {"color", "1", "2", "枚举编码不存在"},
            {"kind", "apple", "pear", "类型不存在"}};
        for (String[] c : cases) {
            assertTrue(validator.validateValue(Form.class, c[0], c[1]).isEmpty(), c[0]);
            // A lone space must also pass, so every constraint lets blank input through.
            assertTrue(validator.validateValue(Form.class, c[0], " ").isEmpty(), c[0]);
            // Only the first violation is read. A bad value that produced no violation would throw
            // NoSuchElementException rather than fail the assertion.
            assertEquals(c[3], validator.validateValue(Form.class, c[0], c[2]).iterator().next().getMessage());
        }
    }
}
