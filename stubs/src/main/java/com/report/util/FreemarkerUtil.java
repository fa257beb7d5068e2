// Stand-in for the outside report library's FreeMarker helper: fills ${name} and ${name.property} (no full FreeMarker).
package com.report.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 模板文字填充。支持 FreeMarker 的插值子集：{@code ${name}} 与 {@code ${name.property.property}}，
 * 取值依次为 Map 的键、List 的下标、JavaBean 的 getXxx()/isXxx()。
 */
public final class FreemarkerUtil {
	private static final Logger LOG = Logger.getLogger(FreemarkerUtil.class);
	/** ${表达式} */
	public static final Pattern INTERPOLATION = Pattern.compile("\\$\\{([^}]*)\\}");

	private FreemarkerUtil() {
	}

	/**
	 * 用数据填充模板。
	 * @return 填充结果；模板为 null，或引用了数据中没有的值时为 null（与 FreeMarker 出错时一样不给结果）
	 */
	public static String getFreemarkerString(String template, Map<String, Object> data) {
		if (template == null) {
			return null;
		}
		// Only ${...} interpolations are handled here: FreeMarker directives such as <#if> or
		// <#list> are not run and stay as text, and an expression with a built-in or a default,
		// such as ${name?upper_case} or ${name!"x"}, is looked up as one plain key, so it gives
		// null. FreeMarker itself evaluates all of these.
		Matcher matcher = INTERPOLATION.matcher(template);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			Object value = getValue(matcher.group(1), data);
			if (value == null) {
				LOG.error("模板引用了没有的值：" + matcher.group() + "，模板：" + template);
				return null;
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(value)));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * 用数据填充报表文字：没有的值填空串，日期为 yyyy-MM-dd HH:mm:ss（零点时只有日期）。
	 */
	public static String fill(String text, Map<String, ?> data) {
		if (text == null || text.indexOf("${") < 0) {
			return text;
		}
		Matcher matcher = INTERPOLATION.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(result, Matcher.quoteReplacement(toText(getValue(matcher.group(1), data))));
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/** 值的文字形式；null 为空串 */
	public static String toText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
			return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return String.valueOf(value);
	}

	/**
	 * 表达式 a.b.c 的值：a 取自 data，其后逐级取属性。
	 * @return 值；任一级为 null 或不存在时为 null
	 */
	public static Object getValue(String expression, Map<String, ?> data) {
		if (expression == null || data == null) {
			return null;
		}
		String[] names = expression.trim().split("\\.");
		Object value = data.get(names[0].trim());
		for (int i = 1; i < names.length && value != null; i++) {
			value = getProperty(value, names[i].trim());
		}
		return value;
	}

	/** 对象的一个属性：Map 的键、List 的下标或 getter */
	public static Object getProperty(Object object, String name) {
		if (object == null || name == null || name.isEmpty()) {
			return null;
		}
		if (object instanceof Map) {
			return ((Map<?, ?>) object).get(name);
		}
		if (object instanceof List && name.chars().allMatch(Character::isDigit)) {
			List<?> list = (List<?>) object;
			int index = Integer.parseInt(name);
			return index < list.size() ? list.get(index) : null;
		}
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method method = object.getClass().getMethod(prefix + suffix);
				return method.invoke(object);
			} catch (NoSuchMethodException e) {
				// 试下一个前缀
			} catch (ReflectiveOperationException | RuntimeException e) {
				LOG.error("读取属性失败：" + name, e);
				return null;
			}
		}
		return null;
	}
}
