/*
 * Serves a demo user endpoint that binds mobile, date, time and log-level parameters into a User
 * and echoes a JSON user body. Because the class is @Validated, the @Mobile check on the parameter
 * runs at method level, and a violation throws ConstraintViolationException. The refuse handler
 * turns that exception into a 400 response carrying its message.
 */
package shz.spring.example;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import javax.validation.ConstraintViolationException;

import org.springframework.boot.logging.LogLevel;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import shz.spring.valid.Mobile;

/**
 * 示例接口
 */
@Validated
@RestController
public class ExampleController {

	/**
	 * 用户,参数按时间转换器解析
	 */
	@RequestMapping(path = "/user", method = {RequestMethod.GET, RequestMethod.POST})
	public User user(@Mobile String mobile, LocalDate birthday, Date createTime, LocalDateTime loginTime, LocalTime alarm,
		LogLevel level) {
		User user = new User();
		user.mobile = mobile;
		user.birthday = birthday;
		// A missing createTime or loginTime falls back to the current clock, while birthday, alarm
		// and level stay null when absent.
		user.createTime = createTime == null ? new Date() : createTime;
		user.loginTime = loginTime == null ? LocalDateTime.now() : loginTime;
		user.alarm = alarm;
		user.level = level;
		return user;
	}

	/**
	 * 回显json请求体
	 */
	@PostMapping(path = "/user", consumes = MediaType.APPLICATION_JSON_VALUE)
	public User user(@RequestBody User user) {
		return user;
	}

	@ExceptionHandler(ConstraintViolationException.class)
	@ResponseStatus(HttpStatus.BAD_REQUEST)
	public String refuse(ConstraintViolationException e) {
		return e.getMessage();
	}

	/**
	 * Public fields let the same type serve as the JSON request body and the response.
	 */
	public static class User {
		public String mobile;
		public LocalDate birthday;
		public Date createTime;
		public LocalDateTime loginTime;
		public LocalTime alarm;
		public LogLevel level;
	}
}
