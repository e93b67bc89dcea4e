/*
 * Wraps fastjson serialization and parsing behind static helpers. Serialization funnels into one
 * method that adapts three plain Java functions into fastjson property, name and value filters.
 * The shorter overloads fill in the global config, the default features and a filter that drops
 * excluded names and turns null values into empty strings. The parse methods catch every failure:
 * object parsing returns null, while the TypeReference array parser returns an empty list for
 * unparseable or empty text and a null entry for each element that fails to convert.
 */
package shz.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.stream.IntStream;

import shz.core.NullHelp;
import shz.core.ToList;

/**
 * json 序列化
 */
public final class JsonHelp {
  private JsonHelp() {
    throw new IllegalStateException();
  }

  public static <T> String toJSONString(T t, SerializeConfig config, BiPredicate<String, Object> propertyFilter,
                                        BiFunction<String, Object, String> nameFilter, BiFunction<String, Object, Object> valueFilter,
                                        String dateFormat, int defaultFeatures, SerializerFeature... features) {
    // All three filters are always installed, so each function argument is called during
    // serialization. Each adapter ignores the owning object and passes only the name and the
    // value.
    return JSON.toJSONString(t, config, new SerializeFilter[]{
      (PropertyFilter) (object, name, value) -> propertyFilter.test(name, value),
      (NameFilter) (object, name, value) -> nameFilter.apply(name, value),
      (ValueFilter) (object, name, value) -> valueFilter.apply(name, value)}, dateFormat, defaultFeatures, features);
  }

  public static String toJSONString(Object obj, BiPredicate<String, Object> propertyFilter, BiFunction<String, Object, String> nameFilter,
                                    BiFunction<String, Object, Object> valueFilter, SerializerFeature... features) {
    return toJSONString(obj, SerializeConfig.globalInstance, propertyFilter, nameFilter, valueFilter, null,
        JSON.DEFAULT_GENERATE_FEATURE, features);
  }

  public static String toJSONString(Object obj, String[] exclude, SerializerFeature... features) {
    // The property filter keeps a property when exclude is blank or holds no equal name. Names
    // pass through unchanged, and null values become empty strings.
    return toJSONString(obj, (name, value) -> NullHelp.isBlank(exclude) || Arrays.stream(exclude).parallel().noneMatch(name::equals),
        (name, value) -> name, (name, value) -> value == null ? "" : value, features);
  }

  public static String toJSONString(Object obj, SerializerFeature... features) {
    return toJSONString(obj, null, features);
  }

  public static <T> T parseObject(String text, TypeReference<T> type, com.alibaba.fastjson.parser.Feature... features) {
    try {
      return JSON.parseObject(text, type, features);
    } catch (Throwable t) {
      return null;
    }
  }

  public static <T> T parseObject(String text, com.alibaba.fastjson.parser.Feature... features) {
    return parseObject(text, new TypeReference<T>() {
    }, features);
  }

  /**
   * Parses the whole text as a JSONArray first, and a parse failure, a null array or an empty
   * array gives an empty list. Each element is then read as a JSON object and converted to the
   * referenced type. An element that fails becomes a null entry rather than failing the whole
   * call.
   */
  public static <T> List<T> parseArray(String text, TypeReference<T> type) {
    JSONArray array;
    try {
      array = JSON.parseArray(text);
    } catch (Throwable t) {
      return Collections.emptyList();
    }
    if (array == null || array.size() == 0) {
      return Collections.emptyList();
    }
    return ToList.explicitCollect(IntStream.range(0, array.size()).mapToObj(i -> {
      try {
        return array.getJSONObject(i).toJavaObject(type);
      } catch (Throwable t1) {
        return null;
      }
    }), array.size());
  }

  public static <T> List<T> parseArray(String text) {
    return parseArray(text, new TypeReference<T>() {
    });
  }

  public static <T> T parseObject(String json, Class<T> cls,
                                  com.alibaba.fastjson.parser.Feature... features) {
    try {
      return JSON.parseObject(json, cls, features);
    } catch (Throwable t) {
      return null;
    }
  }

  public static <T> T parseObject(String json, Type type,
                                  com.alibaba.fastjson.parser.Feature... features) {
    try {
      return JSON.parseObject(json, type, features);
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * Unlike the TypeReference overload, any failure here returns null rather than an empty list.
   */
  public static <T> List<T> parseArray(String text, Class<T> cls, ParserConfig config) {
    try {
      return JSON.parseArray(text, cls, config);
    } catch (Throwable t) {
      return null;
    }
  }

  public static <T> List<T> parseArray(String text, Class<T> cls) {
    return parseArray(text, cls, ParserConfig.global);
  }
}
