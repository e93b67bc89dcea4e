/*
 * Parses "yyyy-MM-dd HH:mm:ss" text as a wall-clock time in the JVM default zone and turns that
 * instant into a Date; blank input gives null.
 */
package shz.spring.converter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;

import shz.core.NullHelp;
import shz.core.TimeHelp;

/**
 * 字符串转时间
 */
public class StringToDateConverter implements Converter<String, Date> {
	@Override
	public Date convert(String source) {
		return NullHelp.isBlank(source) ? null
			: Date.from(LocalDateTime.parse(source.trim(), TimeHelp.DATE_TIME_PATTERN).atZone(ZoneId.systemDefault()).toInstant());
	}
}
