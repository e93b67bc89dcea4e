/*
 * Parses trimmed text such as "2020-01-02"; blank gives null and any other layout throws
 * DateTimeParseException.
 */
package shz.spring.converter;

import java.time.LocalDate;

import org.springframework.core.convert.converter.Converter;

import shz.core.NullHelp;
import shz.core.TimeHelp;

/**
 * 字符串转时间
 */
public class StringToLocalDateConverter implements Converter<String, LocalDate> {
	@Override
	public LocalDate convert(String source) {
		return NullHelp.isBlank(source) ? null : LocalDate.parse(source.trim(), TimeHelp.DATE_PATTERN);
	}
}
