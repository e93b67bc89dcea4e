/*
 * Reflection-based text parsing and field copying. parse returns NullConstant.OBJECT when it has
 * no rule for a type, and setField then keeps the original string and assigns only values that
 * AccessibleHelp.canCast accepts. fieldMap gathers instance fields made accessible, which
 * copyProperty uses to pair source and target fields by name.
 */
package shz.core;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import shz.core.constant.NullConstant;

/**
 * 转对象
 */
public final class ToObject {
  private ToObject() {
    throw new IllegalStateException();
  }

  /**
   * 字符串转为基本类型、包装类型、String、BigDecimal或BigInteger,其他类型返回NullConstant.OBJECT
   */
  public static Object parse(String s, Class<?> type) {
    // Primitive targets are boxed first, so int and Integer follow the same rules.
    Class<?> cls = MethodType.methodType(type).wrap().returnType();
    if (cls == String.class || s == null) {
      return s;
    }
    if (cls == Character.class) {
      return s.charAt(0);
    }
    try {
      if (cls == BigDecimal.class || cls == BigInteger.class) {
        // Text is trimmed, e.g. " 1.50 " gives BigDecimal 1.50.
        return cls.getConstructor(String.class).newInstance(s.trim());
      }
      if (MethodType.methodType(cls).unwrap().returnType().isPrimitive()) {
        // Wrappers use their static valueOf(String), e.g. " 12 " for int gives 12; bad digits
        // surface as a PRException caused by NumberFormatException, since of unwraps
        // InvocationTargetException.
        return cls.getMethod("valueOf", String.class).invoke(null, s.trim());
      }
    } catch (ReflectiveOperationException e) {
      throw PRException.of(e);
    }
    return NullConstant.OBJECT;
  }

  /**
   * 类(含父类)中名称满足条件的实例字段
   */
  public static Map<String, Field> fieldMap(Class<?> cls, Predicate<String> filter) {
    Map<String, Field> map = new HashMap<>();
    // Stops before Object; putIfAbsent keeps a subclass field over a same-named superclass field.
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers()) && filter.test(field.getName())) {
          field.setAccessible(true);
          map.putIfAbsent(field.getName(), field);
        }
      }
    }
    return map;
  }

  /**
   * 设置字段值,字段类型不符的值不设置
   *
   * @param filter 值过滤,为null时不过滤
   * @param mapper 值映射
   * @param def    映射结果为null时的默认值
   */
  public static void setField(Field field, Object target, Object value, Predicate<Object> filter,
      Function<Object, ?> mapper, Object def) {
    if (filter != null && !filter.test(value)) {
      return;
    }
    // mapper is applied unconditionally, so it must be non-null; the filter sees the raw value,
    // before mapping.
    Object val = mapper.apply(value);
    if (val == null) {
      val = def;
    }
    if (val instanceof String && field.getType() != String.class) {
      Object parsed = parse((String) val, field.getType());
      // For a type parse cannot handle, the string is kept, and the check below lets it through
      // only to a field that accepts String, such as Object.
      val = parsed == NullConstant.OBJECT ? val : parsed;
    }
    // Null is refused only by primitive fields; other values must be assignable after boxing.
    if (val == null ? field.getType().isPrimitive() : !AccessibleHelp.canCast(val.getClass(), field.getType())) {
      return;
    }
    try {
      field.set(target, val);
    } catch (IllegalAccessException e) {
      throw PRException.of(e);
    }
  }

  /**
   * 复制同名且类型相符的字段
   */
  public static <T> T copyProperty(Object source, T target, Predicate<String> filter) {
    if (source == null || target == null) {
      return target;
    }
    Map<String, Field> targetFields = fieldMap(target.getClass(), filter);
    fieldMap(source.getClass(), targetFields::containsKey).forEach((name, field) -> {
      Field targetField = targetFields.get(name);
      try {
        Object val = field.get(source);
        // Same rule as setField, but without parsing.
        if (val == null ? !targetField.getType().isPrimitive() : AccessibleHelp.canCast(val.getClass(), targetField.getType())) {
          targetField.set(target, val);
        }
      } catch (IllegalAccessException e) {
        throw PRException.of(e);
      }
    });
    return target;
  }

  public static <T> T copyProperty(Object source, T target) {
    return copyProperty(source, target, name -> true);
  }

  public static <T> T copyProperty(Object source, Class<T> cls, Predicate<String> filter) {
    return copyProperty(source, AccessibleHelp.newObject(cls), filter);
  }

  public static <T> T copyProperty(Object source, Class<T> cls) {
    return copyProperty(source, cls, name -> true);
  }
}
