/*
 * Parses trimmed text such as "03:04:05"; "03:04" lacks seconds and throws, while blank gives
 * null.
 */
package shz.spring.converter;

import java.time.LocalTime;

import org.springframework.core.convert.converter.Converter;

import shz.core.NullHelp;
import shz.core.TimeHelp;

/**
 * 字符串转时间
 */
public class StringToLocalTimeConverter implements Converter<String, LocalTime> {
	@Override
	public LocalTime convert(String source) {
		return NullHelp.isBlank(source) ? null : LocalTime.parse(source.trim(), TimeHelp.TIME_PATTERN);
	}
}
