package com.gx.obe.evaluation.step.checker;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/**
 * Bill-of-quantities data of tender T1 for the clean-tender tests: the control bill (no supplier) and the bills of
 * S1 (consistent everywhere) and S2 (one error of each kind), each a project 办公楼工程 → 办公楼 → 建筑工程 (U01),
 * plus the clean-tender dictionary and step ST3 (type 03) choosing the given items.
 */
public final class BoqFixture {

	/** Clean-tender items: code, name, description */
	static final String[][] ITEMS = { { "00", "错漏项检查" }, { "01", "算术错误检查" }, { "02", "清单单价检查" }, { "03", "材料单价检查" },
			{ "05", "规费检查" }, { "06", "安全文明施工费检查" }, { "07", "税金检查", "unit" } };

	private BoqFixture() {
	}

	/** Puts the dictionary, the bills and step ST3 (items with the given codes) into the store; returns the step */
	public static EvaluationStep cleanTenderStep(String... codes) {
		List<String> chosen = new ArrayList<String>();
		int sortNo = 1;
		for (String[] item : ITEMS) {
			insert("DictionaryValue", "{id:'DV" + item[0] + "',dictCode:'CLEAN_TENDER',dictValueCode:'" + item[0] + "',dictValueName:'" + item[1]
					+ "',dictValueDesc:" + (item.length > 2 ? "'" + item[2] + "'" : "null") + ",sortNo:" + sortNo++ + "}");
			for (String code : codes) {
				if (code.equals(item[0])) {
					chosen.add("DV" + code);
				}
			}
		}
		bills();
		EvaluationStep step = new EvaluationStep();
		step.setId("ST3");
		step.setTenderId("T1");
		step.setStepName("清标");
		step.setSortNo(7);
		step.setRoleType("00");
		step.setStepStatus("00");
		return new EvaluationStepService().saveCleanTenderEvaluationStep(step, null, chosen);
	}

	/** The control bill and the bills of S1 and S2 */
	public static void bills() {
		project("C", null, "10000", "3000", "2000", "101000", "1000", "9000", "8000", "960", "8960");
		project("P1", "S1", "10000", "3000", "2000", "101000", "1000", "9000", "8000", "960", "8960");
		// S2: 规费 3500 (computed 3000), 安全文明施工费 2000, 销项税额 10000 (10%)
		project("P2", "S2", "10500", "3500", "2000", "101000", "1000", "10000", "9000", "1080", "10080");
		// 分部分项: control
		bill("C", "B1", "010101001", "平整场地", "m2", "100", "10", "1000");
		bill("C", "B2", "010401001", "砖基础", "m3", "20", "300", "6000");
		bill("C", "B3", "010501001", "垫层", "m3", "10", "200", "2000");
		// S1: same items, unit prices backed by their quota rows
		bill("P1", "B1", "010101001", "平整场地", "m2", "100", "10", "1000");
		bill("P1", "B2", "010401001", "砖基础", "m3", "20", "300", "6000");
		bill("P1", "B3", "010501001", "垫层", "m3", "10", "200", "2000");
		quota("P1", "B1", "1-1", "1000");
		quota("P1", "B2", "4-1", "6000");
		// S2: 平整场地 total 1500 (10 × 100 = 1000) and quota 1500 (price 10 against 15); 砖基础 renamed; 垫层 left out; 矩形柱 added
		bill("P2", "B1", "010101001", "平整场地", "m2", "100", "10", "1500");
		bill("P2", "B2", "010401001", "砖基础墙", "m3", "20", "300", "6000");
		bill("P2", "B4", "010502001", "矩形柱", "m3", "5", "600", "3000");
		quota("P2", "B1", "1-1", "1500");
		// 单价措施 and 其他项目: the same for everyone
		for (String p : new String[] { "C", "P1", "P2" }) {
			insert("MeasureTable", "{id:'" + p + "M1',projectId:'" + p + "U',kind:'00',measureCode:'011701001',measureName:'综合脚手架',unit:'m2',"
					+ "quantity:100,price:20,total:2000,sortNo:1}");
			insert("ExtraTable", "{id:'" + p + "X1',projectId:'" + p + "U',extraCode:'1',extraName:'暂列金额',unit:'项',total:5000,sortNo:1}");
		}
		// 费率: 规费 3% and 安全文明施工费 2% of 100000
		for (String p : new String[] { "P1", "P2" }) {
			insert("RatesTable", "{id:'" + p + "R1',projectId:'" + p + "U',rateType:'00',name:'社会保险费',basePrice:100000,rate:3,sortNo:1}");
			insert("RatesTable", "{id:'" + p + "R2',projectId:'" + p + "U',rateType:'01',name:'安全文明施工费',basePrice:100000,rate:2,sortNo:2}");
		}
		// 材料: 水泥 400 = 200 × 2 for S1, 600 for S2
		material("P1", "400");
		material("P2", "600");
	}

	private static void project(String p, String supplierId, String total, String lawFee, String safeFee, String preTaxCost, String inputTax,
			String outputTax, String valueAddedTax, String surchargeTax, String taxes) {
		String owner = "tenderId:'T1',supplierId:" + (supplierId == null ? "null" : "'" + supplierId + "'");
		insert("ConstructProject", "{id:'" + p + "',projectCode:'X01',projectName:'办公楼工程',total:" + total + "," + owner + ",sortNo:1}");
		insert("ConstructProject", "{id:'" + p + "S',parentId:'" + p + "',projectCode:'S01',projectName:'办公楼',total:" + total + "," + owner
				+ ",floorage:1200,sortNo:1}");
		insert("ConstructProject", "{id:'" + p + "U',parentId:'" + p + "S',projectCode:'U01',projectName:'建筑工程',total:" + total + "," + owner
				+ ",lawFee:" + lawFee + ",safeFee:" + safeFee + ",preTaxCost:" + preTaxCost + ",inputTax:" + inputTax + ",outputTax:" + outputTax
				+ ",valueAddedTax:" + valueAddedTax + ",surchargeTaxRate:12,surchargeTax:" + surchargeTax + ",taxes:" + taxes + ",sortNo:1}");
	}

	private static void bill(String p, String id, String code, String name, String unit, String quantity, String price, String total) {
		insert("BillTable", "{id:'" + p + id + "',projectId:'" + p + "U',billCode:'" + code + "',billName:'" + name + "',unit:'" + unit + "',quantity:"
				+ quantity + ",price:" + price + ",total:" + total + ",sortNo:" + id.substring(1) + "}");
	}

	private static void quota(String p, String billId, String code, String total) {
		insert("BillTable", "{id:'" + p + billId + "D',parentId:'" + p + billId + "',projectId:'" + p + "U',billCode:'" + code
				+ "',billName:'定额子目',total:" + total + ",sortNo:1}");
	}

	private static void material(String p, String price) {
		insert("MaterialSummary", "{id:'" + p + "G',projectId:'" + p + "U',kind:'02',materialName:'材料',sortNo:1}");
		insert("MaterialSummary", "{id:'" + p + "G1',parentId:'" + p + "G',projectId:'" + p + "U',kind:'02',materialCode:'04010',"
				+ "materialName:'水泥砂浆',unit:'m3',quantity:10,price:" + price + ",sortNo:1}");
		insert("MaterialSummary", "{id:'" + p + "G11',parentId:'" + p + "G1',projectId:'" + p + "U',kind:'02',materialCode:'04001',"
				+ "materialName:'水泥',unit:'t',price:200,rate:2,sortNo:1}");
	}

	static void insert(String table, String json) {
		JsonElement row = JsonParser.parseString(json);
		JsonStore.raw(table).insert((JsonObject) row);
	}
}
