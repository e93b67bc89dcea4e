/*
 * Converts text such as " debug " to LogLevel.DEBUG; an unknown name throws
 * IllegalArgumentException from valueOf.
 */
package shz.spring.converter;

import java.util.Locale;

import org.springframework.boot.logging.LogLevel;
import org.springframework.core.convert.converter.Converter;

import shz.core.NullHelp;

/**
 * 日志
 */
public class LogConverter implements Converter<String, LogLevel> {
	@Override
	public LogLevel convert(String source) {
		// Locale.ROOT keeps upper-casing independent of the default locale.
		return NullHelp.isBlank(source) ? null : LogLevel.valueOf(source.trim().toUpperCase(Locale.ROOT));
	}
}
