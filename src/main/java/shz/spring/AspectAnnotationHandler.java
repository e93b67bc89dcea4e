/*
 * Contract through which an application lists annotation interceptors; each InterceptorInfo pairs
 * an annotation type in cls with an invoke that receives the called method, its arguments and a
 * supplier for the rest of the chain.
 */
package shz.spring;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Supplier;

/**
 * 注解切面处理,由应用实现为bean
 */
public interface AspectAnnotationHandler {
	List<InterceptorInfo<?>> interceptorInfoList();

	/**
	 * 注解拦截器
	 */
	abstract class InterceptorInfo<A extends Annotation> {
		public final Class<A> cls;

		protected InterceptorInfo(Class<A> cls) {
			this.cls = cls;
		}

		/**
		 * 拦截,supplier执行其余调用链
		 */
		public abstract Object invoke(Method method, Object[] args, Supplier<Object> supplier);
	}
}
