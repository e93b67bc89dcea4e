/*
 * Unit tests, run without a Spring context, for JSON conversion, reflection and cglib copying, and
 * cglib proxies. All of them use Item, whose note and since fields have no accessors, so only
 * field-level copying reaches them. The tests read those private fields directly, which Java
 * allows inside the enclosing class.
 */
package shz.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import shz.core.PRException;
import shz.spring.cglib.CglibBean;
import shz.spring.cglib.CglibProxy;

class HelpersTest {
  public static class Item {
    private int count;
    private String name;
    private Object note;
    private Date since;

    public Item() {
    }

    Item(int count, String name) {
      this.count = count;
      this.name = name;
    }

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }
  }

  @Test
  void jsonHelpExcludesAndParsesBack() {
    // Only count is expected: name is excluded, and note and since are null.
    String json = JsonHelp.toJSONString(new Item(2, "pen"), new String[]{"name"});
    assertEquals("{\"count\":2}", json);
    assertEquals(2, JsonHelp.parseObject(json, Item.class).getCount());
    assertEquals(2, JsonHelp.parseArray("[" + json + "]", Item.class).get(0).getCount());
  }

  @Test
  void reflectionBeanCopies() {
    // The trailing "name" is excluded from the copy, leaving the new target's name null.
    Item copy = ReflectionBean.copy(new Item(2, "pen"), new Item(), "name");
    assertEquals(2, copy.getCount());
    assertNull(copy.getName());
    assertEquals("pen", ReflectionBean.copies(Collections.singletonList(new Item(2, "pen")), Item.class).get(0).getName());
  }

  @Test
  void cglibBeanCopies() {
    assertEquals("pen", CglibBean.copy(new Item(2, "pen"), Item.class).getName());
    // The third argument rewrites each copied value; upper-casing strings turns "pen" into "PEN".
    assertEquals("PEN", CglibBean.copy(new Item(2, "pen"), Item.class,
        (value, type, setter) -> value instanceof String ? ((String) value).toUpperCase() : value).getName());
    Map<String, Object> map = new HashMap<>();
    map.put("count", "3");
    map.put("note", "pen");
    map.put("since", "2020-01-02");
    // From a map, "3" is expected to become int 3, "pen" to go into the Object field as is, the
    // date text to leave the Date field null, and a null count to leave 0.
    Item item = CglibBean.copy(map, new Item());
    assertEquals(3, item.getCount());
    assertEquals("pen", item.note);
    assertNull(item.since);
    map.put("count", null);
    assertEquals(0, CglibBean.copy(map, new Item()).getCount());
  }

  @Test
  void cglibProxyReturnsExecutorResultAndPassesObjectMethods() {
    Item bean = new Item(2, "pen");
    // The executor's result replaces the call, so getName returns "getName", while toString still
    // reaches the bean.
    Item proxy = CglibProxy.getProxy(bean, param -> param.getMethod().getName());
    assertEquals("getName", proxy.getName());
    assertEquals(bean.toString(), proxy.toString());
  }

  @Test
  void cglibProxyRefusesNullForPrimitiveReturn() {
    // The method reference builds the proxy before assertThrows runs, so only getCount, whose
    // executor returns null for an int, is expected to throw.
    assertThrows(PRException.class, CglibProxy.getProxy(new Item(), param -> null)::getCount);
  }
}
