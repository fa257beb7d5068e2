/*
 * Runs on a background thread to ask the project server to open a new bid-price round for a chosen
 * set of suppliers, and records the round locally only if the server accepts it. run reports
 * progress to the listener and calls appReBidPrice. It then either inserts the round through
 * ReBidPriceRoundService and finishes with true, or posts a failure message and finishes with
 * false. appReBidPrice builds the POST parameters from the round and the project, including an XML
 * list of the project's price items built by getBidPriceXmlToString, queryBidPrice and
 * setBidPriceItemByList in turn. The thread field from MyThread is checked after the request, so a
 * cleared thread gets neither the local insert nor any callback.
 */
package com.gx.obe.evaluation.step.thread;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.business.http.HttpResponse;
import com.gx.obe.business.http.HttpUrl;
import com.gx.obe.business.http.HttpUtils;
import com.gx.obe.common.widget.listener.ProgressMessageListener;
import com.gx.obe.common.widget.thread.MyThread;
import com.gx.obe.components.core.enumeration.CommonEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.utils.ActionLogUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 申请再次报价
 */
public class ApplyReBidPriceThread extends MyThread
{
    private ProgressMessageListener callBack;
    private BidPriceService bidPriceService;
    private BidPriceResultService bidPriceResultService;
    private TenderProjectEntity tenderProjectEntity;
    /**
     * Suppliers invited to quote again: their org codes go to the server, and the list itself is
     * passed to insertNewBidpriceRound.
     */
    private List<Supplier> supplierlist;
    private BidPriceRound bidPriceRound;
    private TenderProjectRuleEntity tenderProjectRuleEntity;
    /**
     * Not used in the request; it is only passed on to insertNewBidpriceRound after the server
     * accepts.
     */
    private List<Supplier> evaluationStepSupplierList;

    /**
     * 申请再次报价
     * @param tenderProjectEntity
     * @param supplierlist
     * @param bidPriceRound
     * @param tenderProjectRuleEntity 
     * @param callBack
     */
    public ApplyReBidPriceThread(TenderProjectEntity tenderProjectEntity,List<Supplier> supplierlist,
    		List<Supplier> evaluationStepSupplierList, BidPriceRound bidPriceRound, TenderProjectRuleEntity tenderProjectRuleEntity, ProgressMessageListener callBack)
    {
		super();
    	this.tenderProjectEntity = tenderProjectEntity;
    	this.callBack = callBack;
    	this.supplierlist=supplierlist;
    	this.evaluationStepSupplierList=evaluationStepSupplierList;
    	this.bidPriceRound=bidPriceRound;
    	this.tenderProjectRuleEntity=tenderProjectRuleEntity;
    	// Each instance creates its own service objects, which are used later by
    	// setBidPriceItemByList and queryBidPrice.
    	bidPriceResultService=new BidPriceResultService();
    	bidPriceService=new BidPriceService();
    }

    @Override
    public void run()
    {
        if (callBack != null)
        {
            callBack.message("正在申请再次报价...", 0);
        }
        // Blocks on the HTTP request, so the next step runs only after the server has answered.
        boolean downloadFlag = appReBidPrice();
        // A null thread means the work was stopped while the request ran, so even an accepted
        // request is neither stored locally nor reported.
        if (thread != null)
        {
            if (downloadFlag)
            {
            	ReBidPriceRoundService reBidPriceRoundService= new ReBidPriceRoundService();
            	// The local round is written only after the server reports success, so a failed
            	// request leaves no local round behind.
            	reBidPriceRoundService.insertNewBidpriceRound(bidPriceRound, tenderProjectEntity.getId(), supplierlist, evaluationStepSupplierList);
                if (callBack != null)
                {
                	//刷新框架
                    callBack.finish(true);
                }
            }
            else
            {
                if (callBack != null)
                {
                    callBack.message(MessageFormat.format(Messages.Tips_startFailed,bidPriceRound.getRoundName()), -1);
                    callBack.finish(false);
                }
            }
        }
    }
    
    private boolean appReBidPrice()
    {
        //创建HTTP链接
    	HttpUrl httpUrl = HttpUtils.getProjectHttpUrl(tenderProjectEntity, PropertiesUtils.getWebserviceProperty("applyReBidPrice", "secondBidPriceHS.do?applySecondBidPrice"));
    	String offerTitle=bidPriceRound.getRoundName();
    	String offerContent=bidPriceRound.getRoundMemo();
    	Date offerEndDateTime=bidPriceRound.getRoundEndTime();
    	// The server counts repeat offers from zero, so round number 2 is sent as offerTimes 1.
    	int offerTimes=bidPriceRound.getRoundNo()-1;
    	StringBuilder orgCodes = new StringBuilder();
    	// Joins org codes with commas and no trailing separator: three suppliers A, B, C give
    	// "A,B,C", and an empty list gives an empty string.
    	for (int i = 0; i < supplierlist.size(); i++)
        {
            orgCodes.append(supplierlist.get(i).getOrgCode());
            if (i < supplierlist.size() - 1)
            {
            	orgCodes.append(",");
            }
        }
        String bidPriceItemXML=this.getBidPriceXmlToString();
        
        String packCode = null;
		// packCode is sent only for a project without a parent; a sub-package request leaves it
		// out.
		if(tenderProjectEntity.getParentId()==null){
			packCode = tenderProjectEntity.getTenderNo();
			httpUrl.setAttribute("packCode", packCode);
		}
		
		httpUrl.setAttribute("stageIds", this.tenderProjectEntity.getStageId());
		httpUrl.setAttribute("offerTitle", offerTitle);
		httpUrl.setAttribute("offerContent", offerContent);
		httpUrl.setAttribute("offerEndDateTime", DateUtils.getTimestampFormat(offerEndDateTime));
		httpUrl.setAttribute("offerTimes",offerTimes+"");
		httpUrl.setAttribute("orgCodes", orgCodes.toString());
		httpUrl.setAttribute("relationId", null);
		httpUrl.setAttribute("bidPriceItemXML", bidPriceItemXML);
		httpUrl.setName("申请"+bidPriceRound.getRoundName());
        
        HttpResponse httpResponse = HttpUtils.doPost(httpUrl);
        boolean flag = httpResponse.getStatus();
        // The request is logged with its outcome whether it succeeded or failed.
        ActionLogUtils.addServerLog(tenderProjectEntity.getId(), "申请"+bidPriceRound.getRoundName(), httpUrl, flag);
        return flag;
    }
    
    private String getBidPriceXmlToString()
    {
        Document document = DocumentHelper.createDocument();
        Element bidPriceListElement = document.addElement("bidPriceList");
        queryBidPrice(bidPriceListElement);
        // The root bidPriceList element is always present; it stays empty when the project has no
        // price rows.
        return document.asXML();
    }
    
    private void queryBidPrice(Element bidPriceListElement)
    {
        List<BidPrice> bidPriceList = bidPriceService.getTenderBidPriceTableList(tenderProjectEntity.getId());
        // A null or empty price list adds no bidPrice element at all.
        if (bidPriceList != null && bidPriceList.size() > 0)
        {
        	setBidPriceItemByList(bidPriceListElement, bidPriceList);
        }
    }

    private void setBidPriceItemByList(Element evaluationStepElement, List<BidPrice> bidPriceList)
    {
    	// Fetched once per call; the first result's currency code is used for every price item,
    	// and "CNY" is used when there are no results.
    	List<BidPriceResult> bidPriceResultList = bidPriceResultService.getBidPriceResultList(tenderProjectEntity.getId());
        Element bidPriceElement = evaluationStepElement.addElement("bidPrice");
        Element itemElement = null;
        for (BidPrice bidPrice : bidPriceList)
        {
            // Rows of type "01" become priceItem elements with unit and currency filled in; every
            // other row becomes an item element with those fields empty.
            if ("01".equals(bidPrice.getBidPriceType()))
            {
                itemElement = bidPriceElement.addElement("priceItem");
                
                itemElement.addElement("unit").setText(XmlUtils.getXmlText(bidPrice.getPriceUnitCN(tenderProjectRuleEntity.getPriceUnitUseDefault())));
                itemElement.addElement("unitType").setText(XmlUtils.getXmlText(CommonEnum.getPriceUnitType(tenderProjectRuleEntity.getPriceUnitUseDefault())));
                itemElement.addElement("currencyCode").setText(XmlUtils.getXmlText(bidPriceResultList.size()>0?bidPriceResultList.get(0).getCurrencyCode():"CNY"));
                itemElement.addElement("currencyName").setText(XmlUtils.getXmlText(""));//货币类型名称
            }
            else
            {
                itemElement = bidPriceElement.addElement("item");
                itemElement.addElement("unit").setText("");//计量单位
				itemElement.addElement("unitType").setText("");//计单位类型
                itemElement.addElement("currencyCode").setText("");//货币类型编码
                itemElement.addElement("currencyName").setText("");//货币类型名称

            }
            // Both element kinds end with the row's id and name, added after the unit and currency
            // children.
            itemElement.addElement("id").setText(XmlUtils.getXmlText(bidPrice.getId()));//子项id
            itemElement.addElement("name").setText(XmlUtils.getXmlText(bidPrice.getBidPriceName()));//子项名称
            
        }
    }
    
}
