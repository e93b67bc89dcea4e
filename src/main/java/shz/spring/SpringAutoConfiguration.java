/*
 * Registers Spring Boot beans, each guarded by a property. Most are on unless their property is
 * set to something other than true: string converters for the four date and time types, a Jackson
 * customizer built from those converters, method validation, an uncaught-exception handler, an
 * opt-in request filter, and an annotation-driven AOP advisor. The class is ordered before
 * Jackson's auto-configuration so the customizer is present when the object mapper builder is set
 * up. The advice and the advisor both read the same AspectAnnotationHandler list: the advisor
 * turns it into a pointcut, and the advice rebuilds a call chain from it on every intercepted
 * call.
 */
package shz.spring;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.DispatcherType;

import org.aopalliance.aop.Advice;
import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

import shz.core.NullHelp;
import shz.core.PRException;
import shz.core.TimeHelp;
import shz.core.msg.ServerFailureMsg;
import shz.spring.converter.LogConverter;
import shz.spring.converter.StringToDateConverter;
import shz.spring.converter.StringToLocalDateConverter;
import shz.spring.converter.StringToLocalDateTimeConverter;
import shz.spring.converter.StringToLocalTimeConverter;
import shz.spring.filter.ReusableRequestFilter;

/**
 * spring自动配置
 *
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureBefore(JacksonAutoConfiguration.class)
class SpringAutoConfiguration {

	/**
	 * Injection is optional, so the field stays null when no context bean can be injected, and
	 * init passes it on unchanged.
	 */
	@Autowired(required = false)
	ApplicationContext context;

	@PostConstruct
	void init() {
		// Publishes the context to a static holder after injection, so code reading BeanContainer
		// only sees it once this configuration has been initialized.
		BeanContainer.setContext(context);
	}

	/**
	 * 日志
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.converter.log", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(LogConverter.class)
	LogConverter logConverter() {
		return new LogConverter();
	}

	/**
	 * 字符串转时间
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.converter.string-date", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(StringToDateConverter.class)
	public StringToDateConverter stringToDateConverter() {
		return new StringToDateConverter();
	}

	/**
	 * 字符串转时间
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.converter.string-local-date", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(StringToLocalDateConverter.class)
	public StringToLocalDateConverter stringToLocalDateConverter() {
		return new StringToLocalDateConverter();
	}

	/**
	 * 字符串转时间
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.converter.string-local-date-time", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(StringToLocalDateTimeConverter.class)
	public StringToLocalDateTimeConverter stringToLocalDateTimeConverter() {
		return new StringToLocalDateTimeConverter();
	}

	/**
	 * 字符串转时间
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.converter.string-local-time", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(StringToLocalTimeConverter.class)
	public StringToLocalTimeConverter stringToLocalTimeConverter() {
		return new StringToLocalTimeConverter();
	}

	/**
	 * json解析使用自定义时间转换器
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.converter.json-mapper", havingValue = "true", matchIfMissing = true)
	@ConditionalOnBean({ StringToDateConverter.class, StringToLocalDateConverter.class, StringToLocalDateTimeConverter.class,
		StringToLocalTimeConverter.class })
	@ConditionalOnMissingBean(Jackson2ObjectMapperBuilderCustomizer.class)
	Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer(StringToDateConverter stringToDateConverter,
		StringToLocalDateConverter stringToLocalDateConverter, StringToLocalDateTimeConverter stringToLocalDateTimeConverter,
		StringToLocalTimeConverter stringToLocalTimeConverter) {
		// Built only when all four converter beans exist, so turning off any one converter
		// property also drops this customizer. Each deserializer hands the current token's raw
		// text to the matching converter, so JSON input accepts whatever formats those converters
		// parse. Output uses one fixed pattern per type. For Date the false flag turns off
		// timestamps, so dates are written as yyyy-MM-dd HH:mm:ss strings rather than epoch
		// milliseconds.
		return builder -> builder.deserializerByType(Date.class, new JsonDeserializer<Date>() {
			@Override
			public Date deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
				return stringToDateConverter.convert(p.getText());
			}
		}).deserializerByType(LocalDate.class, new JsonDeserializer<LocalDate>() {
			@Override
			public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
				return stringToLocalDateConverter.convert(p.getText());
			}
		}).deserializerByType(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
			@Override
			public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
				return stringToLocalDateTimeConverter.convert(p.getText());
			}
		}).deserializerByType(LocalTime.class, new JsonDeserializer<LocalTime>() {
			@Override
			public LocalTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
				return stringToLocalTimeConverter.convert(p.getText());
			}
		}).serializerByType(Date.class, new DateSerializer(false, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")))
			.serializerByType(LocalDate.class, new LocalDateSerializer(TimeHelp.DATE_PATTERN))
			.serializerByType(LocalDateTime.class, new LocalDateTimeSerializer(TimeHelp.DATE_TIME_PATTERN))
			.serializerByType(LocalTime.class, new LocalTimeSerializer(TimeHelp.TIME_PATTERN));
	}

	/**
	 * reusable request过滤器
	 */
	@Bean("reusableRequestFilter")
	@ConditionalOnProperty(name = "spring.auto.filter.reusable", havingValue = "true")
	@ConditionalOnMissingBean(name = "reusableRequestFilter")
	FilterRegistrationBean<ReusableRequestFilter> reusableRequestFilter() {
		// Unlike the other beans, this one needs spring.auto.filter.reusable=true set explicitly.
		// The missing-bean check is by name, so a user bean named reusableRequestFilter replaces
		// it.
		FilterRegistrationBean<ReusableRequestFilter> frb = new FilterRegistrationBean<>();
		frb.setAsyncSupported(true);
		// Limits the filter to the initial request dispatch, so forwards, includes, error
		// dispatches and async re-dispatches do not pass through it again. Async support is still
		// declared so it can sit in front of async handlers.
		frb.setDispatcherTypes(DispatcherType.REQUEST);
		frb.setEnabled(true);
		frb.setFilter(new ReusableRequestFilter());
		frb.setName("reusableRequestFilter");
		// Order 1 puts it ahead of filters with larger order values.
		frb.setOrder(1);
		frb.addUrlPatterns("/*");
		return frb;
	}

	/**
	 * 尝试对@Validated标注的controller、service参数校验
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.validated", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(MethodValidationPostProcessor.class)
	MethodValidationPostProcessor methodValidationPostProcessor() {
		// Makes Spring validate method parameters and return values on beans whose class carries
		// @Validated, by proxying those beans. Without it, constraint annotations on such
		// parameters are not checked.
		return new MethodValidationPostProcessor();
	}

	/**
	 * 线程未捕获异常处理
	 */
	@Bean
	@ConditionalOnProperty(name = "spring.auto.uncaught-exception-handler", havingValue = "true", matchIfMissing = true)
	@ConditionalOnMissingBean(DefaultUncaughtExceptionHandler.class)
	DefaultUncaughtExceptionHandler defaultUncaughtExceptionHandler() {
		return new DefaultUncaughtExceptionHandler();
	}

	/**
	 * 切面通知
	 */
	@Bean("aspectAnnotationAdvice")
	@ConditionalOnProperty(name = "aspect.handler.enabled", havingValue = "true", matchIfMissing = true)
	@ConditionalOnBean(AspectAnnotationHandler.class)
	Advice aspectAnnotationAdvice(AspectAnnotationHandler aspectAnnotationHandler) {
		// Runs on every call matched by the advisor's pointcut. It builds a chain of suppliers
		// whose innermost element calls the real method, and any Throwable from proceed is
		// rethrown wrapped by PRException.of.
		return (MethodInterceptor)invocation -> {
			final List<AspectAnnotationHandler.InterceptorInfo<?>> interceptorInfoList = aspectAnnotationHandler.interceptorInfoList();
			// Guards against an empty interceptor list, using the given message.
			ServerFailureMsg.requireNon(NullHelp.isEmpty(interceptorInfoList), "注解切面列表为空");
			final Method method = invocation.getMethod();
			final Object[] args = invocation.getArguments();
			AtomicReference<Supplier<Object>> supplier = new AtomicReference<>(() -> {
				try {
					return invocation.proceed();
				} catch (Throwable t) {
					throw PRException.of(t);
				}
			});
			// Only interceptors whose annotation is present on the intercepted method join the
			// chain, and list order decides nesting, with later entries wrapping earlier ones. For
			// example, with the list [A, B] and a method annotated with both, the supplier ends up
			// as B(A(proceed)), so B runs first and A runs closest to the target.
			for (AspectAnnotationHandler.InterceptorInfo<?> interceptorInfo : interceptorInfoList) {
				if (method.getAnnotation(interceptorInfo.cls) == null) {
					continue;
				}
				// wrap the current chain so each interceptor calls the one before it
				final Supplier<Object> previous = supplier.get();
				// previous is copied into a local before set is called; otherwise the lambda would
				// read the reference again and end up calling itself.
				supplier.set(() -> interceptorInfo.invoke(method, args, previous));
			}
			// When no annotation matched, this is just the original proceed call.
			return supplier.get().get();
		};
	}

	/**
	 * 切面通知器
	 *
	 */
	@Bean("aspectAnnotationAdvisor")
	@ConditionalOnBean(name = "aspectAnnotationAdvice")
	Advisor aspectAnnotationAdvisor(AspectAnnotationHandler aspectAnnotationHandler,
		@Qualifier("aspectAnnotationAdvice") Advice aspectAnnotationAdvice) {
		final AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// For example, handlers for the types a.X and b.Y give "@annotation(a.X) ||
		// @annotation(b.Y)", so the advice only runs on methods carrying one of the listed
		// annotations. The list is read once here, when the advisor bean is created.
		final String expression = aspectAnnotationHandler.interceptorInfoList().stream()
			.map(interceptorInfo -> "@annotation(" + interceptorInfo.cls.getTypeName() + ")")
			.collect(Collectors.joining(" || "));
		pointcut.setExpression(expression);
		return new DefaultPointcutAdvisor(pointcut, aspectAnnotationAdvice);
	}

}
