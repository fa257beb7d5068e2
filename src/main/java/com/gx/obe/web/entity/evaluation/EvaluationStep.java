/*
 * Holds one step of an evaluation process plus a typed key-value parameter map. setEvaluationParam
 * records each value's type name next to its text, and the getEvaluationParamByKey overloads
 * rebuild the value from that type and can convert it to a requested class. EvaluationParam and
 * its Gson adapter give each parameter a compact JSON form that reads back into the same type and
 * text. A missing, unparsable or unknown-class parameter yields null rather than an exception.
 */
package com.gx.obe.web.entity.evaluation;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 评标步骤。
 * <p>stepType：01 专家签到，02 特征码检查，03 清标，04 符合性评审，05 评分，06 价格评分，07 推荐，08 限价，09 推荐排名，
 * 10 否决，11 商务/清单评审，12 信用，13 多轮报价，14 废标表决，15 合量报价，16 预审，17 修正报价，18 商务否决，21 定档评分，22 天眼查。
 * stepStatus：00 未开始，01 评审中，02 已完成。</p>
 * <p>步骤参数（FACTOR_TYPE、RECOMMEND_COUNT、SHOW_SUMMARY_RESULT、maxRound…）保存在 params 中，每个参数记录值的类型和文本，
 * 读出时还原为原类型（String、Boolean、Integer、Long、Double、BigDecimal，其他对象以 JSON 保存并按类名还原）。</p>
 */
public class EvaluationStep implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One shared Gson instance writes and reads object-valued parameters, so both sides use the
	 * same default settings; Gson instances are thread-safe.
	 */
	private static final Gson GSON = new Gson();

	private String id;
	private String tenderId;
	private String stepType;
	private String stepName;
	private int sortNo;
	private String stepStatus;
	private String roleType;
	private String filterType;
	private String passType;
	private String evalBidType;
	private String summaryType;
	private Integer finalistNumber;
	private BigDecimal score;
	private BigDecimal weight;
	private String stepMemo;
	private String evaluationOpinion;
	/**
	 * Insertion order is kept, and overwriting an existing key keeps its original position;
	 * setParams may set null, which the accessors tolerate.
	 */
	private Map<String, EvaluationParam> params = new LinkedHashMap<String, EvaluationParam>();

	public EvaluationStep() {
	}

	/**
	 * 一个步骤参数：type 为值的类型（String、Boolean、Integer、Long、Double、BigDecimal 或类的全名），value 为值的文本（对象为 JSON）。
	 * type 为空时按 String 处理。
	 * <p>
	 * JSON 中字符串、布尔参数直接写作 "01"、true，其他写作 {"type":"Integer","value":"3"}；读取时数字也可直接写（整数为 Integer，其他为 BigDecimal）。
	 */
	@JsonAdapter(EvaluationParam.Adapter.class)
	public static class EvaluationParam implements Serializable {

		private static final long serialVersionUID = 1L;

		private String type;
		private String value;

		public EvaluationParam() {
		}

		public EvaluationParam(String type, String value) {
			this.type = type;
			this.value = value;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * 参数的 JSON 形式
		 */
		public static class Adapter extends TypeAdapter<EvaluationParam> {

			@Override
			public void write(JsonWriter out, EvaluationParam param) throws IOException {
				if (param == null) {
					out.nullValue();
				} else if (param.type == null || "String".equals(param.type)) {
					// A null value is written as JSON null and reads back as a null parameter, not
					// an empty one.
					out.value(param.value);
				} else if ("Boolean".equals(param.type)) {
					// parseBoolean gives false for any text other than "true" in any case, so a
					// Boolean parameter stored as "01" is written as false.
					out.value(Boolean.parseBoolean(param.value));
				} else {
					// The value stays raw text, so an object parameter's JSON appears as an
					// escaped string inside this object.
					out.beginObject().name("type").value(param.type).name("value").value(param.value).endObject();
				}
			}

			@Override
			public EvaluationParam read(JsonReader in) throws IOException {
				switch (in.peek()) {
				case NULL:
					in.nextNull();
					return null;
				case BOOLEAN:
					return new EvaluationParam("Boolean", String.valueOf(in.nextBoolean()));
				case NUMBER: {
					String number = in.nextString();
					// Nine digits always fit an int; e.g. "3" reads as Integer, while "3.0" or the
					// ten-digit "1234567890" read as BigDecimal.
					boolean integer = number.matches("-?\\d{1,9}");
					return new EvaluationParam(integer ? "Integer" : "BigDecimal", number);
				}
				case BEGIN_OBJECT: {
					EvaluationParam param = new EvaluationParam();
					in.beginObject();
					// Only type and value are used: other names are ignored, a nested object or
					// array is skipped and leaves that member null, and a repeated name keeps its
					// last value. A missing type stays null and is later read as String.
					while (in.hasNext()) {
						String name = in.nextName();
						String text = null;
						JsonToken token = in.peek();
						if (token == JsonToken.NULL) {
							in.nextNull();
						} else if (token == JsonToken.BOOLEAN) {
							text = String.valueOf(in.nextBoolean());
						} else if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
							text = in.nextString();
						} else {
							in.skipValue();
						}
						if ("type".equals(name)) {
							param.type = text;
						} else if ("value".equals(name)) {
							param.value = text;
						}
					}
					in.endObject();
					return param;
				}
				case STRING:
					return new EvaluationParam("String", in.nextString());
				// Arrays are consumed and give a null parameter, so the reader still ends up after
				// the value.
				default:
					in.skipValue();
					return null;
				}
			}
		}
	}

	/**
	 * 设置步骤参数；value 为 null 时删除该参数
	 */
	public void setEvaluationParam(String key, Object value) {
		if (params == null) {
			params = new LinkedHashMap<String, EvaluationParam>();
		}
		if (value == null) {
			params.remove(key);
		} else if (value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long
				|| value instanceof Double) {
			// These five classes are final, so getSimpleName yields exactly the names
			// getParamValue switches on.
			params.put(key, new EvaluationParam(value.getClass().getSimpleName(), value.toString()));
		} else if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation; e.g. 1E+3 is stored as "1000".
			params.put(key, new EvaluationParam("BigDecimal", ((BigDecimal) value).toPlainString()));
		} else {
			// Any other value, Float or Short included, is stored under its full class name as
			// JSON that getParamValue restores with Class.forName and Gson.
			params.put(key, new EvaluationParam(value.getClass().getName(), GSON.toJson(value)));
		}
	}

	/**
	 * 取步骤参数的原值（按保存时的类型还原）；没有该参数时为 null。返回值按调用处的类型使用（如 String、BillFilter）。
	 */
	@SuppressWarnings("unchecked")
	public <T> T getEvaluationParamByKey(String key) {
		// The cast is unchecked, so a wrong expected type fails with ClassCastException where the
		// caller uses the result.
		return (T) getParamValue(key);
	}

	private Object getParamValue(String key) {
		EvaluationParam param = params == null ? null : params.get(key);
		if (param == null || param.getValue() == null) {
			return null;
		}
		String value = param.getValue();
		// Numeric types are trimmed before parsing, but String values keep their spaces;
		// Boolean.valueOf is true only for "true" in any case.
		String type = param.getType() == null ? "String" : param.getType();
		try {
			switch (type) {
			case "String":
				return value;
			case "Boolean":
				return Boolean.valueOf(value);
			case "Integer":
				return Integer.valueOf(value.trim());
			case "Long":
				return Long.valueOf(value.trim());
			case "Double":
				return Double.valueOf(value.trim());
			case "BigDecimal":
				return new BigDecimal(value.trim());
			default:
				return GSON.fromJson(value, Class.forName(type));
			}
		} catch (RuntimeException | ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * 取步骤参数并转换为 type（String、Integer、Long、Double、BigDecimal、Boolean）。
	 * 没有该参数或无法转换时为 null，但 Boolean 为 false。
	 */
	public <T> T getEvaluationParamByKey(String key, Class<T> type) {
		T value = convert(getParamValue(key), type);
		// wrap makes boolean.class count as Boolean.class; for other primitives such as int.class
		// a missing parameter still returns null, and unboxing it at the caller throws.
		if (value == null && wrap(type) == Boolean.class) {
			return wrap(type).cast(Boolean.FALSE);
		}
		return value;
	}

	/**
	 * 取步骤参数并转换为 type；没有该参数或无法转换时为 defaultValue
	 */
	public <T> T getEvaluationParamByKey(String key, Class<T> type, T defaultValue) {
		T value = convert(getParamValue(key), type);
		// e.g. a parameter stored as "abc" requested as Integer converts to null, so defaultValue
		// is returned.
		return value == null ? defaultValue : value;
	}

	/** 基本类型按其包装类处理（调用处也写作 getEvaluationParamByKey(key, boolean.class)） */
	@SuppressWarnings("unchecked")
	private static <T> Class<T> wrap(Class<T> type) {
		// MethodType.wrap maps a primitive to its wrapper, e.g. int.class to Integer.class; other
		// classes pass through unchanged.
		return type.isPrimitive() ? (Class<T>) MethodType.methodType(type).wrap().returnType() : type;
	}

	private static <T> T convert(Object value, Class<T> type) {
		type = wrap(type);
		if (value == null) {
			return null;
		}
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		String text = value.toString().trim();
		try {
			if (type == String.class) {
				return type.cast(value.toString());
			}
			if (type == Boolean.class) {
				// Besides true and false in any case, the codes 01/1 and 00/0 are accepted; other
				// text gives null, which the two-argument getter turns into false.
				if ("true".equalsIgnoreCase(text) || "01".equals(text) || "1".equals(text)) {
					return type.cast(Boolean.TRUE);
				}
				if ("false".equalsIgnoreCase(text) || "00".equals(text) || "0".equals(text)) {
					return type.cast(Boolean.FALSE);
				}
				return null;
			}
			if (text.isEmpty()) {
				return null;
			}
			if (type == BigDecimal.class) {
				return type.cast(new BigDecimal(text));
			}
			if (type == Integer.class) {
				// Parsing through BigDecimal turns "3.0" into 3, while "3.5" or a value beyond int
				// range throws ArithmeticException and yields null.
				return type.cast(new BigDecimal(text).intValueExact());
			}
			if (type == Long.class) {
				return type.cast(new BigDecimal(text).longValueExact());
			}
			if (type == Double.class) {
				return type.cast(Double.valueOf(text));
			}
		} catch (ArithmeticException | NumberFormatException e) {
			return null;
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenderId() {
		return tenderId;
	}

	public void setTenderId(String tenderId) {
		this.tenderId = tenderId;
	}

	public String getStepType() {
		return stepType;
	}

	public void setStepType(String stepType) {
		this.stepType = stepType;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public String getStepStatus() {
		return stepStatus;
	}

	public void setStepStatus(String stepStatus) {
		this.stepStatus = stepStatus;
	}

	public String getRoleType() {
		return roleType;
	}

	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getPassType() {
		return passType;
	}

	public void setPassType(String passType) {
		this.passType = passType;
	}

	public String getEvalBidType() {
		return evalBidType;
	}

	public void setEvalBidType(String evalBidType) {
		this.evalBidType = evalBidType;
	}

	public String getSummaryType() {
		return summaryType;
	}

	public void setSummaryType(String summaryType) {
		this.summaryType = summaryType;
	}

	/** 入围数量，未设置时为 0（调用处直接取 intValue） */
	public Integer getFinalistNumber() {
		return finalistNumber == null ? Integer.valueOf(0) : finalistNumber;
	}

	public void setFinalistNumber(Integer finalistNumber) {
		this.finalistNumber = finalistNumber;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public String getStepMemo() {
		return stepMemo;
	}

	public void setStepMemo(String stepMemo) {
		this.stepMemo = stepMemo;
	}

	public String getEvaluationOpinion() {
		return evaluationOpinion;
	}

	public void setEvaluationOpinion(String evaluationOpinion) {
		this.evaluationOpinion = evaluationOpinion;
	}

	public Map<String, EvaluationParam> getParams() {
		return params;
	}

	public void setParams(Map<String, EvaluationParam> params) {
		this.params = params;
	}
}
