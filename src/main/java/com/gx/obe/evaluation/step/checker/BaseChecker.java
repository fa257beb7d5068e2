package com.gx.obe.evaluation.step.checker;

import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.BillCheckerCache;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * Shared context and comparison helpers for the bill checkers. init sets every context field and
 * clears the stop flag. check sets only the tender, step, supplier and dictionary value.
 */
public class BaseChecker {
	Logger LOG = Logger.getLogger(BaseChecker.class);
	/**
	 * Set by stopCheck and cleared only by init; check leaves it as it was.
	 */
	private boolean isStop = false;
	DictionaryValue dictionaryValue;
	EvaluationStep evaluationStep;
	Supplier supplier;
	TenderProjectEntity tenderProject;
	ConstructProject constructProject;
	CheckResult checkResult;
	BillCheckerCache cacheListener;
	
	
	
	/**
	 * 获取 检查结果 CheckResult 实例
	 * @return
	 */
	public CheckResult getCheckResult() {
		return checkResult;
	}

	/**
	 * 设置 检查结果 CheckResult 实例
	 * @param checkResult
	 */
	public void setCheckResult(CheckResult checkResult) {
		this.checkResult = checkResult;
	}

	/**
	 * 获取 施工项目 ConstructProject 实例
	 * @return
	 */
	public ConstructProject getConstructProject() {
		return constructProject;
	}

	/**
	 * 设置 施工项目 ConstructProject 实例
	 * @param constructProject that holds information
	 */
	public void setConstructProject(ConstructProject constructProject) {
		this.constructProject = constructProject;
	}

	/**
	 * 获取  字典 实例
	 * @return 
	 */
	public DictionaryValue getDictionaryValue() {
		return dictionaryValue;
	}

	/**
	 * 设置 字典 实例
	 * @param dictionaryValue that holds information
	 */
	public void setDictionaryValue(DictionaryValue dictionaryValue) {
		this.dictionaryValue = dictionaryValue;
	}

	
	/**
	 * 获取  评估步骤 实例 
	 * @return 
	 */
	public EvaluationStep getEvaluationStep() {
		return evaluationStep;
	}


	/**
	 * 设置 评估步骤 EvaluationStep 实例
	 * @param evaluationStep that holds information
	 */
	public void setEvaluationStep(EvaluationStep evaluationStep) {
		this.evaluationStep = evaluationStep;
	}


	/**
	 * 获取 供应商 实例
	 * @return 
	 */
	public Supplier getSupplier() {
		return supplier;
	}

	/**
	 * 设置 供应商 实例
	 * @param supplier that holds information
	 */
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	/**
	 * 获取 招标项目 实例
	 * @return 
	 */
	public TenderProjectEntity getTenderProject() {
		return tenderProject;
	}

	/**
	 * 设置 招标项目 实例
	 * @param tenderProject that holds information
	 */
	public void setTenderProject(TenderProjectEntity tenderProject) {
		this.tenderProject = tenderProject;
	}


	public BillCheckerCache getCacheListener() {
		return cacheListener;
	}



	public void setCacheListener(BillCheckerCache cacheListener) {
		this.cacheListener = cacheListener;
	}



	/**
	 * 初始化 检查BOQ 
	 * @param tenderProject 招标项目entity bean
	 * @param supplier 供应商entity bean
	 * @param evaluationStep 评估步骤entity bean
	 * @param dictionaryValue 字典
	 * @param checkResult 检查结果
	 * @param constructProject 施工项目
	 */
	public void init(TenderProjectEntity tenderProject,
			Supplier supplier,
			EvaluationStep evaluationStep, 
			DictionaryValue dictionaryValue,
			CheckResult checkResult, 
			ConstructProject constructProject){
		
		// Every context field is overwritten, even with null, and the stop flag is reset so a
		// reused checker can run again.
		this.tenderProject=tenderProject;
		this.evaluationStep=evaluationStep;
		this.supplier=supplier;
		this.dictionaryValue=dictionaryValue;
		this.constructProject=constructProject;
		this.checkResult=checkResult;
		this.isStop=false;
	}
	
	/**
	* 开始检查  
	 * @param tenderProject 招标项目entity bean
	 * @param supplier 供应商entity bean
	 * @param evaluationStep 评估步骤entity bean
	 * @param dictionaryValue 字典值entity bean
	 */
	public void check(TenderProjectEntity tenderProject, 
			Supplier supplier, 
			EvaluationStep evaluationStep, 
			DictionaryValue dictionaryValue) {
		// Unlike init, this leaves checkResult, constructProject, the cache listener and the stop
		// flag untouched.
		this.tenderProject=tenderProject;
		this.evaluationStep=evaluationStep;
		this.supplier=supplier;
		this.dictionaryValue=dictionaryValue;
	}

	/**
	 * 初始化检查结果的数据  
	 * @return 检查结果
	 */
	public CheckResult initCheckResult(CheckResult checkResult) {
		// A passed-in result is filled in place. A fresh id is assigned on every call, so calling
		// twice on one object replaces its id.
		if (checkResult == null)
			checkResult = new CheckResult();
		checkResult.setId(UuidUtils.getUUID());
		// Needs the dictionary value, tender project, evaluation step, supplier and current user
		// to be non-null.
		checkResult.setCheckItemId(this.getDictionaryValue().getId());
		checkResult.setTenderId(this.tenderProject.getId());
		checkResult.setStepId(this.evaluationStep.getId());
		checkResult.setSupplierId(this.supplier.getId());
		checkResult.setUserId(Constants.USER.getId());
		return checkResult;
	}

	/**
	 * 获取公共的检查器（检查字典类型）
	 * @param tenderProject 招标项目entity bean
	 * @param supplier 供应商entity bean
	 * @param evaluationStep 评估步骤entity bean
	 * @param dictionaryValue 字典值entity bean
	 * @param checkResult 检查结果
	 * @param constructProject 施工项目
	 * @param cacheListener 
	 * @return 检查器
	 */
	public static IChecker getCleanTenderChecker(
			TenderProjectEntity tenderProject, 
			Supplier supplier, 
			EvaluationStep evaluationStep,
			DictionaryValue dictionaryValue, 
			CheckResult checkResult, 
			ConstructProject constructProject, 
			BillCheckerCache cacheListener) {
		
		// Any dictionary code not given a checker below leaves this null, and the method returns
		// null, so callers must handle null.
		IChecker checker=null;
		// 01算术错误
		if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "01")) {
			checker = new ArithmeticErrorChecker();
			
		}
		// 00错漏项
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "00")) {
			checker = new ErrorLeakItemChecker();
		}
		
		//05竞争性费率
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "05")) {
			checker = new RatesCompeteItemChecker();
		}
		//06不竞争性费率
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "06")) {
			// Codes 05 and 06 build the same checker class and differ only in the dictionary value
			// handed to init.
			checker = new RatesCompeteItemChecker();
		}
		//07税金
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "07")) {
			// Only the exact description "unit" selects TaxFeesChecker; a null or any other
			// description selects SingleConstructionTaxFeesChecker.
			if(dictionaryValue.getDictValueDesc()!=null && dictionaryValue.getDictValueDesc().equals("unit")){
				//除外单价项目
				checker = new TaxFeesChecker();
			}else{
				//单价项目
				checker = new SingleConstructionTaxFeesChecker();
			}
		}
		// 02清单单价   清单
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "02")) {
			checker = new InventoryPriceChecker();
		}
		// 03材料单价   材料汇总
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "03")) {
			checker = new MaterialPriceItemChecker();
		} 
		// 04综合单价   综合单价总表
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "04")) {
		}

		// The listener is attached before init, so it is already in place when init runs.
		if (checker != null) {
			// 将缓存的监听器传递过去
			checker.addBillItemCacheListener(cacheListener);
			//初始化检查数据
			checker.init(tenderProject, supplier, evaluationStep, dictionaryValue,checkResult,constructProject);
			return checker;
		}
		return null;
	}

	/**
	* 获取公共的检查器
	 * @param tenderProject 招标项目entity bean
	 * @param supplier 供应商entity bean
	 * @param evaluationStep 评估步骤entity bean
	 * @param dictionaryValue 字典值entity bean
	 * @return
	 */
	public static IChecker getCleanTenderChecker(
			TenderProjectEntity tenderProject,
			EvaluationStep evaluationStep, 
			DictionaryValue dictionaryValue, 
			Supplier supplier) {
		// This overload maps only codes 01, 00, 02 and 03 and prepares through check. checkResult,
		// constructProject and the cache listener stay unset, and the stop flag is not reset.
		IChecker checker=null;
		// 01算术错误
		if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "01")) {
			checker = new ArithmeticErrorChecker();
		}
		// 00错漏项
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "00")) {
			checker = new ErrorLeakItemChecker();
		}
		// 02清单单价   清单
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "02")) {
			checker = new InventoryPriceChecker();
		}
		// 03材料单价   材料汇总
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "03")) {
			checker = new MaterialPriceItemChecker();
		} 
		// 04综合单价   综合单价总表
		else if (ObjectUtils.equals(dictionaryValue.getDictValueCode(), "04")) {
		}
		
		if (checker != null) {
			//开始检查
			checker.check(tenderProject,supplier, evaluationStep,dictionaryValue);
		}
		return checker;
	}

	
	// 原值与反算值比较，单位：元 或 百分比%
	public boolean isReasonable(BigDecimal srouceValue, BigDecimal calculateValue, BigDecimal baseRate) {
		// Any setting other than "calculationErrorRate", including none, selects the
		// absolute-value comparison.
		String calculationError = (String) evaluationStep.getEvaluationParamByKey("calculationError");
		// 按照比率
		if (ObjectUtils.equals(calculationError, "calculationErrorRate")) {
			// 从选择的评估步骤参数中获取比率
			BigDecimal rate = (BigDecimal)evaluationStep.getEvaluationParamByKey("calculationErrorRate",BigDecimal.class);
			// 评估步骤参数中未给定比率，则采用默认比率
			if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
				// Zero is treated like a missing rate, so a zero setting cannot switch the check
				// off.
				rate = BigDecimal.valueOf(5);
			}
			// 对比计算，比率的差异计算
			BigDecimal differenceRate = getDifferenceRate(srouceValue, calculateValue);
			// 差异比率大于评估比率则需要处理
			if (differenceRate.compareTo(rate) > 0)
				return true;
			// Reached when the difference is at or below the rate, because the comparison is
			// strict. Source 100 and calculated 94 differ by 6 percent, above the default 5, so
			// that case returns true.
			return false;
		}
		// 按照绝对值
		else {
			// 从选择的评估步骤参数中获取绝对值
			BigDecimal value = (BigDecimal) evaluationStep.getEvaluationParamByKey("calculationErrorValue",
					BigDecimal.class);
			// 评估步骤参数中未给定值，则采用默认值
			if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
				// Zero again means the default. Source 100 and calculated 125 differ by 25, above
				// the default 20, so true; a difference of exactly 20 gives false.
				value = BigDecimal.valueOf(20);
			}
			// 对比计算，差值的绝对值
			BigDecimal _difference = getDifference(srouceValue, calculateValue);
			// 差异值大于评估绝对值则需要处理
			if (_difference.compareTo(value) > 0)
				return true;
			return false;
		}
	}

	// 原值与反算值差值的绝对值
	public BigDecimal getDifference(BigDecimal srouceValue, BigDecimal calculateValue) {
		// A missing value on either side counts as no difference.
		if (srouceValue == null || calculateValue == null) {
			return BigDecimal.ZERO;
		}
		BigDecimal difference = srouceValue.subtract(calculateValue);
		if (difference == null)
			difference = BigDecimal.ZERO;
		if (difference.compareTo(BigDecimal.ZERO) > 0)
			return difference;
		// A negative or zero difference is negated, so the result is never negative: 94 minus 100
		// gives 6.
		return BigDecimal.ZERO.subtract(difference);
	}

	// 与原值比较，单位：百分比（%）
	public BigDecimal getDifferenceRate(BigDecimal srouceValue, BigDecimal calculateValue) {

		// The percentage is relative to the source value, not the recalculated one: difference 6
		// on source 100 gives 6.
		BigDecimal differenceRate = BigDecimalUtils.mul(
				BigDecimalUtils.div(getDifference(srouceValue, calculateValue), srouceValue), BigDecimal.valueOf(100));
		return differenceRate;
	}

	public boolean isSame(BigDecimal cmp1, BigDecimal cmp2) {
		// Null counts as zero. compareTo ignores scale, so 1.0 and 1.00 are equal.
		if (cmp1 == null)
			cmp1 = BigDecimal.ZERO;
		if (cmp2 == null)
			cmp2 = BigDecimal.ZERO;
		if (cmp1.compareTo(cmp2) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 是否停止检查
	 * @return
	 */
	public boolean isStop() {
		return isStop;
	}

	/**
	 * 设置检查器状态：停止检查
	 */
	public void stopCheck(){
		isStop=true;
	}

	/**
	 * Same effect as setCacheListener; the factory attaches the listener through this method.
	 */
	public void addBillItemCacheListener(BillCheckerCache cacheListener) {
		this.cacheListener=cacheListener;
	}
	
	
}
