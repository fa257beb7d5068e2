/*
 * Reads supplier evaluation results and manages a per-row edit lock on the veto opinion. STORE
 * gives typed entities, while RAW writes the same file as plain JSON rows, so lock and opinion
 * fields can be set or removed directly. Applying for the lock writes applyUserId and
 * opinionEditor. Releasing clears them only for the user who holds the lock. Saving with submit
 * clears them while writing the opinion.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;
import static com.gx.obe.web.service.JsonStore.str;

import java.util.List;

import com.google.gson.JsonObject;
import com.gx.obe.web.entity.SupplierEvaluationResult;

/**
 * 投标人评标结果（SupplierEvaluationResult.json，每个投标人×项目一行）
 */
public class SupplierEvaluationResultService {

	static final JsonStore<SupplierEvaluationResult> STORE = JsonStore.of(SupplierEvaluationResult.class);

	/** 同一文件的原始行视图 */
	static final JsonStore<JsonObject> RAW = JsonStore.raw("SupplierEvaluationResult");

	/** 项目全部投标人的评标结果，按排名 */
	public List<SupplierEvaluationResult> getSupplierEvaluationResultListByTenderId(String tenderId) {
		return STORE.list(eq("tenderId", tenderId), JsonStore.byNum("sortNo"));
	}

	/** 投标人的评标结果，没有时为 null */
	public SupplierEvaluationResult getSupplierEvaluationResultByTenderIdAndSupplierId(String tenderId, String supplierId) {
		return STORE.first(and(eq("tenderId", tenderId), eq("supplierId", supplierId)));
	}

	/**
	 * 申请编辑否决意见：没有其他用户占用时记下本用户（applyUserId、opinionEditor）。
	 *
	 * @return 取得编辑权时为 true
	 */
	public boolean applyEditSupplierEvaluationResult(String tenderId, String supplierId, String userId, String userName) {
		return JsonStore.tx(() -> {
			JsonObject row = row(tenderId, supplierId);
			String holder = str(row, "applyUserId");
			// Example: holder 'u1' and userId 'u2' fails, while holder 'u1' and userId 'u1'
			// succeeds again, so the holder may repeat the request. A null or empty holder means
			// the lock is free.
			if (holder != null && !holder.isEmpty() && !holder.equals(userId)) {
				return false;
			}
			JsonStore.set(row, "applyUserId", userId);
			JsonStore.set(row, "opinionEditor", userName);
			// Only the two lock fields are passed as properties, and no match keys are given.
			RAW.upsert(row, new String[] { "applyUserId", "opinionEditor" }, null);
			return true;
		});
	}

	/** 释放本用户持有的编辑权 */
	public void releaseEditSupplierEvaluationResult(String tenderId, String supplierId, String userId) {
		// applyUserId is part of the match, so a release by a user who does not hold the lock
		// matches no row.
		STORE.modify(and(eq("tenderId", tenderId), eq("supplierId", supplierId), eq("applyUserId", userId)), row -> {
			row.remove("applyUserId");
			row.remove("opinionEditor");
		});
	}

	/**
	 * 保存否决意见；提交时同时释放编辑权。
	 *
	 * @return 保存成功为 true
	 */
	public boolean saveSupplierEvaluationOpinion(boolean isSubmit, String tenderId, String supplierId, String biddingRequest, String evaluationOpinion,
			String vetoType) {
		return JsonStore.tx(() -> {
			JsonObject row = row(tenderId, supplierId);
			JsonStore.set(row, "biddingRequest", biddingRequest);
			JsonStore.set(row, "evaluationOpinion", evaluationOpinion);
			JsonStore.set(row, "vetoType", vetoType);
			// Submit drops the lock fields in the same write as the opinion.
			if (isSubmit) {
				row.remove("applyUserId");
				row.remove("opinionEditor");
			}
			RAW.upsert(row, new String[] { "biddingRequest", "evaluationOpinion", "vetoType", "applyUserId", "opinionEditor" }, null);
			return true;
		});
	}

	/** 投标人的结果行（没有时为带 tenderId、supplierId 的新行，尚未保存） */
	private static JsonObject row(String tenderId, String supplierId) {
		// When no result exists yet, the fresh row built here is what the upsert calls above
		// write.
		JsonObject row = STORE.row(and(eq("tenderId", tenderId), eq("supplierId", supplierId)));
		if (row == null) {
			row = new JsonObject();
			row.addProperty("tenderId", tenderId);
			row.addProperty("supplierId", supplierId);
		}
		return row;
	}
}
