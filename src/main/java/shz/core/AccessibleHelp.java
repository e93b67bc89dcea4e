/*
 * Reflection helpers for loading classes by name, building instances, scanning the class path,
 * calling methods up the superclass chain and checking assignability with boxing. forName is the
 * shared lookup: getClasses and enumSet pass names to it and treat its null as absent. newObject
 * and invoke rethrow through PRException.of, so a target that throws surfaces with its own
 * exception rather than InvocationTargetException.
 */
package shz.core;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * 反射访问
 */
public final class AccessibleHelp {
  private AccessibleHelp() {
    throw new IllegalStateException();
  }

  /**
   * Class.forName cannot load names such as "int", so forName matches these first; void is not in
   * the list.
   */
  private static final List<Class<?>> PRIMITIVES = Arrays.asList(boolean.class, byte.class, char.class, short.class,
      int.class, long.class, float.class, double.class);

  /**
   * 加载类,不存在返回null
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> forName(String name, boolean initialize) {
    for (Class<?> cls : PRIMITIVES) {
      if (cls.getName().equals(name)) {
        return (Class<T>) cls;
      }
    }
    // Falls back to this class's loader when the thread has no context loader.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    try {
      return (Class<T>) Class.forName(name, initialize, loader == null ? AccessibleHelp.class.getClassLoader() : loader);
    } catch (Throwable t) {
      // Any failure, linkage errors included, yields null.
      return null;
    }
  }

  public static <T> Class<T> forName(String name) {
    return forName(name, true);
  }

  /**
   * 无参构造创建实例
   */
  public static <T> T newObject(Class<T> cls) {
    try {
      Constructor<T> constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    } catch (Throwable t) {
      throw PRException.of(t);
    }
  }

  /**
   * 类的标识名
   */
  public static String identify(Class<?> cls) {
    return cls.getTypeName();
  }

  /**
   * 扫描类路径(目录与jar)中满足条件的类,不初始化
   */
  public static List<Class<?>> getClasses(Predicate<Class<?>> filter) {
    List<Class<?>> classes = new ArrayList<>();
    // Entries that are neither a directory nor a file are skipped, and an IOException drops only
    // its own entry.
    for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
      File file = new File(path);
      try {
        if (file.isDirectory()) {
          try (Stream<Path> paths = Files.walk(file.toPath())) {
            paths.forEach(p -> addClass(file.toPath().relativize(p).toString(), filter, classes));
          }
        } else if (file.isFile()) {
          try (JarFile jar = new JarFile(file)) {
            jar.stream().map(JarEntry::getName).forEach(name -> addClass(name, filter, classes));
          }
        }
      } catch (IOException ignored) {
      }
    }
    return classes;
  }

  private static void addClass(String name, Predicate<Class<?>> filter, List<Class<?>> classes) {
    if (!name.endsWith(".class")) {
      return;
    }
    // Strips the 6-character .class suffix and maps both the platform separator and '/' (used by
    // jar entries) to dots, e.g. shz/core/NullHelp.class becomes shz.core.NullHelp.
    Class<?> cls = forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.').replace('/', '.'), false);
    // A filter that throws only excludes that class; the scan goes on.
    try {
      if (cls != null && filter.test(cls)) {
        classes.add(cls);
      }
    } catch (Throwable ignored) {
    }
  }

  /**
   * 调用对象(含父类)的方法
   */
  public static Object invoke(Object bean, String method, Class<?>[] ptypes, Object[] args) {
    // The nearest class declaring the method with exactly these parameter types wins, so an
    // override is used over the inherited version; interfaces are not searched.
    for (Class<?> cls = bean.getClass(); cls != null; cls = cls.getSuperclass()) {
      Method m;
      try {
        m = cls.getDeclaredMethod(method, ptypes);
      } catch (NoSuchMethodException e) {
        continue;
      }
      try {
        m.setAccessible(true);
        return m.invoke(bean, args);
      } catch (Throwable t) {
        throw PRException.of(t);
      }
    }
    throw new PRException("方法" + method + "不存在");
  }

  /**
   * from能否赋值给to(含装箱)
   */
  public static boolean canCast(Class<?> from, Class<?> to) {
    // Both sides are boxed first: int to Integer and Integer to Number pass, but int to long fails
    // because Integer is not assignable to Long.
    return MethodType.methodType(to).wrap().returnType().isAssignableFrom(MethodType.methodType(from).wrap().returnType());
  }

  /**
   * 枚举类型的全部实例
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> enumSet(String typeName) {
    Class<?> cls = forName(typeName);
    // A missing or non-enum type gives an empty modifiable list; otherwise a fixed-size list of
    // the constants in declaration order.
    return cls == null || !cls.isEnum() ? new ArrayList<>() : (List<T>) Arrays.asList(cls.getEnumConstants());
  }
}
