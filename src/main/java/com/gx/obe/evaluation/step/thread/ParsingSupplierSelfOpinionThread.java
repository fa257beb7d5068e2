/*
 * Loads one supplier's self-evaluation XML from its bid file directory and writes the answers into
 * that supplier's SupplierEvaluationFactor records, one for each factor in the given list. One
 * instance runs per supplier and several may run at once. Each parses its file into a map from
 * factor code to text and stores that map in the shared allSupplierOpinionMap under a lock on the
 * map, then reads it back to fill the records. The response field is always overwritten while an
 * existing opinion is kept. The CountDownLatch lets the caller wait for the instances it started.
 */
package com.gx.obe.evaluation.step.thread;

import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.thread.MyRunnable;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;

/**
 * 供应商自评意见解析线程，同步更新评标意见与评标因素响应
 */
public class ParsingSupplierSelfOpinionThread extends MyRunnable{
	
	private CallBack callBack;
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private Supplier supplier;
	private CountDownLatch countDownLatch;
	/**
	 * Keys are the supplier id followed directly by the factor code; each instance reads only keys
	 * that begin with its own supplier's id.
	 */
	private Map<String,SupplierEvaluationFactor> supplierEvaluationFactorMap;
	private TenderProjectEntity curTender;
	/**
	 * Shared among instances, so every access here is synchronized on the map itself.
	 */
	private HashMap<String,Map<String,String>> allSupplierOpinionMap;
	private List<EvaluationFactor> factorList;
	private SupplierEvaluationFactorService supplierEvaluationFactorService = new SupplierEvaluationFactorService(); 
	/**
	 * 
	 * @param tenderproject 当前项目
	 * @param supplierEvaluationFactorMap 已有供应商评标因素集合 key-供应商id+因素代码
	 * @param allSupplierOpinionMap 所有供应商自评意见集合 key-供应商id，value-因素代码与意见
	 * @param supplier 供应商
	 * @param factorList 评标因素集合
	 * @param countDownLatch 线程计数
	 * @param callBack 状态回调
	 */
	public ParsingSupplierSelfOpinionThread(TenderProjectEntity tenderproject,Map<String,SupplierEvaluationFactor> supplierEvaluationFactorMap,HashMap<String, Map<String,String>> allSupplierOpinionMap,Supplier supplier,List<EvaluationFactor> factorList,CountDownLatch countDownLatch,CallBack callBack){
		this.curTender = tenderproject;
		this.supplierEvaluationFactorMap = supplierEvaluationFactorMap;
		this.allSupplierOpinionMap = allSupplierOpinionMap;
		this.supplier = supplier;
		this.factorList = factorList;
		this.countDownLatch = countDownLatch;
		this.callBack = callBack;
	}
	
	@Override
	public void run() {
		callBack.callBackString("正在获取"+supplier.getSupplierName()+"自评意见。。。");
		try {
			parsingSupplierSelfOpinion();
		} finally {
			// The latch is counted down once this supplier has been processed, even if processing failed.
			countDownLatch.countDown();
		}
	}
	
	private void parsingSupplierSelfOpinion(){
		// The file is expected at the supplier's bid file path for this tender with
		// SelfEvaluates.xml appended; if it is missing, nothing is saved and only a message is
		// sent.
		File selfEvaluatesXml = new File(FileConstants.getBidFilePath(curTender.getId(), supplier.getId()).concat("SelfEvaluates.xml"));
		if(selfEvaluatesXml.exists()) {
			parsingXml(supplier.getId(), selfEvaluatesXml);
			List<SupplierEvaluationFactor> updateSupplierEvaluationFactorList = new ArrayList<SupplierEvaluationFactor>(); 
			for(EvaluationFactor evaluationFactor:factorList) {
				// One record is saved for each listed factor: the existing one from the map when
				// found, otherwise a new one for this tender, supplier and factor.
				SupplierEvaluationFactor supplierEvaluationFactor = supplierEvaluationFactorMap.get(supplier.getId().concat(evaluationFactor.getFactorCode()));
				if(supplierEvaluationFactor == null) {
					supplierEvaluationFactor = new SupplierEvaluationFactor();
					supplierEvaluationFactor.setTenderId(curTender.getId());
					supplierEvaluationFactor.setSupplierId(supplier.getId());
					supplierEvaluationFactor.setFactorCode(evaluationFactor.getFactorCode());
				}
				Map<String,String> supplierFactorOpinionMap;
				synchronized (allSupplierOpinionMap) {
					supplierFactorOpinionMap = allSupplierOpinionMap.get(supplier.getId());
				}
				// The map is absent when the XML has no selfEvaluateItem elements; the record is
				// then saved with its fields unchanged.
				if(null != supplierFactorOpinionMap) {
					//同步更新评标因素响应与评标意见
					//评标意见如果存在就不用更新
					if(supplierEvaluationFactor.getOpinion()==null) {
						supplierEvaluationFactor.setOpinion(supplierFactorOpinionMap.get(evaluationFactor.getFactorCode()));
					}
					// factorResponse always takes the file's value, so a factor the file does not
					// mention gets a null response, clearing any earlier one.
					supplierEvaluationFactor.setFactorResponse(supplierFactorOpinionMap.get(evaluationFactor.getFactorCode()));
				}
				updateSupplierEvaluationFactorList.add(supplierEvaluationFactor);
			}
			// Success is reported only when the saved count equals the number of records;
			// otherwise no message is sent.
			if(supplierEvaluationFactorService.batchSaveOrUpdate(updateSupplierEvaluationFactorList,new String[] { "opinion","factorResponse" }) == updateSupplierEvaluationFactorList.size()) {
				callBack.callBackString(supplier.getSupplierName()+"自评意见获取成功！");
			}
		}else {
			callBack.callBackString("未查询到"+supplier.getSupplierName()+"自评意见，请检查标书文件！");
		}
	}
	
	/**
	 * 解析自评意见xml文件
	 * @param supplierId 供应商ID
	 * @param xmlFile xml文件
	 */
	private void parsingXml(String supplierId,File xmlFile) {
		// Reads the root's selfEvaluateItem children and keeps only codes that
		// getFactorByFactorCode finds for this tender, costing one service lookup per item. The
		// map is published whenever at least one item exists, even if none of the codes matched.
		Map<String,String> supplierFactorOpinionMap = new HashMap<String,String>(); 
		if(xmlFile!=null&&xmlFile.exists()) {
			Document document = XmlUtils.getXmlDocument(xmlFile.getAbsolutePath());
			Element rootEle = document.getRootElement();
			@SuppressWarnings("unchecked")
			List<Element> items = rootEle.elements("selfEvaluateItem");
			if (items != null && items.size() > 0) {
				for (Element element : items) {
					String factorCode = element.elementText("evalFactorCode");
					String opinion = element.elementText("value");
					EvaluationFactor evaluationFactor = evaluationFactorService.getFactorByFactorCode(curTender.getId(), factorCode);
					if(evaluationFactor!=null) {
						supplierFactorOpinionMap.put(factorCode, opinion);
					}
				}
				synchronized (allSupplierOpinionMap) {
					allSupplierOpinionMap.put(supplierId, supplierFactorOpinionMap);
				}
			}
		}else {
			MessageDialog.openShortMessage("未获取到自评意见，请检查是否下载标书！");
		}
	}
}
