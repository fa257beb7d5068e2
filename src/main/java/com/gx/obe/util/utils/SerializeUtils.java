/*
 * Round-trips objects through Java object serialization in memory and reports any failure as null
 * rather than an exception.
 */
package com.gx.obe.util.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java 序列化
 */
public class SerializeUtils {

	/** 对象序列化为字节数组；null 或无法序列化时返回 null */
	public static byte[] serializeObject(Object obj) {
		if (obj == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			// A non-Serializable object raises NotSerializableException, which is an IOException,
			// and lands here.
			return null;
		}
		// Read only after the try block has closed the ObjectOutputStream, which flushes its
		// buffered data into bytes.
		return bytes.toByteArray();
	}

	/** 字节数组还原为对象；null、空数组或无法还原时返回 null */
	public static Object deserializeObject(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
