/*
 * Keeps each table as an in-memory list of JsonObject rows, cached per name, loaded from a JSON
 * array file and written back whole via a temp file. Typed handles convert rows to entity copies
 * and back with GSON; raw handles work on JsonObject directly. Every access takes LOCK and calls
 * table(), which reloads a table whose file changed on disk unless it has pending edits. Writes
 * outside tx go to disk at once. Inside tx they mark the table dirty; the outermost tx then writes
 * or, on exception, drops the edits. ORIGIN ties entities without an id field to their row ids.
 */
package com.gx.obe.web.service;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.util.utils.UuidUtils;

/**
 * 本地数据存储：每个实体类一个 JSON 文件（PRODUCT_ROOT/data/&lt;表名&gt;.json），内容为该实体属性对象的数组。
 * <p>
 * 所有服务共用此类。读取返回脱离存储的副本；updateAssign 只写指定属性；id 为空时分配 UUID；
 * 列表从不返回 null；所有读写在同一把全局锁内完成，因此线程安全。存储行以 JsonObject 保存，
 * 实体类没有的列（如关联表的 stepId）也会原样保留。文件被手工修改后，下次访问时自动重新读取。
 *
 * @param <T> 实体类型；关联表（无实体类）使用 JsonObject
 */
public final class JsonStore<T> {

	/** 全局锁：所有表的读写与服务中的多步操作都在此锁内进行 */
	public static final Object LOCK = new Object();

	/** 数据目录名（在 FileConstants.PRODUCT_ROOT 下） */
	public static final String DATA_FOLDER = "data";

	/**
	 * Format used for writing dates and by now.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Tried in this order when reading; the first that parses wins.
	 */
	private static final String[] DATE_PATTERNS = { DATE_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	/** 关联读取（join）时由服务填入、保存时不写入的属性类型 */
	private static final Set<String> JOINED_TYPES = Set.of("AuthUser", "SupplierOpeningResult", "SupplierEvaluationResult", "DictionaryValue");

	/** 实体与 JSON 之间转换用的 Gson */
	public static final Gson GSON = new GsonBuilder().serializeNulls()
			.registerTypeAdapter(Date.class, new DateAdapter().nullSafe())
			.registerTypeAdapter(byte[].class, new BytesAdapter().nullSafe())
			.addSerializationExclusionStrategy(new StoreExclusion()).create();

	/**
	 * Lacks the Date and byte[] adapters. It only prints trees already built by GSON, and HTML
	 * escaping is off so characters like < stay as typed.
	 */
	private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	/**
	 * Keyed by table name and guarded by LOCK, so of and raw handles on the same name share one
	 * Table.
	 */
	private static final Map<String, Table> TABLES = new HashMap<String, Table>();

	/** 当前 tx 嵌套深度与其中被修改的表（由 LOCK 保护） */
	private static int depth;
	/**
	 * Insertion-ordered, so tables are flushed in the order they were first changed.
	 */
	private static final Set<Table> DIRTY = new java.util.LinkedHashSet<Table>();

	/** 没有 id 属性的实体副本 → 其存储行 id（弱引用，副本被回收后自动清除） */
	private static final Map<Object, String> ORIGIN = new WeakHashMap<Object, String>();

	/**
	 * Per class, whether an id field exists anywhere up the hierarchy; computed once.
	 */
	private static final Map<Class<?>, Boolean> HAS_ID = new ConcurrentHashMap<Class<?>, Boolean>();

	private final Class<T> type;
	private final String name;

	private JsonStore(Class<T> type, String name) {
		this.type = type;
		this.name = name;
	}

	/** 实体表，文件名为实体类的简单类名 */
	public static <T> JsonStore<T> of(Class<T> type) {
		// Two classes with the same simple name share one file.
		return new JsonStore<T>(type, type.getSimpleName());
	}

	/** 没有实体类的表（关联表等），行即 JsonObject */
	public static JsonStore<JsonObject> raw(String tableName) {
		return new JsonStore<JsonObject>(JsonObject.class, tableName);
	}

	/** 数据文件所在目录 */
	public static File getDataFolder() {
		String root = FileConstants.PRODUCT_ROOT;
		// With no product root, the data folder is resolved against the current directory.
		return new File(root == null ? "." : root, DATA_FOLDER);
	}

	/**
	 * 在全局锁内执行一组操作。其中的修改先留在内存，最外层结束时一次写入各文件；出错时丢弃这些修改（从文件重新读取）。
	 */
	public static <R> R tx(Supplier<R> work) {
		synchronized (LOCK) {
			// Nested calls only raise the depth; the flush below runs when the outermost call
			// ends.
			depth++;
			boolean ok = false;
			try {
				R result = work.get();
				// Set only after work returns, so any exception leaves it false.
				ok = true;
				return result;
			} finally {
				depth--;
				if (depth == 0) {
					// Copied and cleared before writing, so the dirty set is empty whatever
					// happens during the writes.
					List<Table> tables = new ArrayList<Table>(DIRTY);
					DIRTY.clear();
					for (Table table : tables) {
						if (ok) {
							write(table);
						} else {
							// Dropping the rows makes the next table() call reload the file,
							// discarding every in-memory edit from this tx.
							table.rows = null;
						}
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------ 查询

	/** 满足条件的所有行（文件顺序），转换为实体副本 */
	public List<T> list(Predicate<JsonObject> where) {
		return list(where, null);
	}

	/** 满足条件的所有行，按 order 排序（稳定排序） */
	public List<T> list(Predicate<JsonObject> where, Comparator<JsonObject> order) {
		return toEntities(rows(where, order));
	}

	/** 满足条件的第一行，没有时为 null */
	public T first(Predicate<JsonObject> where) {
		return first(where, null);
	}

	public T first(Predicate<JsonObject> where, Comparator<JsonObject> order) {
		List<JsonObject> rows = rows(where, order);
		return rows.isEmpty() ? null : toEntity(rows.get(0));
	}

	/** 按 id 取一行，没有时为 null */
	public T get(String id) {
		if (id == null) {
			return null;
		}
		return first(eq("id", id));
	}

	/** 满足条件的原始行的副本 */
	public List<JsonObject> rows(Predicate<JsonObject> where) {
		return rows(where, null);
	}

	public List<JsonObject> rows(Predicate<JsonObject> where, Comparator<JsonObject> order) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		synchronized (LOCK) {
			// Matches are deep-copied under the lock; sorting happens afterwards on the copies,
			// outside it.
			for (JsonObject row : table().rows) {
				if (where == null || where.test(row)) {
					result.add(row.deepCopy());
				}
			}
		}
		if (order != null) {
			result.sort(order);
		}
		return result;
	}

	/** 满足条件的第一行原始数据的副本，没有时为 null */
	public JsonObject row(Predicate<JsonObject> where) {
		List<JsonObject> rows = rows(where);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public int count(Predicate<JsonObject> where) {
		synchronized (LOCK) {
			int n = 0;
			// Counts in place without copying rows.
			for (JsonObject row : table().rows) {
				if (where == null || where.test(row)) {
					n++;
				}
			}
			return n;
		}
	}

	// ------------------------------------------------------------------ 写入

	/**
	 * 新增一行。id 为空时分配 UUID（并写回实体）。extra 为成对的附加列（列名, 值）。
	 *
	 * @return 存储后的副本
	 */
	public T insert(T entity, Object... extra) {
		synchronized (LOCK) {
			JsonObject data = toRow(entity);
			putExtra(data, extra);
			String id = str(data, "id");
			// An empty id is treated as missing.
			if (id == null || id.isEmpty()) {
				id = UuidUtils.getUUID();
				data.addProperty("id", id);
				// Writes the new id into the entity's id if it is null, or records it in ORIGIN
				// when the class has no id field.
				setId(entity, id);
			}
			JsonObject row = newRow(id, data);
			Table table = table();
			table.rows.add(row);
			changed(table);
			// Returns a converted copy, so editing the result never touches the stored row.
			return toEntity(row.deepCopy());
		}
	}

	/**
	 * 按 id 新增或整行更新（实体中为 null 的属性清空，实体类没有的列保留）。
	 *
	 * @return 存储后的副本
	 */
	public T save(T entity, Object... extra) {
		return saveBy(entity, new String[] { "id" }, extra);
	}

	/**
	 * 按自然键新增或更新：存在键值全相同的行则更新该行（保留其 id），否则新增。
	 *
	 * @param keys 自然键列名
	 * @return 存储后的副本
	 */
	public T saveBy(T entity, String[] keys, Object... extra) {
		synchronized (LOCK) {
			JsonObject data = toRow(entity);
			putExtra(data, extra);
			String id = str(data, "id");
			if ((id == null || id.isEmpty()) && !(entity instanceof JsonObject)) {
				// An entity read earlier without an id field gets back the row id remembered when
				// it was read.
				id = origin(entity);
				if (id != null) {
					data.addProperty("id", id);
				}
			}
			Table table = table();
			JsonObject target = null;
			for (JsonObject row : table.rows) {
				// The first row whose key columns all match wins; a null key value in the entity
				// never matches, so it inserts.
				if (sameKey(row, data, keys)) {
					target = row;
					break;
				}
			}
			if (target == null) {
				if (id == null || id.isEmpty()) {
					id = UuidUtils.getUUID();
				}
				target = newRow(id, data);
				table.rows.add(target);
			} else {
				// 保留已存储的 id
				data.remove("id");
				// GSON writes null properties as JSON null and setValue removes those columns.
				// Columns the entity's JSON lacks, such as join-only fields, stay. Example: a null
				// remark clears the stored remark.
				merge(target, data, null);
			}
			setId(entity, str(target, "id"));
			changed(table);
			return toEntity(target.deepCopy());
		}
	}

	/**
	 * 只更新实体的指定属性（"id" 被忽略）；其他已存储的列保持不变。
	 *
	 * @return 找到并更新了行时为 true
	 */
	public boolean update(T entity, String... props) {
		if (entity == null) {
			return false;
		}
		synchronized (LOCK) {
			JsonObject data = toRow(entity);
			String id = str(data, "id");
			if (id == null || id.isEmpty()) {
				id = origin(entity);
			}
			// With neither a stored nor a remembered id there is no row to find.
			if (id == null) {
				return false;
			}
			Table table = table();
			for (JsonObject row : table.rows) {
				if (id.equals(str(row, "id"))) {
					if (props != null) {
						for (String prop : props) {
							if (prop == null || "id".equals(prop)) {
								continue;
							}
							JsonElement value = data.get(prop);
							// A property is absent from the JSON when GSON skipped it, for example
							// a joined-type or excluded field. Its value is then read by getter or
							// field, and a null value clears the column.
							if (value == null && !(entity instanceof JsonObject)) {
								if (!hasProp(entity, prop)) {
									// 实体没有该属性：保留已存储的值
									continue;
								}
								Object bean = getProp(entity, prop);
								value = bean == null ? JsonNull.INSTANCE : GSON.toJsonTree(bean);
							}
							setValue(row, prop, value);
						}
					}
					// Marked changed even when props is empty and nothing was written.
					changed(table);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * batchSaveOrUpdate 的单行处理：按 id（或 id 为空时按自然键 keys）找到已存储的行则只更新 props
	 * （props 为空时更新全部属性）；找不到则整行新增（id 为空时分配 UUID 并写回实体）。
	 *
	 * @return 存储后的副本
	 */
	public T upsert(T entity, String[] props, String[] keys, Object... extra) {
		synchronized (LOCK) {
			JsonObject data = toRow(entity);
			putExtra(data, extra);
			String id = str(data, "id");
			if ((id == null || id.isEmpty()) && !(entity instanceof JsonObject)) {
				id = origin(entity);
			}
			Table table = table();
			JsonObject target = null;
			for (JsonObject row : table.rows) {
				// With an id, only id matching counts and keys are ignored. Without one, all keys
				// must match.
				if (id != null && !id.isEmpty() ? id.equals(str(row, "id")) : (keys != null && keys.length > 0 && sameKey(row, data, keys))) {
					target = row;
					break;
				}
			}
			if (target == null) {
				if (id == null || id.isEmpty()) {
					id = UuidUtils.getUUID();
				}
				target = newRow(id, data);
				table.rows.add(target);
			} else {
				data.remove("id");
				// No props means a full merge, as in saveBy.
				if (props == null || props.length == 0) {
					merge(target, data, null);
				} else {
					for (String prop : props) {
						if (prop != null && !"id".equals(prop)) {
							JsonElement value = data.get(prop);
							if (value == null && !(entity instanceof JsonObject)) {
								if (!hasProp(entity, prop)) {
									continue;
								}
								Object bean = getProp(entity, prop);
								value = bean == null ? JsonNull.INSTANCE : GSON.toJsonTree(bean);
							}
							setValue(target, prop, value);
						}
					}
				}
			}
			setId(entity, str(target, "id"));
			changed(table);
			return toEntity(target.deepCopy());
		}
	}

	/** 直接修改满足条件的原始行 */
	public int modify(Predicate<JsonObject> where, Consumer<JsonObject> change) {
		synchronized (LOCK) {
			Table table = table();
			int n = 0;
			for (JsonObject row : table.rows) {
				if (where == null || where.test(row)) {
					// The consumer receives the live stored row, not a copy.
					change.accept(row);
					n++;
				}
			}
			// Nothing is written when no row matched.
			if (n > 0) {
				changed(table);
			}
			return n;
		}
	}

	/** 用新行替换满足条件的行（新行 id 为空时分配 UUID），一次写入 */
	public void replace(Predicate<JsonObject> where, List<JsonObject> newRows) {
		synchronized (LOCK) {
			Table table = table();
			if (where != null) {
				// Replaced rows are removed and the new ones appended, so they move to the end of
				// file order.
				table.rows.removeIf(where);
			}
			for (JsonObject data : newRows) {
				String id = str(data, "id");
				// newRow takes the id out of each passed object, so the caller's JsonObjects lose
				// their id.
				table.rows.add(newRow(id == null || id.isEmpty() ? UuidUtils.getUUID() : id, data));
			}
			changed(table);
		}
	}

	/** 删除满足条件的行，返回删除数 */
	public int delete(Predicate<JsonObject> where) {
		synchronized (LOCK) {
			Table table = table();
			int before = table.rows.size();
			table.rows.removeIf(where);
			int n = before - table.rows.size();
			if (n > 0) {
				changed(table);
			}
			return n;
		}
	}

	// ------------------------------------------------------------------ 转换

	/** 行 → 实体副本；转换失败的行记录日志后跳过（返回 null） */
	@SuppressWarnings("unchecked")
	public T toEntity(JsonObject row) {
		if (row == null) {
			return null;
		}
		if (type == JsonObject.class) {
			// Raw handles return a copy of the row.
			return (T) row.deepCopy();
		}
		try {
			T entity = GSON.fromJson(row, type);
			// Id-less entity instances are tied to their row id so later update or save calls find
			// the row.
			if (!hasIdField(type)) {
				String id = str(row, "id");
				if (id != null) {
					synchronized (ORIGIN) {
						ORIGIN.put(entity, id);
					}
				}
			}
			return entity;
		} catch (RuntimeException e) {
			// The row is skipped; toEntities drops nulls, so a list can be shorter than the
			// matching rows.
			System.err.println("[JsonStore] " + name + ": row " + str(row, "id") + " cannot be read: " + e.getMessage());
			return null;
		}
	}

	public List<T> toEntities(List<JsonObject> rows) {
		List<T> result = new ArrayList<T>();
		for (JsonObject row : rows) {
			T entity = toEntity(row);
			if (entity != null) {
				result.add(entity);
			}
		}
		return result;
	}

	/** 实体 → 行（含 null 属性；关联读取的属性与树引用不写入） */
	public static JsonObject toRow(Object entity) {
		if (entity instanceof JsonObject) {
			// A copy, so later id removal or merging leaves the caller's object unchanged.
			return ((JsonObject) entity).deepCopy();
		}
		JsonElement tree = GSON.toJsonTree(entity);
		// A non-object tree, such as from a null entity, becomes an empty row.
		return tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject();
	}

	// ------------------------------------------------------------------ 条件与取值

	/** 列值等于 value（value 为 null 时匹配列为空的行） */
	public static Predicate<JsonObject> eq(String key, Object value) {
		// Compared as text: eq("roundNo", 3) matches a stored 3 or "3", but not a stored 3.0.
		final String expect = value == null ? null : String.valueOf(value);
		return row -> Objects.equals(str(row, key), expect);
	}

	/** value 为 null 时不过滤，否则同 eq */
	public static Predicate<JsonObject> opt(String key, Object value) {
		return value == null ? row -> true : eq(key, value);
	}

	/** 列值在集合中 */
	public static Predicate<JsonObject> in(String key, Collection<?> values) {
		final Set<String> set = new java.util.HashSet<String>();
		if (values != null) {
			for (Object v : values) {
				// A null in the collection matches rows lacking the column.
				set.add(v == null ? null : String.valueOf(v));
			}
		}
		return row -> set.contains(str(row, key));
	}

	/** 所有条件同时满足 */
	@SafeVarargs
	public static Predicate<JsonObject> and(Predicate<JsonObject>... predicates) {
		return row -> {
			for (Predicate<JsonObject> p : predicates) {
				// Null predicates are ignored; with none, every row matches.
				if (p != null && !p.test(row)) {
					return false;
				}
			}
			return true;
		};
	}

	/** 列的字符串值，缺失或 null 时为 null */
	public static String str(JsonObject row, String key) {
		if (row == null) {
			return null;
		}
		JsonElement e = row.get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonPrimitive()) {
			return e.getAsString();
		}
		// Objects and arrays come back as their JSON text.
		return e.toString();
	}

	/** 列的数值，缺失或无法转换时为 null */
	public static BigDecimal dec(JsonObject row, String key) {
		String s = str(row, key);
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			// Example: " 12.50 " gives 12.50 and "abc" gives null.
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 列的整数值，缺失时为 def */
	public static int num(JsonObject row, String key, int def) {
		BigDecimal d = dec(row, key);
		// Fractions are truncated: 2.9 gives 2.
		return d == null ? def : d.intValue();
	}

	/** 设置列值（null 即删除该列） */
	public static void set(JsonObject row, String key, Object value) {
		setValue(row, key, value == null ? null : (value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value)));
	}

	/** 按数值列升序，缺失的排在最后 */
	public static Comparator<JsonObject> byNum(String key) {
		return (a, b) -> {
			BigDecimal x = dec(a, key);
			BigDecimal y = dec(b, key);
			if (x == null || y == null) {
				// Example: values 2, missing, 1 sort as 1, 2, missing.
				return x == null ? (y == null ? 0 : 1) : -1;
			}
			return x.compareTo(y);
		};
	}

	/** 按字符串列升序，缺失的排在最后 */
	public static Comparator<JsonObject> byStr(String key) {
		return (a, b) -> {
			String x = str(a, key);
			String y = str(b, key);
			if (x == null || y == null) {
				return x == null ? (y == null ? 0 : 1) : -1;
			}
			// Plain text order, so "10" sorts before "9".
			return x.compareTo(y);
		};
	}

	/** 当前时间的存储文本 */
	public static String now() {
		// A new formatter per call, as SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DATE_PATTERN).format(new Date());
	}

	// ------------------------------------------------------------------ 反射取值/赋值

	/** 读取 bean 属性：getter/isX，否则字段；没有时为 null */
	public static Object getProp(Object bean, String prop) {
		if (bean == null || prop == null || prop.isEmpty()) {
			return null;
		}
		String cap = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		// Public getter first, then isX; an exception thrown by the getter also falls through to
		// the field.
		for (String m : new String[] { "get" + cap, "is" + cap }) {
			try {
				Method method = bean.getClass().getMethod(m);
				return method.invoke(bean);
			} catch (ReflectiveOperationException | RuntimeException e) {
				// 试下一种
			}
		}
		// The field may be declared in a superclass and is read even when private.
		Field field = findField(bean.getClass(), prop);
		if (field != null) {
			try {
				field.setAccessible(true);
				return field.get(bean);
			} catch (ReflectiveOperationException | RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	/** bean 是否有该属性（getter/isX 或字段） */
	public static boolean hasProp(Object bean, String prop) {
		if (bean == null || prop == null || prop.isEmpty()) {
			return false;
		}
		String cap = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		// getMethod sees only public methods, inherited ones included.
		for (String m : new String[] { "get" + cap, "is" + cap }) {
			try {
				bean.getClass().getMethod(m);
				return true;
			} catch (NoSuchMethodException e) {
				// 试下一种
			}
		}
		return findField(bean.getClass(), prop) != null;
	}

	/** 设置 bean 属性：setter（参数类型相容），否则字段；成功时为 true */
	public static boolean setProp(Object bean, String prop, Object value) {
		if (bean == null || prop == null || prop.isEmpty()) {
			return false;
		}
		String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterCount() == 1) {
				Object arg = convert(value, method.getParameterTypes()[0]);
				// A null from convert means the value does not fit, unless the value itself was
				// null and the parameter is not primitive.
				if (arg != null || (value == null && !method.getParameterTypes()[0].isPrimitive())) {
					try {
						// The first setter that accepts the converted value wins.
						method.invoke(bean, arg);
						return true;
					} catch (ReflectiveOperationException | RuntimeException e) {
						// 试字段
					}
				}
			}
		}
		Field field = findField(bean.getClass(), prop);
		// Static fields are never set.
		if (field != null && !Modifier.isStatic(field.getModifiers())) {
			Object arg = convert(value, field.getType());
			if (arg != null || (value == null && !field.getType().isPrimitive())) {
				try {
					field.setAccessible(true);
					field.set(bean, arg);
					return true;
				} catch (ReflectiveOperationException | RuntimeException e) {
					return false;
				}
			}
		}
		return false;
	}

	private static Object convert(Object value, Class<?> target) {
		if (value == null) {
			return null;
		}
		Class<?> boxed = box(target);
		// A value already of the target's boxed type passes through unchanged.
		if (boxed.isInstance(value)) {
			return value;
		}
		if (value instanceof Number || value instanceof String) {
			String s = String.valueOf(value).trim();
			try {
				if (boxed == Integer.class) {
					// Example: "3.7" for an int setter gives 3.
					return new BigDecimal(s).intValue();
				} else if (boxed == Long.class) {
					return new BigDecimal(s).longValue();
				} else if (boxed == Double.class) {
					return new BigDecimal(s).doubleValue();
				} else if (boxed == BigDecimal.class) {
					return new BigDecimal(s);
				} else if (boxed == String.class) {
					return s;
				}
			} catch (NumberFormatException e) {
				return null;
			}
		}
		// Any other combination, such as text into a boolean, gives null, which setProp treats as
		// not settable.
		return null;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) {
			return Integer.class;
		} else if (c == long.class) {
			return Long.class;
		} else if (c == double.class) {
			return Double.class;
		} else if (c == boolean.class) {
			return Boolean.class;
		} else if (c == float.class) {
			return Float.class;
		} else if (c == short.class) {
			return Short.class;
		} else if (c == byte.class) {
			return Byte.class;
		}
		// The only primitive left besides void is char.
		return Character.class;
	}

	private static Field findField(Class<?> c, String name) {
		// Walks up from the class itself, so a subclass field shadows one of the same name in a
		// parent; Object is never searched.
		for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
			try {
				return k.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 父类
			}
		}
		return null;
	}

	private static boolean hasIdField(Class<?> c) {
		return HAS_ID.computeIfAbsent(c, k -> findField(k, "id") != null);
	}

	private static void setId(Object entity, String id) {
		if (entity == null || entity instanceof JsonObject || id == null) {
			return;
		}
		if (hasIdField(entity.getClass())) {
			// An id already on the entity is kept.
			if (getProp(entity, "id") == null) {
				setProp(entity, "id", id);
			}
		} else {
			synchronized (ORIGIN) {
				ORIGIN.put(entity, id);
			}
		}
	}

	private static String origin(Object entity) {
		// Classes with an id field never use ORIGIN.
		if (entity == null || hasIdField(entity.getClass())) {
			return null;
		}
		synchronized (ORIGIN) {
			return ORIGIN.get(entity);
		}
	}

	// ------------------------------------------------------------------ 内部

	private static void putExtra(JsonObject data, Object[] extra) {
		if (extra == null) {
			return;
		}
		// Read as key, value pairs; a trailing unpaired key is ignored.
		for (int i = 0; i + 1 < extra.length; i += 2) {
			Object value = extra[i + 1];
			// Null values are skipped, so extra can never clear a column.
			if (value != null) {
				data.add(String.valueOf(extra[i]), value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
			}
		}
	}

	/** 新行：id 在前，其余为 data 中不为 null 的列 */
	private static JsonObject newRow(String id, JsonObject data) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		data.remove("id");
		// JSON nulls are dropped by setValue, so new rows never store null columns.
		merge(row, data, null);
		return row;
	}

	private static boolean sameKey(JsonObject row, JsonObject data, String[] keys) {
		for (String key : keys) {
			String v = str(data, key);
			// Example: keys tenderId and supplierId with a null supplierId in the entity match no
			// row.
			if (v == null || !v.equals(str(row, key))) {
				return false;
			}
		}
		return true;
	}

	private static void merge(JsonObject row, JsonObject data, Collection<String> only) {
		for (Map.Entry<String, JsonElement> e : data.entrySet()) {
			if (only == null || only.contains(e.getKey())) {
				setValue(row, e.getKey(), e.getValue());
			}
		}
	}

	private static void setValue(JsonObject row, String key, JsonElement value) {
		if (value == null || value.isJsonNull()) {
			row.remove(key);
		} else {
			// Deep copy keeps stored rows from sharing elements with callers' objects.
			row.add(key, value.deepCopy());
		}
	}

	/** 取表（加载或在文件被外部修改后重新加载）；调用方持有 LOCK */
	private Table table() {
		Table table = TABLES.get(name);
		if (table == null) {
			table = new Table(new File(getDataFolder(), name + ".json"));
			TABLES.put(name, table);
		}
		File file = table.file;
		// A missing file records -1 for both stamp and size.
		long stamp = file.exists() ? file.lastModified() : -1L;
		long size = file.exists() ? file.length() : -1L;
		// Reloads when never loaded, or when the file's time or size differ and the table has no
		// pending tx edits. Dirty tables are not reloaded, so those edits survive an outside
		// change.
		if (table.rows == null || !DIRTY.contains(table) && (stamp != table.stamp || size != table.size)) {
			table.rows = load(file);
			table.stamp = stamp;
			table.size = size;
		}
		return table;
	}

	private static List<JsonObject> load(File file) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		// A missing file is an empty table; the file appears on the first write.
		if (!file.isFile()) {
			return rows;
		}
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			JsonElement root = JsonParser.parseReader(reader);
			// A non-array root or non-object elements are ignored.
			if (root != null && root.isJsonArray()) {
				for (JsonElement e : root.getAsJsonArray()) {
					if (e.isJsonObject()) {
						JsonObject row = e.getAsJsonObject();
						// 手工录入的行可以不写 id，读入时补上（下次写入时保存）
						if (str(row, "id") == null || str(row, "id").isEmpty()) {
							// Generated ids exist only in memory until the next write; a reload
							// before then assigns different ones.
							row.addProperty("id", UuidUtils.getUUID());
						}
						rows.add(row);
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// 无法解析的文件改名保存，避免被下次写入覆盖
			File broken = new File(file.getPath() + ".broken-" + System.currentTimeMillis());
			System.err.println("[JsonStore] " + file + " cannot be read (" + e.getMessage() + "), kept as " + broken.getName());
			// Renamed aside so the next write creates a fresh file rather than overwriting the
			// unreadable one.
			file.renameTo(broken);
		}
		return rows;
	}

	/** 表已修改：在 tx 内时记下，结束时写入；否则立即写入 */
	private static void changed(Table table) {
		// Inside tx the write is deferred to the outermost end.
		if (depth > 0) {
			DIRTY.add(table);
		} else {
			write(table);
		}
	}

	private static void write(Table table) {
		File file = table.file;
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		JsonArray array = new JsonArray();
		for (JsonObject row : table.rows) {
			array.add(row);
		}
		// Written to a temp file, then moved over the target, atomically where the file system
		// allows.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			try (Writer writer = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
				PRETTY.toJson(array, writer);
			}
			try {
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException e) {
				// Falls back to a plain replacing move when an atomic move is not supported.
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Recording the new time and size stops table() from reloading the store's own write.
			table.stamp = file.lastModified();
			table.size = file.length();
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file, e);
		}
	}

	private static final class Table {
		final File file;
		List<JsonObject> rows;
		/**
		 * -1 until the first load, the same value used for a missing file.
		 */
		long stamp = -1L;
		long size = -1L;

		Table(File file) {
			this.file = file;
		}
	}

	/** 保存时跳过：树的父子引用、关联读取的对象、文件与界面对象 */
	private static final class StoreExclusion implements ExclusionStrategy {
		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			Class<?> owner = f.getDeclaringClass();
			for (Class<?> t : typesOf(f.getDeclaredType())) {
				// Skips fields whose type is a supertype of the declaring class (other than
				// Object), or a subtype of it. For example, a Node field of type List<Node> is
				// skipped because Node appears among the type arguments.
				if (t.isAssignableFrom(owner) && t != Object.class || owner.isAssignableFrom(t)) {
					return true;
				}
				// Fields of joined types are filled in on read and never saved.
				if (JOINED_TYPES.contains(t.getSimpleName())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean shouldSkipClass(Class<?> c) {
			// Also skips File values, classes under org.eclipse., Class objects and threads.
			return File.class.isAssignableFrom(c) || c.getName().startsWith("org.eclipse.") || c == Class.class || Thread.class.isAssignableFrom(c);
		}

		private static List<Class<?>> typesOf(Type type) {
			List<Class<?>> list = new ArrayList<Class<?>>();
			if (type instanceof Class) {
				Class<?> c = (Class<?>) type;
				// Arrays are reduced to their component type; nested generics and wildcards are
				// not inspected.
				list.add(c.isArray() ? c.getComponentType() : c);
			} else if (type instanceof ParameterizedType) {
				ParameterizedType p = (ParameterizedType) type;
				if (p.getRawType() instanceof Class) {
					list.add((Class<?>) p.getRawType());
				}
				for (Type arg : p.getActualTypeArguments()) {
					if (arg instanceof Class) {
						list.add((Class<?>) arg);
					}
				}
			}
			return list;
		}
	}

	/** 日期：写为 yyyy-MM-dd HH:mm:ss，读时也接受只有日期的文本或毫秒数 */
	private static final class DateAdapter extends TypeAdapter<Date> {
		@Override
		public void write(JsonWriter out, Date value) throws IOException {
			// The nullSafe wrapper registered on GSON handles null before this is called.
			out.value(new SimpleDateFormat(DATE_PATTERN).format(value));
		}

		@Override
		public Date read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NUMBER) {
				// A number is read as milliseconds since the epoch.
				return new Date(in.nextLong());
			}
			String text = in.nextString().trim();
			if (text.isEmpty()) {
				return null;
			}
			for (String pattern : DATE_PATTERNS) {
				try {
					SimpleDateFormat format = new SimpleDateFormat(pattern);
					// Strict parsing makes an out-of-range month or day fail instead of rolling
					// over.
					format.setLenient(false);
					return format.parse(text);
				} catch (ParseException e) {
					// 下一个格式
				}
			}
			throw new IOException("unreadable date: " + text);
		}
	}

	/** 字节数组：Base64 文本 */
	private static final class BytesAdapter extends TypeAdapter<byte[]> {
		@Override
		public void write(JsonWriter out, byte[] value) throws IOException {
			out.value(Base64.getEncoder().encodeToString(value));
		}

		@Override
		public byte[] read(JsonReader in) throws IOException {
			// Also accepts the JSON number-array form; each number is cast to a byte, so 255
			// becomes -1.
			if (in.peek() == JsonToken.BEGIN_ARRAY) {
				List<Byte> bytes = new ArrayList<Byte>();
				in.beginArray();
				while (in.hasNext()) {
					bytes.add((byte) in.nextInt());
				}
				in.endArray();
				byte[] result = new byte[bytes.size()];
				for (int i = 0; i < result.length; i++) {
					result[i] = bytes.get(i);
				}
				return result;
			}
			return Base64.getDecoder().decode(in.nextString().trim());
		}
	}
}
