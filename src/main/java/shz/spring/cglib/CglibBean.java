/*
 * Copies properties into a target object, either from another bean through cached cglib BeanCopier
 * instances or from a Map by matching keys to field names. Every copy and copies overload funnels
 * into copy(Object, T, Converter), and the class-based overloads first create a fresh instance.
 * The optional Converter is applied on both paths and receives the target field type and the
 * setter name.
 */
package shz.spring.cglib;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.springframework.cglib.beans.BeanCopier;
import org.springframework.cglib.core.Converter;

import shz.core.AccessibleHelp;
import shz.core.ToList;
import shz.core.ToObject;

/**
 * cglib bean操作
 *
 */
public final class CglibBean {

	/**
	 * Blocks instantiation, including through reflection.
	 */
	private CglibBean() {
		throw new IllegalStateException();
	}

	/**
	 * bean对象复制
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(Object source, T target, Converter converter) {
		// A null target gives null, and a null source leaves the target untouched. So with the
		// class overloads a null source yields a newly created, unpopulated instance: a null entry
		// passed to copies becomes an empty object in the output list.
		if (target == null) {
			return null;
		}
		if (source == null) {
			return target;
		}
		// Maps skip BeanCopier and go through field-by-field assignment.
		if (source instanceof Map) {
			return copy0((Map<String, ?>)source, target, converter);
		}
		getBeanCopier(source.getClass(), target.getClass(), converter != null).copy(source, target, converter);
		return target;
	}

	/**
	 * map转对象
	 * 
	 */
	private static <T> T copy0(Map<String, ?> source, T target, Converter converter) {
		if (source.isEmpty()) {
			return target;
		}
		// Only fields whose names appear as keys in the map are set; other keys and other fields
		// are ignored.
		Map<String, Field> fieldMap = ToObject.fieldMap(target.getClass(), source::containsKey);
		if (fieldMap.isEmpty()) {
			return target;
		}
		if (converter == null) {
			fieldMap.forEach((k, v) -> ToObject.setField(v, target, source.get(k), null, Function.identity(), null));
		} else {
			// Each value goes through convert with the field type and a setter name, the same
			// arguments BeanCopier passes to a Converter, so one converter works for both the map
			// path and the bean path.
			fieldMap.forEach(
				(k, v) -> ToObject.setField(v, target, converter.convert(source.get(k), v.getType(), setterName(v)), null, Function.identity(),
					null));
		}
		return target;
	}

	private static final Map<Field, String> FIELD_SETTER_NAME_CACHE = new ConcurrentHashMap<>(128);

	/**
	 * 字段对应的setter方法名（缓存）
	 */
	private static String setterName(Field field) {
		// Cached per Field. It prefixes "set" and upper-cases the first character only when it is
		// an ASCII lowercase letter, so "userName" gives "setUserName" and "_id" gives "set_id".
		return FIELD_SETTER_NAME_CACHE.computeIfAbsent(field, k -> {
			char[] chars = field.getName().toCharArray();
			char[] result = new char[chars.length + 3];
			result[0] = 's';
			result[1] = 'e';
			result[2] = 't';
			System.arraycopy(chars, 0, result, 3, chars.length);
			if (result[3] >= 'a' && result[3] <= 'z') {
				result[3] -= 'a' - 'A';
			}
			return new String(result);
		});
	}

	/**
	 * bean copier缓存
	 */
	private static final Map<String, BeanCopier> BEAN_COPIER_MAP = new ConcurrentHashMap<>(128);

	/**
	 * 缓存获取bean copier
	 *
	 * @param source       源类
	 * @param target       目标类
	 * @param useConverter 是否使用转换器
	 */
	private static BeanCopier getBeanCopier(Class<?> source, Class<?> target, boolean useConverter) {
		// The key joins both type names and the converter flag, because a copier generated with
		// useConverter false ignores any converter; "a.A:b.B:true" and "a.A:b.B:false" are
		// therefore separate entries.
		return BEAN_COPIER_MAP.computeIfAbsent(source.getTypeName() + ":" + target.getTypeName() + ":" + useConverter,
			k -> BeanCopier.create(source, target, useConverter));
	}

	/**
	 * bean对象复制
	 *
	 */
	public static <T> T copy(Object source, T target) {
		return copy(source, target, null);
	}

	/**
	 * bean对象复制
	 * 
	 */
	public static <T> T copy(Object source, Class<T> cls, Converter converter) {
		return copy(source, AccessibleHelp.newObject(cls), converter);
	}

	/**
	 * bean对象复制
	 * 
	 */
	public static <T> T copy(Object source, Class<T> cls) {
		return copy(source, AccessibleHelp.newObject(cls), null);
	}

	/**
	 * bean集合复制
	 * 
	 */
	public static <T> List<T> copies(Collection<?> sources, Class<T> cls, Converter converter) {
		// The output keeps the source order and length.
		return ToList.explicitCollect(sources.stream().map(source -> copy(source, cls, converter)), sources.size());
	}

	/**
	 * bean集合复制
	 * 
	 */
	public static <T> List<T> copies(Collection<?> sources, Class<T> cls) {
		return copies(sources, cls, null);
	}
}
