/*
 * Integration tests that start ExampleApplication on a random port and check BeanContainer's
 * static access to the running context. They cover lookup by name and type, creation from a class
 * name, property and placeholder reading, factory-backed beans for annotated interfaces and
 * reflective calls with string arguments. The shz.name property set below is the value
 * readsProperties expects.
 */
package shz.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.context.ApplicationContext;

import shz.core.PRException;
import shz.spring.example.ExampleApplication;
import shz.spring.example.ExampleController;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
    properties = {"spring.auto.filter.reusable=true", "log.path=target/log", "shz.name=spring"})
@AutoConfigureMockMvc
class BeanContainerTest {
  @Autowired
  ApplicationContext context;

  @Retention(RetentionPolicy.RUNTIME)
  @interface Remote {
  }

  @Remote
  interface Greeter {
  }

  // FactoryBean producing a String that names the type it was built for.
  public static class RemoteFactory implements FactoryBean<String> {
    private final Class<?> type;

    public RemoteFactory(Class<?> type) {
      this.type = type;
    }

    @Override
    public String getObject() {
      return "remote " + type.getSimpleName();
    }

    @Override
    public Class<?> getObjectType() {
      return String.class;
    }
  }

  public static class Adder {
    public int add(int a, Map<String, Integer> b) {
      return a + b.get("x");
    }
  }

  @Test
  void getsAndSetsBeans() {
    assertSame(context.getBean(ExampleController.class), BeanContainer.get("exampleController"));
    assertSame(context.getBean(ExampleController.class), BeanContainer.get(ExampleController.class));
    // With no bean named "none", the class name is expected to supply one, and a later lookup by
    // type must return that same instance.
    Object made = BeanContainer.get("none", "java.util.ArrayList");
    assertSame(made, BeanContainer.get(ArrayList.class));
    AtomicBoolean ran = new AtomicBoolean();
    BeanContainer.set(v -> ran.set(true));
    assertTrue(ran.get());
  }

  @Test
  void registersBeanDefinitionsOfAnnotatedClasses() {
    // The argument function passes each annotated class to RemoteFactory's constructor, so Greeter
    // yields a bean named "Greeter" whose value is "remote Greeter".
    BeanContainer.registerBeanDefinitionAnnotatedWith(Remote.class, RemoteFactory.class, cls -> new Object[]{cls});
    assertEquals("remote Greeter", context.getBean("Greeter"));
  }

  @Test
  void readsProperties() {
    assertEquals("spring", BeanContainer.getProperty("shz.name"));
    assertEquals("spring", BeanContainer.getExpressionProperty("${shz.name}"));
    // The text after the colon is the default for a missing key; an empty default gives "", and
    // text without ${} comes back unchanged.
    assertEquals("default", BeanContainer.getExpressionProperty("${missing:default}"));
    assertEquals("", BeanContainer.getExpressionProperty("${missing:}"));
    assertEquals("plain", BeanContainer.getExpressionProperty("plain"));
  }

  @Test
  void invokesWithParsedArguments() {
    // Provides an Adder bean through the supplier so invoke can find one by class name.
    BeanContainer.get(Adder.class, Adder::new);
    // Types are given as names and values as strings; "2" becomes the int and the JSON text the
    // Map, so 2 + 3 = 5.
    assertEquals(5, (Integer) BeanContainer.invoke(Adder.class.getName(), "add", new String[]{"int", "java.util.Map"},
        new String[]{"2", "{\"x\":3}"}));
  }

  @Test
  void invokeRefusesUnknownClassAndWrongArgumentCount() {
    BeanContainer.get(Adder.class, Adder::new);
    // The exact messages are asserted: an unknown class, and one parameter type against two
    // values.
    assertEquals("类no.Such不存在",
        assertThrows(PRException.class, () -> BeanContainer.invoke("no.Such", "add", null, null)).getMessage());
    assertEquals("参数类型与值个数不一致", assertThrows(PRException.class,
        () -> BeanContainer.invoke(Adder.class.getName(), "add", new String[]{"int"}, new String[]{"1", "2"})).getMessage());
  }
}
