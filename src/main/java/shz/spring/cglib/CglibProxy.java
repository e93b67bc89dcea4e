/*
 * Builds cglib subclass proxies of a bean's class whose calls are routed to a caller-supplied
 * function. getProxy creates the Enhancer with this interceptor as its callback. intercept sends
 * methods declared on Object straight to the wrapped bean, packs every other call into a
 * CglibProxyInvokeParam for the executor, and then checks the executor's result against the
 * method's return type.
 */
package shz.spring.cglib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;

import shz.core.AccessibleHelp;
import shz.core.NullHelp;
import shz.core.PRException;

/**
 * 基于cglib的代理
 *
 */
public final class CglibProxy<T> implements MethodInterceptor {

	/**
	 * 回调参数
	 *
	 */
	public static final class CglibProxyInvokeParam {
		Object proxy;
		Object bean;
		Method method;
		Object[] args;
		MethodProxy methodProxy;

		public Object getProxy() {
			return proxy;
		}

		public Object getBean() {
			return bean;
		}

		public Method getMethod() {
			return method;
		}

		public Object[] getArgs() {
			return args;
		}

		public MethodProxy getMethodProxy() {
			return methodProxy;
		}

		CglibProxyInvokeParam(Object proxy, Object bean, Method method, Object[] args, MethodProxy methodProxy) {
			this.proxy = proxy;
			this.bean = bean;
			this.method = method;
			this.args = args;
			this.methodProxy = methodProxy;
		}
	}

	/**
	 * 被代理对象
	 */
	private final T bean;
	/**
	 * 回调执行器
	 */
	private final Function<CglibProxyInvokeParam, ?> executor;

	private CglibProxy(T bean, Function<CglibProxyInvokeParam, ?> executor) {
		this.bean = bean;
		this.executor = executor;
	}

	@Override
	public Object intercept(Object proxy, Method method, Object[] args, MethodProxy methodProxy) {
		// Covers Object methods the bean class does not override, such as hashCode or equals;
		// these reach the bean through reflection instead of the executor.
		if (method.getDeclaringClass() == Object.class) {
			try {
				return method.invoke(bean, args);
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				throw PRException.of(e);
			}
		} else {
			Object invoke = executor.apply(new CglibProxyInvokeParam(proxy, bean, method, args, methodProxy));
			// For void methods the executor's result is discarded.
			if (method.getReturnType() == void.class) {
				return null;
			}
			// A null result cannot be returned for a primitive return type, because cglib would
			// have to unbox it. This guards that case before the null shortcut below.
			NullHelp.requireNon(invoke == null && method.getReturnType().isPrimitive());
			if (invoke == null) {
				return null;
			}
			// Guards against a result whose class cannot be cast to the declared return type.
			NullHelp.requireNon(!AccessibleHelp.canCast(invoke.getClass(), method.getReturnType()));
			return invoke;
		}
	}

	/**
	 * 创建代理对象
	 *
	 */
	public static <T> T getProxy(T bean, Function<CglibProxyInvokeParam, ?> executor, String path) {
		if (NullHelp.nonBlank(path)) {
			// Tells cglib to write generated class files to this directory. The system property is
			// global and stays set for later proxies too.
			System.setProperty("cglib.debugLocation", path);
		}
		Enhancer enhancer = new Enhancer();
		// The proxy is a new subclass instance, so the bean's class must be non-final and create()
		// needs a no-argument constructor it can call. The proxy's own fields are not the bean's.
		enhancer.setSuperclass(bean.getClass());
		// With caching off, each call generates a new proxy class.
		enhancer.setUseCache(false);
		enhancer.setCallback(new CglibProxy<>(bean, executor));
		return (T)enhancer.create();
	}

	/**
	 * 创建代理对象
	 *
	 */
	public static <T> T getProxy(T bean, Function<CglibProxyInvokeParam, ?> executor) {
		return getProxy(bean, executor, null);
	}
}
