package com.gx.obe.evaluation.step.inter;

import com.gx.obe.evaluation.step.listener.EvaluationSupplierFactorListener;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.util.List;

/**
 * 专家评分表格接口
 */
public interface IEvaluationTable {

	/**
	 * 刷新 专家本地化评标表格
	 * @param curTender 招标投标对象
	 * @param curRule 招标投标过程中项目规则对象
	 * @param curUser 当前自然人
	 * @param curEvaluationStep 评标环节
	 * @param supplierList 投标商对象
	 * @param supplierFactorListener EvaluationSupplierFactorListener 点击扩展文件监听器
	 */
	void refresh(TenderProjectEntity curTender,TenderProjectRuleEntity curRule,AuthUser curUser,EvaluationStep curEvaluationStep,
			List<Supplier> supplierList,EvaluationSupplierFactorListener supplierFactorListener);
	
	/**
	 * 设置表格字体大小
	 * @param fontSize 字体大小
	 */
	void setTableFontSize(int fontSize);
	
	/**
	 * 初始化 校基础数据校验结果数据 默认为正常
	 */
	void initDefaultFactorResult();
	
	/**
	 * 导入其他专家 或 提前评标专家结果
	 */
	void importOtherExpertResult();
	
	/**
	 * 导入本专家之前评标结果
	 */
	void importHistoryResult();
	
	/**
	 * 切换表格 坐标轴
	 */
	void switchCoordinateAction();
	
	/**
	 * 保存本地评标表格结果
	 */
	boolean saveEvaluationFactorResult();
	
	/**
	 * The pre-submit check, separate from submitEvaluationFactorResult. Unlike save and submit it
	 * returns text rather than a boolean, so callers must read the string itself. The shown code
	 * sets no meaning for a null or empty result.
	 */
	String checkSubmit();
	
	/**
	 * 提交本地评标表格结果
	 */
	boolean submitEvaluationFactorResult();
	
	/**
	 * 关闭编辑单元格
	 */
	void closeCellEditor();
	
	/**
	 * 调整自动列宽
	 * @param columnWidth
	 */
	void resizeColumn(int columnWidth);
	
	/**
	 * 刷新表格
	 */
	boolean checkRefresh();
}
