/*
 * Copies bean properties by name. It creates the target with the no-arg constructor and collects
 * the target's writable properties through JavaBeans introspection. Then, for each readable source
 * property with a matching name that is not ignored and has a compatible type, it reads the value
 * and writes it. Reflection and introspection failures become IllegalArgumentException.
 */
package com.gx.obe.util.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同名属性复制
 */
public class ModelMapper {

	/**
	 * 新建 cls 的实例，并把 source 中可读、且在 cls 中可写的同名属性（类型兼容时）复制过去
	 *
	 * @param source 源对象，为 null 时返回 null
	 * @param cls 目标类型（需要无参构造方法）
	 * @param ignoreProperties 不复制的属性名，可为 null
	 */
	public static <T> T map(Object source, Class<T> cls, String[] ignoreProperties) {
		if (source == null) {
			return null;
		}
		try {
			T target = cls.getDeclaredConstructor().newInstance();
			List<String> ignores = ignoreProperties == null ? List.of() : Arrays.asList(ignoreProperties);
			Map<String, PropertyDescriptor> targetProperties = new HashMap<String, PropertyDescriptor>();
			for (PropertyDescriptor pd : getPropertyDescriptors(cls)) {
				if (pd.getWriteMethod() != null) {
					targetProperties.put(pd.getName(), pd);
				}
			}
			for (PropertyDescriptor pd : getPropertyDescriptors(source.getClass())) {
				Method read = pd.getReadMethod();
				PropertyDescriptor targetPd = targetProperties.get(pd.getName());
				if (read == null || targetPd == null || ignores.contains(pd.getName())) {
					continue;
				}
				Method write = targetPd.getWriteMethod();
				Class<?> paramType = write.getParameterTypes()[0];
				// Primitives are boxed before the check, so an int getter can fill an int or
				// Integer setter, while a Long getter cannot fill an int setter.
				if (!wrap(paramType).isAssignableFrom(wrap(read.getReturnType()))) {
					continue;
				}
				Object value = read.invoke(source);
				// A null from a wrapper getter is skipped for a primitive setter, leaving the
				// target's default rather than failing on unboxing.
				if (value == null && paramType.isPrimitive()) {
					continue;
				}
				write.invoke(target, value);
			}
			return target;
		} catch (ReflectiveOperationException | IntrospectionException e) {
			throw new IllegalArgumentException("无法复制为 " + cls.getName(), e);
		}
	}

	private static PropertyDescriptor[] getPropertyDescriptors(Class<?> cls) throws IntrospectionException {
		// Stopping at Object.class leaves out getClass, so no class property is mapped.
		BeanInfo beanInfo = Introspector.getBeanInfo(cls, Object.class);
		return beanInfo.getPropertyDescriptors();
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return Void.class;
	}
}
