/*
 * Holds the Spring application context, its bean factory and its environment in static fields that
 * are set once by setContext, and offers static lookups of beans, properties and placeholder
 * expressions on top of them. Work that needs the context can be passed to the set methods before
 * the context exists: those callbacks are queued and run in order when setContext first receives a
 * context, and run at once after that. Bean lookups swallow every failure and return null. The
 * supplier variants create a missing bean and register it as a singleton. It also registers bean
 * definitions for single or scanned classes, and invokes a bean method from string arguments.
 */
package shz.spring;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.ConstructorArgumentValues;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.env.Environment;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.ToObject;
import shz.core.constant.ArrayConstant;
import shz.core.constant.NullConstant;
import shz.core.msg.ClientFailureMsg;

/**
 * Spring Bean容器
 */
public final class BeanContainer {
  /**
   * Set only by the first setContext call with a non-null context, and null until then.
   */
  private static ApplicationContext context;
  private static DefaultListableBeanFactory beanFactory;
  private static Environment environment;

  private BeanContainer() {
    throw new IllegalStateException();
  }

  /**
   * Holds callbacks queued by set while no context exists. setContext runs them and then sets this
   * field to null, so it is used only before initialization.
   */
  private static List<Consumer<Void>> SET_LIST = new CopyOnWriteArrayList<>();

  /**
   * 初始化
   *
   * @param context
   */
  public static void setContext(ApplicationContext context) {
    // A null argument or any later call is ignored, so the first context wins and the queue is
    // drained only once.
    if (context == null || BeanContainer.context != null) {
      return;
    }

    BeanContainer.context = context;
    // The cast requires the context's autowire-capable factory to be a DefaultListableBeanFactory.
    beanFactory = (DefaultListableBeanFactory) BeanContainer.context.getAutowireCapableBeanFactory();
    environment = BeanContainer.context.getEnvironment();
    // The fields are assigned before draining, so each queued callback sees the context, the
    // factory and the environment.
    SET_LIST.forEach(consumer -> consumer.accept(null));
    SET_LIST.clear();
    SET_LIST = null;

    // A log.path from the Spring environment is copied into the JVM system properties only when no
    // non-blank system value exists, so an existing system value is kept.
    String logPath = environment.getProperty("log.path");
    if (NullHelp.nonBlank(logPath)) {
      Properties properties = System.getProperties();
      if (NullHelp.isBlank(properties.getProperty("log.path"))) {
        properties.setProperty("log.path", logPath);
      }
    }
  }

  public static ApplicationContext getContext() {
    return context;
  }

  public static DefaultListableBeanFactory getBeanFactory() {
    return beanFactory;
  }

  public static Environment getEnvironment() {
    return environment;
  }

  /**
   * Runs the setter now if the context is set, and otherwise queues it for setContext. The name-,
   * class-, property- and definition-based set variants all go through here.
   */
  public static void set(Consumer<Void> setter) {
    if (context == null) {
      SET_LIST.add(v -> setter.accept(null));
      return;
    }
    setter.accept(null);
  }

  // bean begin
  public static <T> T get(String name) {
    // Any failure is swallowed and yields null, including an unknown name or a context that is not
    // yet set.
    T bean = null;
    try {
      bean = (T) context.getBean(name);
    } catch (Throwable e) {
    }
    return bean;
  }

  public static <T> void set(String name, Consumer<T> setter) {
    set(v -> {
      setter.accept(get(name));
    });
  }

  /**
   * Falls back to the supplier when no bean exists under the name. A non-null result is registered
   * as a singleton under that name so that later lookups find it. Registration errors are ignored,
   * and the created object is still returned.
   */
  public static <T> T get(String name, Supplier<T> supplier) {
    T bean = get(name);
    if (bean != null) {
      return bean;
    }
    if (supplier == null) {
      return null;
    }
    bean = supplier.get();
    if (bean != null) {
      try {
        beanFactory.registerSingleton(name, bean);
      } catch (Throwable e) {
      }
    }
    return bean;
  }

  public static <T> void set(String name, Supplier<T> supplier, Consumer<T> setter) {
    set(v -> {
      setter.accept(get(name, supplier));
    });
  }

  public static <T> T get(Class<? extends T> cls) {
    T bean = null;
    try {
      bean = context.getBean(cls);
    } catch (Throwable e) {
    }
    return bean;
  }

  public static <T> void set(Class<? extends T> cls, Consumer<T> setter) {
    set(v -> {
      setter.accept(get(cls));
    });
  }

  /**
   * Works like the name variant, but the singleton is registered under the name that
   * AccessibleHelp.identify gives for the class.
   */
  public static <T> T get(Class<? extends T> cls, Supplier<T> supplier) {
    T bean = get(cls);
    if (bean != null) {
      return bean;
    }
    if (supplier == null) {
      return null;
    }
    bean = supplier.get();
    if (bean != null) {
      try {
        beanFactory.registerSingleton(AccessibleHelp.identify(cls), bean);
      } catch (Throwable e) {
      }
    }
    return bean;
  }

  public static <T> void set(Class<? extends T> cls, Supplier<T> supplier, Consumer<T> setter) {
    set(v -> {
      setter.accept(get(cls, supplier));
    });
  }

  /**
   * Tries the bean name first, then loads the class by name and looks up or creates a bean of that
   * type. A created instance is registered under the class-derived name, not under the given name.
   */
  public static <T> T get(String name, String className) {
    T bean = get(name);
    if (bean != null) {
      return bean;
    }
    Class<T> cls = AccessibleHelp.forName(className, true);
    if (cls == null) {
      return null;
    }
    return get(cls, () -> AccessibleHelp.newObject(cls));
  }

  public static <T> void set(String name, String className, Consumer<T> setter) {
    set(v -> {
      setter.accept(get(name, className));
    });
  }

  /**
   * For an AOP proxy, returns the class of the proxied target rather than the proxy class.
   */
  public static <T> Class<T> getBeanClass(Object bean) {
    return AopUtils.isAopProxy(bean) ? (Class<T>) AopUtils.getTargetClass(bean) : (Class<T>) bean.getClass();
  }

  /**
   * A shared discoverer. The two overloads below return the parameter names Spring can find for a
   * method or a constructor.
   */
  private static final DefaultParameterNameDiscoverer PND = new DefaultParameterNameDiscoverer();

  public static String[] getParameterNames(Method method) {
    return PND.getParameterNames(method);
  }

  public static String[] getParameterNames(Constructor<?> constructor) {
    return PND.getParameterNames(constructor);
  }

  /**
   * The definition is built for cls, but its bean class is then replaced by fbCls. The args are
   * bound as indexed constructor arguments in order, autowiring is by type, and the definition is
   * registered under the simple name of cls. For cls com.a.UserDao and args ("x", 3), index 0 gets
   * "x", index 1 gets 3, and the name is UserDao.
   */
  public static void registerBeanDefinition(Class<?> cls, Class<?> fbCls, Object... args) {
    BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition(cls);
    GenericBeanDefinition definition = (GenericBeanDefinition) builder.getRawBeanDefinition();
    ConstructorArgumentValues argumentValues = definition.getConstructorArgumentValues();
    for (int i = 0; i < args.length; i++) {
      argumentValues.addIndexedArgumentValue(i, args[i]);
    }
    definition.setBeanClass(fbCls);
    definition.setAutowireMode(GenericBeanDefinition.AUTOWIRE_BY_TYPE);
    beanFactory.registerBeanDefinition(cls.getSimpleName(), definition);
  }

  /**
   * Defers the registration through set until the context exists.
   */
  public static void safeRegisterBeanDefinition(Class<?> cls, Class<?> fbCls, Object... args) {
    set(v -> registerBeanDefinition(cls, fbCls, args));
  }

  /**
   * Scans the classes that AccessibleHelp.getClasses finds carrying the annotation and skips any
   * whose simple name is already a bean definition. Each remaining class is registered with the
   * constructor arguments that func returns for it.
   */
  public static <A extends Annotation> void registerBeanDefinitionAnnotatedWith(Class<A> aCls, Class<?> fbCls,
      Function<Class<?>, Object[]> func) {
    AccessibleHelp.getClasses(c -> c.isAnnotationPresent(aCls)).stream()
        .filter(c -> !context.containsBeanDefinition(c.getSimpleName()))
        .forEach(c -> registerBeanDefinition(c, fbCls, func.apply(c)));
  }

  public static <A extends Annotation> void safeRegisterBeanDefinitionAnnotatedWith(Class<A> aCls, Class<?> fbCls,
      Function<Class<?>, Object[]> func) {
    set(v -> registerBeanDefinitionAnnotatedWith(aCls, fbCls, func));
  }

  /**
   * Runs the same scan, but matches cls itself and every class assignable to it.
   */
  public static void registerBeanDefinitionChildes(Class<?> cls, Class<?> fbCls, Function<Class<?>, Object[]> func) {
    AccessibleHelp.getClasses(cls::isAssignableFrom).stream()
        .filter(c -> !context.containsBeanDefinition(c.getSimpleName()))
        .forEach(c -> registerBeanDefinition(c, fbCls, func.apply(c)));
  }

  public static void safeRegisterBeanDefinitionChildes(Class<?> cls, Class<?> fbCls, Function<Class<?>, Object[]> func) {
    set(v -> registerBeanDefinitionChildes(cls, fbCls, func));
  }

  /**
   * 获取表达式属性
   *
   * @param expression
   * @return
   */
  public static String getExpressionProperty(final String expression) {
    // Anything not wrapped in ${ and } is returned unchanged, including null and blank input.
    if (NullHelp.isBlank(expression) || !expression.startsWith("${") || !expression.endsWith("}")) {
      return expression;
    }
    // The first colon splits the key from the default, so a default may itself contain colons.
    int idx = expression.indexOf(':');
    if (idx == -1) {
      // Without a default, the result is whatever the environment returns for the key.
      return environment.getProperty(expression.substring(2, expression.length() - 1));
    }
    String key = expression.substring(2, idx);
    String value = environment.getProperty(key);
    // The default is used only when the value is blank and the key is absent. A key that is
    // present with a blank value returns that blank value. For "${port:8080}" with no port
    // property, the result is "8080".
    if (!NullHelp.nonBlank(value) && !environment.containsProperty(key)) {
      // A colon right before the closing brace, as in "${port:}", gives an empty default.
      if (idx == expression.length() - 2) {
        return "";
      }
      return expression.substring(idx + 1, expression.length() - 1);
    }
    return value;
  }

  /**
   * 安全依赖获取表达式属性
   *
   * @param expression
   * @param setter
   */
  public static void setExpressionProperty(final String expression, Consumer<String> setter) {
    set(v -> setter.accept(getExpressionProperty(expression)));
  }

  /**
   * 获取属性
   *
   * @param key
   * @return
   */
  public static String getProperty(String key) {
    return environment.getProperty(key);
  }

  /**
   * 安全依赖获取属性
   *
   * @param key
   * @param setter
   */
  public static void setProperty(String key, Consumer<String> setter) {
    set(v -> setter.accept(getProperty(key)));
  }

  /**
   * 对象的函数调用
   *
   * @param className
   * @param method
   * @param typeNames
   * @param strArgs
   * @return
   */
  public static <T> T invoke(String className, String method, String[] typeNames, String[] strArgs) {
    // Resolves the class and then requires a bean of that type from the context. Both checks go
    // through ClientFailureMsg.requireNon with the class name in the message.
    Class<?> cls = AccessibleHelp.forName(className);
    ClientFailureMsg.requireNon(cls == null, "类%s不存在", className);

    Object bean = get(cls);
    ClientFailureMsg.requireNon(bean == null, "实例不存在,类:%s", className);

    Class<?>[] ptypes;
    // Parameter types are loaded by name. An empty type list means a no-argument method, and
    // strArgs is then not examined.
    if (NullHelp.isEmpty(typeNames)) {
      ptypes = ArrayConstant.EMPTY_CLASS_ARRAY;
    } else {
      ptypes = new Class<?>[typeNames.length];
      Arrays.setAll(ptypes, i -> AccessibleHelp.forName(typeNames[i]));
    }

    Object[] args;
    if (NullHelp.isEmpty(ptypes)) {
      args = ArrayConstant.EMPTY_OBJECT_ARRAY;
    } else {
      // When there are parameters, strArgs must be present and match the type count one to one.
      ClientFailureMsg.requireNon(NullHelp.isEmpty(strArgs), "缺少参数");
      ClientFailureMsg.requireNon(strArgs.length != ptypes.length, "参数类型与值个数不一致");

      args = new Object[ptypes.length];
      Arrays.setAll(args, i -> {
        // Each string is first converted by ToObject.parse. When that yields null or the
        // NullConstant.OBJECT marker, the string is parsed as JSON into the parameter type.
        Object obj = ToObject.parse(strArgs[i], ptypes[i]);
        if (obj != null && obj != NullConstant.OBJECT) {
          return obj;
        }
        return JsonHelp.parseObject(strArgs[i], ptypes[i]);
      });
    }

    // The call is made on the bean found above, by method name and the resolved parameter types.
    return (T) AccessibleHelp.invoke(bean, method, ptypes, args);
  }
}
