/*
 * Reads and writes tender project rows and answers status questions from other stores. The paged
 * evaluation query first collects the projects where the user is an expert. It then filters
 * project rows by that membership, by text and by date, and sorts them newest first. Finally it
 * cuts out one page and turns each row into a view object whose tenderId is copied from id. The
 * two completion checks look at rows in the opening-result and evaluation-step stores.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.Page;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.vo.TenderProjectVo;

/**
 * 招标项目（TenderProjectEntity.json）
 */
public class TenderProjectService {

	private static final JsonStore<TenderProjectEntity> STORE = JsonStore.of(TenderProjectEntity.class);

	/** 按 id 取项目，没有时为 null */
	public TenderProjectEntity getById(String tenderId) {
		return STORE.get(tenderId);
	}

	/** 分包列表（parentId 为该项目），按 sortNo、包号 */
	public List<TenderProjectEntity> getSubPackageList(String parentTenderId) {
		// A null parent returns an empty list without querying the store.
		if (parentTenderId == null) {
			return new ArrayList<TenderProjectEntity>();
		}
		// Sub-packages sort by numeric sortNo, with ties broken by tenderNo compared as text.
		return STORE.list(eq("parentId", parentTenderId), JsonStore.byNum("sortNo").thenComparing(JsonStore.byStr("tenderNo")));
	}

	/**
	 * 用户在时间段内参与评标的项目（是该项目的专家或项目经理），按评标时间倒序分页。
	 * 项目的时间取 evaluationTime，其次 createTime；两者都没有的项目不受时间段限制。
	 */
	public Page<TenderProjectVo> getEvaluationProjectPageList(String userId, String userType, String tenderNo, String tenderName, Date startTime, Date endTime,
			int pageNo, int pageSize) {
		Set<String> expertTenderIds = new HashSet<String>();
		// Expert rows link the user to projects; their tenderId values form the membership set
		// tested below.
		for (JsonObject row : JsonStore.of(Expert.class).rows(eq("userId", userId))) {
			expertTenderIds.add(str(row, "tenderId"));
		}
		List<JsonObject> rows = STORE.rows(row -> {
			// With a userId, a project passes if the user is one of its experts or is its own
			// userId; a null userId skips the check.
			if (userId != null && !expertTenderIds.contains(str(row, "id")) && !userId.equals(str(row, "userId"))) {
				return false;
			}
			// Text filters use substring containment, and a row missing the field is rejected
			// whenever that filter is given.
			if (tenderNo != null && (str(row, "tenderNo") == null || !str(row, "tenderNo").contains(tenderNo))) {
				return false;
			}
			if (tenderName != null && (str(row, "tenderName") == null || !str(row, "tenderName").contains(tenderName))) {
				return false;
			}
			Date time = timeOf(row);
			// A project without a parsable date is never dropped here; otherwise its date must lie
			// within startTime and endTime, with both ends inclusive.
			if (time != null && (startTime != null && time.before(startTime) || endTime != null && time.after(endTime))) {
				return false;
			}
			return true;
		}, (a, b) -> {
			Date x = timeOf(a);
			Date y = timeOf(b);
			// Dated rows come first, newest first; undated rows go last and keep their relative
			// order because the comparator returns 0 between them.
			return x == null || y == null ? (x == null ? (y == null ? 0 : 1) : -1) : y.compareTo(x);
		});
		// A non-positive pageSize makes one page of every row, and a non-positive pageNo becomes
		// 1. Example: pageNo 2 and pageSize 10 over 25 rows take indices 10 to 19.
		int size = pageSize <= 0 ? rows.size() : pageSize;
		int current = pageNo <= 0 ? 1 : pageNo;
		List<TenderProjectVo> records = new ArrayList<TenderProjectVo>();
		for (int i = (current - 1) * size; i < rows.size() && i < current * size; i++) {
			JsonObject row = rows.get(i);
			// The added tenderId property goes onto a copy, not onto the row object returned by
			// the store.
			JsonObject vo = row.deepCopy();
			vo.addProperty("tenderId", str(row, "id"));
			records.add(JsonStore.GSON.fromJson(vo, TenderProjectVo.class));
		}
		Page<TenderProjectVo> page = new Page<TenderProjectVo>();
		page.setRecords(records);
		page.setCurrent(current);
		page.setSize(size);
		page.setTotal(rows.size());
		return page;
	}

	/**
	 * Takes the first of evaluationTime or createTime whose first ten characters parse as
	 * yyyy-MM-dd, ignoring any time of day; returns null when neither parses.
	 */
	private static Date timeOf(JsonObject row) {
		for (String key : new String[] { "evaluationTime", "createTime" }) {
			String text = str(row, key);
			if (text != null && text.length() >= 10) {
				try {
					return new SimpleDateFormat("yyyy-MM-dd").parse(text.substring(0, 10));
				} catch (java.text.ParseException e) {
					// 下一个
				}
			}
		}
		return null;
	}

	/** 开标已完成：项目有开标结果（SupplierOpeningResult 中有开标状态的行） */
	public boolean isBidOpeningComplate(String tenderId) {
		// True when at least one SupplierOpeningResult row of the project has any non-null
		// bidOpeningStatus.
		return JsonStore.raw("SupplierOpeningResult").count(and(eq("tenderId", tenderId), row -> str(row, "bidOpeningStatus") != null)) > 0;
	}

	/** 评标已完成：项目的评标环节都已完成（至少有一个环节） */
	public boolean isEvaluationComplate(String tenderId) {
		List<JsonObject> steps = JsonStore.of(EvaluationStep.class).rows(eq("tenderId", tenderId));
		// A project with no steps counts as not evaluated.
		if (steps.isEmpty()) {
			return false;
		}
		for (JsonObject step : steps) {
			// Every step must have stepStatus "02"; a null or any other status returns false at
			// once.
			if (!"02".equals(str(step, "stepStatus"))) {
				return false;
			}
		}
		return true;
	}

	/** 新增或整体更新 */
	public void saveOrUpdate(TenderProjectEntity tenderProject) {
		STORE.save(tenderProject);
	}

	/** 只更新指定属性 */
	public void updateAssignProperty(TenderProjectEntity tenderProject, String[] props) {
		STORE.update(tenderProject, props);
	}
}
