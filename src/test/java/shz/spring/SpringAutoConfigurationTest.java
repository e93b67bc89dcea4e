/*
 * Integration tests for the auto-configuration as ExampleApplication loads it: BeanContainer
 * wiring, the log.path system property, request-parameter and JSON date conversion, method
 * validation, the reusable-body filter, form pass-through and the default uncaught-exception
 * handler. Two tests instead use ApplicationContextRunner to build a small context from
 * SpringAutoConfiguration, one to check that a switch property removes a bean and one to check the
 * order of annotation interceptors. The properties below turn on the reusable filter and set
 * log.path, both of which later tests depend on.
 */
package shz.spring;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.core.convert.converter.Converter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.WebApplicationContext;

import shz.spring.converter.LogConverter;
import shz.spring.converter.StringToDateConverter;
import shz.spring.converter.StringToLocalDateConverter;
import shz.spring.converter.StringToLocalDateTimeConverter;
import shz.spring.converter.StringToLocalTimeConverter;
import shz.spring.example.ExampleApplication;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = WebEnvironment.RANDOM_PORT,
    properties = {"spring.auto.filter.reusable=true", "log.path=target/log", "shz.name=spring"})
@AutoConfigureMockMvc
class SpringAutoConfigurationTest {
  @Autowired
  WebApplicationContext context;
  @Autowired
  MockMvc mvc;
  @Autowired
  TestRestTemplate rest;

  @Test
  void loadsThroughSpringFactories() {
    // Getting the same instances as the injected ones shows BeanContainer was set from this
    // context during startup.
    assertSame(context, BeanContainer.getContext());
    assertSame(context.getEnvironment(), BeanContainer.getEnvironment());
    // log.path given as a Spring property is expected to appear as a JVM system property.
    assertEquals("target/log", System.getProperty("log.path"));
  }

  @Test
  void convertsRequestParameters() throws Exception {
    // Parameters bind through the converters: dates and times follow the TimeHelp layouts, and "
    // debug " is trimmed and upper-cased to DEBUG.
    mvc.perform(get("/user").param("birthday", "2020-01-02").param("createTime", "2020-01-02 03:04:05")
        .param("loginTime", "2020-01-02 03:04:05").param("alarm", "03:04:05").param("level", " debug "))
        .andExpect(content().json("{birthday:'2020-01-02',createTime:'2020-01-02 03:04:05',"
            + "loginTime:'2020-01-02 03:04:05',alarm:'03:04:05',level:'DEBUG'}"));
  }

  @SuppressWarnings("unchecked")
  @Test
  void blankConvertsToNull() {
    // Each converter bean maps whitespace-only text to null, because NullHelp.isBlank trims.
    Stream.of(StringToDateConverter.class, StringToLocalDateConverter.class, StringToLocalDateTimeConverter.class,
        StringToLocalTimeConverter.class, LogConverter.class)
        .forEach(cls -> assertNull(((Converter<String, ?>) context.getBean(cls)).convert(" "), cls.getSimpleName()));
  }

  @Test
  void readsAndWritesJsonDates() throws Exception {
    String json = "{\"birthday\":\"2020-01-02\",\"createTime\":\"2020-01-02 03:04:05\","
        + "\"loginTime\":\"2020-01-02 03:04:05\",\"alarm\":\"03:04:05\"}";
    // The same JSON is expected back, so reading and writing use the same date and time layouts.
    mvc.perform(post("/user").contentType(APPLICATION_JSON).content(json)).andExpect(content().json(json));
  }

  @Test
  void methodValidationRefusesBadParameter() throws Exception {
    // A mobile of "123" fails validation, giving status 400.
    mvc.perform(get("/user").param("mobile", "123")).andExpect(status().isBadRequest());
  }

  @Test
  void bodyReadByFilterReachesRequestBody() throws Exception {
    // The registration bean is looked up by name to get the filter itself.
    Filter reusable = context.getBean("reusableRequestFilter", FilterRegistrationBean.class).getFilter();
    // Drains the input stream before passing the request on, as any body-reading filter would.
    Filter reader = (request, response, chain) -> {
      StreamUtils.copyToByteArray(request.getInputStream());
      chain.doFilter(request, response);
    };
    // Order matters: reusable runs first, so reader and then the controller each get a fresh
    // stream over the cached body.
    MockMvcBuilders.webAppContextSetup(context).addFilters(reusable, reader).build()
        .perform(post("/user").contentType(APPLICATION_JSON).content("{\"mobile\":\"13800138000\"}"))
        .andExpect(content().json("{mobile:'13800138000'}"));
  }

  @Test
  void formParametersPassFilter() {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("mobile", "13800138000");
    // Form bodies bypass the wrapper, so the container still parses mobile as a parameter for both
    // url-encoded and multipart posts.
    assertThat(rest.postForObject("/user", form, String.class)).contains("13800138000");
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    assertThat(rest.postForObject("/user", new HttpEntity<>(form, headers), String.class)).contains("13800138000");
  }

  @Test
  void uncaughtExceptionHandlerIsDefault() {
    // The handler's constructor registers it, so the assertion holds once the application has
    // built one.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DefaultUncaughtExceptionHandler);
  }

  @Test
  void switchSetToFalseLeavesBeanOut() {
    // Only SpringAutoConfiguration is loaded; spring.auto.converter.log=false must drop
    // LogConverter while StringToDateConverter stays.
    new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(SpringAutoConfiguration.class))
        .withPropertyValues("spring.auto.converter.log=false")
        .run(ctx -> assertThat(ctx).doesNotHaveBean(LogConverter.class).hasSingleBean(StringToDateConverter.class));
  }

  @Retention(RetentionPolicy.RUNTIME)
  @interface First {
  }

  @Retention(RetentionPolicy.RUNTIME)
  @interface Second {
  }

  // Static, so entries persist for the JVM; the expected list assumes only
  // annotationInterceptorsRunInChainOrder appends to it.
  static final List<String> TRACE = new ArrayList<>();

  public static class Traced {
    /**
     * both carries the two annotations and plain carries none.
     */
    @First
    @Second
    public void both() {
      TRACE.add("both");
    }

    public void plain() {
      TRACE.add("plain");
    }
  }

  static <A extends Annotation> AspectAnnotationHandler.InterceptorInfo<A> recorder(Class<A> cls) {
    // Records the annotation's simple name, then proceeds through the supplier so the method still
    // runs.
    return new AspectAnnotationHandler.InterceptorInfo<A>(cls) {
      @Override
      public Object invoke(Method method, Object[] args, Supplier<Object> supplier) {
        TRACE.add(cls.getSimpleName());
        return supplier.get();
      }
    };
  }

  @Test
  void annotationInterceptorsRunInChainOrder() {
    // Only AOP and this auto-configuration are loaded; the handler bean is given as a supplier
    // returning a lambda for interceptorInfoList, the handler's single abstract method.
    new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class, SpringAutoConfiguration.class))
        .withBean(AspectAnnotationHandler.class, () -> () -> Arrays.asList(recorder(First.class), recorder(Second.class)))
        .withBean(Traced.class).run(ctx -> {
          ctx.getBean(Traced.class).both();
          ctx.getBean(Traced.class).plain();
          // First is listed before Second, yet Second's interceptor is expected to run first, then
          // the method body; plain has no annotations, so only its body is recorded.
          assertEquals(Arrays.asList("Second", "First", "both", "plain"), TRACE);
        });
  }
}
