/*
 * Parses trimmed text such as "2020-01-02 03:04:05"; a date alone throws DateTimeParseException,
 * and blank gives null.
 */
package shz.spring.converter;

import java.time.LocalDateTime;

import org.springframework.core.convert.converter.Converter;

import shz.core.NullHelp;
import shz.core.TimeHelp;

/**
 * 字符串转时间
 */
public class StringToLocalDateTimeConverter implements Converter<String, LocalDateTime> {
	@Override
	public LocalDateTime convert(String source) {
		return NullHelp.isBlank(source) ? null : LocalDateTime.parse(source.trim(), TimeHelp.DATE_TIME_PATTERN);
	}
}
