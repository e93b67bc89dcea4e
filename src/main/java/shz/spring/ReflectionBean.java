/*
 * Adds static property-copy helpers on top of Spring's BeanUtils. Each copy is delegated to
 * ToObject.copyProperty, either into a given target or into a new instance of a class.
 */
package shz.spring;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanUtils;

import shz.core.ToList;
import shz.core.ToObject;
import shz.core.ToSet;

/**
 * spring 对象反射
 */
public class ReflectionBean extends BeanUtils {
  public static <T> T copy(Object source, T target) {
    return ToObject.copyProperty(source, target);
  }

  public static <T> T copy(Object source, T target, String... ignoreProperties) {
    // The ignored names become a set, and the predicate passes every property whose name is not in
    // it.
    Set<String> set = ToSet.asSet(ignoreProperties);
    return ToObject.copyProperty(source, target, s -> !set.contains(s));
  }

  public static <T> T copy(Object source, Class<T> cls) {
    return ToObject.copyProperty(source, cls);
  }

  public static <T> T copy(Object source, Class<T> cls, String... ignoreProperties) {
    Set<String> set = ToSet.asSet(ignoreProperties);
    return ToObject.copyProperty(source, cls, s -> !set.contains(s));
  }

  public static <T> List<T> copies(Collection<?> sources, Class<T> cls) {
    // Each source is copied into a new instance of cls, and the source count is passed to
    // ToList.explicitCollect.
    return ToList.explicitCollect(sources.stream().map(source -> ToObject.copyProperty(source, cls)), sources.size());
  }

  public static <T> List<T> copies(Collection<?> sources, Class<T> cls, String... ignoreProperties) {
    Set<String> set = ToSet.asSet(ignoreProperties);
    return ToList.explicitCollect(sources.stream().map(source -> ToObject.copyProperty(source, cls, s -> !set.contains(s))), sources.size());
  }

}
