/*
 * Makes request bodies re-readable by wrapping non-form HTTP requests before the rest of the chain
 * runs. The wrapper copies the whole body into memory when it is built, and every getInputStream
 * or getReader call starts a new stream at the first byte. An earlier filter can thus consume the
 * body while the controller still receives it.
 */
package shz.spring.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.http.MediaType;
import org.springframework.util.StreamUtils;
import org.springframework.util.StringUtils;

/**
 * 请求体可重复读取的过滤器,表单请求除外
 */
public class ReusableRequestFilter implements Filter {

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// 表单请求体留给容器解析参数
		boolean form = StringUtils.startsWithIgnoreCase(request.getContentType(), MediaType.APPLICATION_FORM_URLENCODED_VALUE)
			|| StringUtils.startsWithIgnoreCase(request.getContentType(), MediaType.MULTIPART_FORM_DATA_VALUE);
		// Non-HTTP requests and form bodies pass through unwrapped; a request with no content type
		// is wrapped.
		chain.doFilter(request instanceof HttpServletRequest && !form ? new ReusableRequest((HttpServletRequest)request) : request, response);
	}

	/**
	 * 缓存请求体的请求
	 */
	static final class ReusableRequest extends HttpServletRequestWrapper {
		private final byte[] body;

		ReusableRequest(HttpServletRequest request) throws IOException {
			super(request);
			// Reads the full body before the chain runs; an empty body gives an empty array.
			body = StreamUtils.copyToByteArray(request.getInputStream());
		}

		@Override
		public ServletInputStream getInputStream() {
			ByteArrayInputStream in = new ByteArrayInputStream(body);
			return new ServletInputStream() {
				@Override
				public boolean isFinished() {
					// True once this stream has no bytes left; other streams over the same body
					// are unaffected.
					return in.available() == 0;
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setReadListener(ReadListener listener) {
					throw new UnsupportedOperationException();
				}

				@Override
				public int read() {
					return in.read();
				}
			};
		}

		@Override
		public BufferedReader getReader() throws UnsupportedEncodingException {
			String encoding = getCharacterEncoding();
			// Also starts from the first byte, using the declared encoding or else UTF-8.
			return new BufferedReader(new InputStreamReader(getInputStream(), encoding == null ? "UTF-8" : encoding));
		}
	}
}
