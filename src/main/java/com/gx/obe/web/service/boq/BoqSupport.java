/*
 * Shared helpers for the bill-of-quantities services: predicates choose rows by project, supplier,
 * control list or kind, and tree or tops turns the chosen rows into entities. The supplier and
 * control predicates first look up project ids in the ConstructProject store and then test each
 * row's projectId against that set. Rows are sorted by numeric sortNo before any entity is built.
 */
package com.gx.obe.web.service.boq;

import static com.gx.obe.web.service.JsonStore.str;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.service.JsonStore;

/**
 * 工程量清单各表的共用读取：树由行的 parentId 列组成（也可直接在行内嵌套子行），按 sortNo 排序；
 * 清单行挂在单位工程（ConstructProject）的 id 上（projectId 列）。
 */
final class BoqSupport {

	/**
	 * Also used by ConstructProjectService, which builds the project tree from this same store.
	 */
	static final JsonStore<ConstructProject> PROJECTS = JsonStore.of(ConstructProject.class);

	private BoqSupport() {
	}

	/** 满足条件的行组成的树：返回顶层行（parentId 为空或不在结果中），子行放入 childProp */
	static <T> List<T> tree(JsonStore<T> store, Predicate<JsonObject> where, String childProp) {
		// Rows are sorted before they are keyed, and the LinkedHashMaps keep that order, so tops
		// and siblings come out in sortNo order.
		List<JsonObject> rows = store.rows(where, JsonStore.byNum("sortNo"));
		Map<String, T> byId = new LinkedHashMap<String, T>();
		Map<String, String> parentOf = new LinkedHashMap<String, String>();
		for (JsonObject row : rows) {
			T entity = store.toEntity(row);
			// A row that converts to null is dropped, and its children then become tops.
			if (entity != null) {
				byId.put(str(row, "id"), entity);
				parentOf.put(str(row, "id"), str(row, "parentId"));
			}
		}
		List<T> tops = new ArrayList<T>();
		Map<String, List<T>> children = new LinkedHashMap<String, List<T>>();
		for (Map.Entry<String, T> e : byId.entrySet()) {
			String parentId = parentOf.get(e.getKey());
			// A row whose parent was filtered out or is missing becomes a top. Example: selecting
			// A, B (parent A) and C (parent X) gives tops A and C, with B under A.
			if (parentId != null && byId.containsKey(parentId)) {
				children.computeIfAbsent(parentId, k -> new ArrayList<T>()).add(e.getValue());
			} else {
				tops.add(e.getValue());
			}
		}
		for (Map.Entry<String, List<T>> e : children.entrySet()) {
			// Each child list is written into the parent entity's property named by childProp;
			// parents without children keep whatever value that property already held.
			JsonStore.setProp(byId.get(e.getKey()), childProp, e.getValue());
		}
		return tops;
	}

	/** 满足条件的顶层行（没有 parentId），不带子行 */
	static <T> List<T> tops(JsonStore<T> store, Predicate<JsonObject> where) {
		// Only rows without a parentId pass, so child rows never appear even when their parent is
		// excluded; a null where keeps every top row.
		return store.list(row -> (where == null || where.test(row)) && str(row, "parentId") == null, JsonStore.byNum("sortNo"));
	}

	/** 项目中某投标人（supplierId 为 null 时为招标控制清单）的全部工程 id */
	static Set<String> projectIds(String tenderId, String supplierId) {
		Set<String> ids = new HashSet<String>();
		// Objects.equals lets a null supplierId match only rows with no supplierId, which selects
		// the control list.
		for (JsonObject row : PROJECTS.rows(row -> Objects.equals(tenderId, str(row, "tenderId")) && Objects.equals(supplierId, str(row, "supplierId")))) {
			ids.add(str(row, "id"));
		}
		return ids;
	}

	/** 招标控制清单中编码为 projectCode 的工程 id */
	static Set<String> controlProjectIds(String tenderId, String projectCode) {
		Set<String> ids = new HashSet<String>();
		// A null projectCode matches no project, so the set is empty.
		for (JsonObject row : PROJECTS.rows(row -> Objects.equals(tenderId, str(row, "tenderId")) && str(row, "supplierId") == null
				&& projectCode != null && projectCode.equals(str(row, "projectCode")))) {
			ids.add(str(row, "id"));
		}
		return ids;
	}

	/** 属于投标人的行：行的 projectId 是其工程，或行上直接记有 tenderId、supplierId */
	static Predicate<JsonObject> ofSupplier(String tenderId, String supplierId) {
		// Project ids are fetched once, when the predicate is built, not once per row.
		Set<String> ids = projectIds(tenderId, supplierId);
		// Rows with a projectId must belong to one of the supplier's projects; rows without one
		// are matched on their own tenderId and supplierId instead.
		return row -> ids.contains(str(row, "projectId"))
				|| str(row, "projectId") == null && Objects.equals(tenderId, str(row, "tenderId")) && Objects.equals(supplierId, str(row, "supplierId"));
	}

	/** 行的 projectId 在集合中 */
	static Predicate<JsonObject> inProjects(Set<String> ids) {
		return row -> ids.contains(str(row, "projectId"));
	}

	/** 行的 projectId 为 id */
	static Predicate<JsonObject> ofProject(String projectId) {
		// A null projectId matches no row.
		return row -> projectId != null && projectId.equals(str(row, "projectId"));
	}

	/** kind 列为 kind（kind 为 "00" 时没有 kind 列的行也算） */
	static Predicate<JsonObject> ofKind(String column, String kind) {
		// A null kind accepts every row. Example: kind "00" accepts rows whose column is "00" or
		// absent, while kind "01" accepts only "01".
		return row -> kind == null || kind.equals(str(row, column)) || "00".equals(kind) && str(row, column) == null;
	}
}
