/*
 * Draws a line chart of one supplier's quoted prices across the bid rounds of a tender project.
 * refresh stores the project, supplier, round and display flag, and if a supplier is given it sets
 * the title and rebuilds the chart through refreshBidPriceChart. That method loads the round list
 * and gives one x-axis category to each round that has results for the supplier. It builds one
 * line series per bid price id from the supplier's history results, then sets the categories,
 * rescales the axes and redraws. The three services are created once in the constructor and
 * queried again on every refresh.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.utils.ColorUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.IAxisSet;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;

public class MultiBidPriceResultChartComposite extends Composite {

	private TenderProjectEntity tenderProjectEntity;
	
	private ReBidPriceRoundService reBidPriceRoundService;
	
	/**
	 * 供应商信息
	 */
	private Supplier supplier;
	
	/** chart对象 */
	private Chart chart;
	
	/**
	 * Number of round categories above which the x-axis tick labels are drawn at 30 degrees
	 * instead of flat; defaults to 5 and is overridden through setMaxAngleCount.
	 */
	private int maxAngleCount = 5;
	
	/**
	 * When true and more than one round exists, the last round is left out of the chart unless the
	 * status service reports the current round as complete.
	 */
	private boolean showComplateOnly=true;

	private BidPriceHisResultService bidPriceHisResultService;

	/**
	 * Round whose number selects the results used to count price lines for colour choice, and
	 * whose id decides whether the last round is left out.
	 */
	private BidPriceRound curbidPriceRound;
	
	private BidPriceRoundStatusService bidPriceRoundStatusService;
	
	public MultiBidPriceResultChartComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);
		
		// The chart is the only child, so it takes the first of the layout's two columns and fills
		// it.
		chart = new Chart(this,SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		chart.getTitle().setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		bidPriceHisResultService = new BidPriceHisResultService();
		reBidPriceRoundService = new ReBidPriceRoundService();
		bidPriceRoundStatusService = new BidPriceRoundStatusService();
	}
	
	/**
	 * All arguments are stored before the null check, so a null supplier keeps the new context but
	 * leaves the chart as last drawn; legendTop only moves the legend to the top and never moves
	 * it back.
	 */
	public void refresh(
			TenderProjectEntity tenderProjectEntity,
			Supplier supplier,boolean legendTop,boolean showComplateOnly,BidPriceRound curbidPriceRound){
		this.tenderProjectEntity = tenderProjectEntity;
		this.supplier=supplier;
		this.showComplateOnly = showComplateOnly;
		this.curbidPriceRound=curbidPriceRound;
		if(supplier==null){
			return;
		}
		if(legendTop)
			chart.getLegend().setPosition(SWT.TOP);
		
		chart.getTitle().setText(supplier.getSupplierName());
		refreshBidPriceChart();
	}
	
	
	/** 超过该数量的报价名称时，X轴标签倾斜显示 */
	public void setMaxAngleCount(int maxAngleCount) {
		this.maxAngleCount = maxAngleCount;
	}

	/**
	 * 刷新多轮变化曲线
	 */
	private void refreshBidPriceChart(){
		// If the service returns no rounds, a single placeholder round numbered 0 and labelled as
		// the original price is used, so the first quotation can still be plotted.
		List<BidPriceRound> bidPriceRoundList=reBidPriceRoundService.getBidPriceRoundList(tenderProjectEntity.getId());
		if(bidPriceRoundList==null||bidPriceRoundList.size()==0){
			if(bidPriceRoundList==null){
				bidPriceRoundList=new ArrayList<BidPriceRound>();
			}
			BidPriceRound lastBidPriceRound=new BidPriceRound();
			lastBidPriceRound.setRoundName(Messages.OriginalBidPrice);
			lastBidPriceRound.setRoundNo(0);
			bidPriceRoundList.add(lastBidPriceRound);
		}
		
		IAxis xAxis = chart.getAxisSet().getXAxis(0);
		IAxis yAxis = chart.getAxisSet().getYAxis(0);
		
		 // set the format, like here ou can use currency or percent formats.    
	    DecimalFormat dataFormat = new DecimalFormat("###,##0.00####");    
	    yAxis.getTick().setFormat(dataFormat); //set this format into Y axis.
	    
		// Kept so that every series built below is bound to the first y axis.
		int axisId = yAxis.getId();
		
		xAxis.getTitle().setText("轮次");
		xAxis.getTitle().setVisible(false);
		xAxis.getTitle().setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		xAxis.enableCategory(true);
		yAxis.getTick().setTickMarkStepHint(5);
		yAxis.getTitle().setText(Messages.QuotedPrice);
		yAxis.getTitle().setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		
		// Results of the current round; the number of entries of type "01" becomes bidPriceCount,
		// which ColorUtils.getRandomColor gets together with the running series index to pick each
		// line colour.
		List<BidPriceHisResult> lastBidPriceResultList=bidPriceHisResultService.getSupplierBidPriceHisResultListByRound(tenderProjectEntity.getId(),supplier.getId(), curbidPriceRound.getRoundNo());
		
		int bidPriceCount=0;
		if(lastBidPriceResultList!=null&&lastBidPriceResultList.size()>0){
			
			for(BidPriceHisResult bidPriceHisResult:lastBidPriceResultList){
				if("01".equals(bidPriceHisResult.getBidPriceType())){
					bidPriceCount++;
				}
			}
		}
		
		
		List<String> bidpriceRoundNameList=new ArrayList<String>();
		
		BigDecimal lowPrice = null,hightPrice=null;
		String priceUnit = null;
		
		
		// Removes the last entry of the round list when the current round is not complete; this
		// check creates a new service instance instead of using the field.
		if(showComplateOnly&&bidPriceRoundList.size()>1){
			BidPriceRoundStatusService BidPriceRoundStatusService=new BidPriceRoundStatusService();
			if(!BidPriceRoundStatusService.isCompletePrice(curbidPriceRound.getId())){
				bidPriceRoundList.remove(bidPriceRoundList.size()-1);
			}
		}
		
		Map<String,ILineSeries>  bidPriceLineSerieses=new HashMap<String,ILineSeries>();
		Map<String,List<Double>> lineSeriesesValues=new HashMap<String,List<Double>>();
		int rindex=1;
		int priceIndex=0;
		// Existing series are deleted first so that repeated refreshes do not stack old lines on
		// top of new ones.
		for(ISeries series:chart.getSeriesSet().getSeries()){
			chart.getSeriesSet().deleteSeries(series.getId());
		}
		for(BidPriceRound bidPriceRound:bidPriceRoundList){
			List<BidPriceHisResult> bidPriceResultList=null;
			// A round whose number equals the current list size is skipped unless its status is
			// complete; for example, if three rounds are loaded and the last one is removed, the
			// size becomes 2, so round 2 is checked.
			if(bidPriceRound.getRoundNo()==bidPriceRoundList.size()&&!valSupplierComplateBidPrice(bidPriceRound.getId())){
				continue;
			}
			bidPriceResultList=bidPriceHisResultService.getSupplierBidPriceHisResultListByRound(tenderProjectEntity.getId(),supplier.getId(), bidPriceRound.getRoundNo());
			if(bidPriceResultList!=null&&bidPriceResultList.size()>0){
				// rindex counts only rounds that returned results, so the labels stay consecutive
				// when a round is skipped: the first label is the original price, and later ones
				// use the Chinese numeral NumericChineseUtils gives for 2, 3 and so on.
				if(rindex == 1)
					bidpriceRoundNameList.add(Messages.OriginalBidPrice);
				else
					bidpriceRoundNameList.add("第".concat(NumericChineseUtils.getChinese(rindex)).concat("次报价"));
				rindex++;
				for(BidPriceHisResult bidPriceHisResult:bidPriceResultList){
					// Only entries of type "01" that have a non-empty price name become chart
					// points.
					if(!"01".equals(bidPriceHisResult.getBidPriceType())||!StringUtils.hasLength(bidPriceHisResult.getBidPriceName())){
						continue;
					}
					
					// Series are keyed by bid price id, so the same price item in later rounds
					// extends the same line instead of starting a new one.
					ILineSeries lineSeries=bidPriceLineSerieses.get(bidPriceHisResult.getBidPriceId());
					if(lineSeries==null){
						  String bidPriceName = (bidPriceHisResult.getBidPriceName() !=null ?bidPriceHisResult.getBidPriceName() : "投标报价");
						 lineSeries = (ILineSeries) chart.getSeriesSet().createSeries(
							        ISeries.SeriesType.LINE, ObjectUtils.getObjString(bidPriceName));
						lineSeries.setDescription(ObjectUtils.getObjString(bidPriceHisResult.getBidPriceName()));
						Color color=ColorUtils.getRandomColor(priceIndex++,bidPriceCount);
						lineSeries.setLineColor(color);
						lineSeries.setSymbolColor(color);
						lineSeries.setSymbolSize(3);
						lineSeries.setLineWidth(1);
						lineSeries.getLabel().setVisible(true);
						lineSeries.getLabel().setFormat("###,##0.00####");  
						lineSeries.setAntialias(SWT.ON);
						lineSeries.enableArea(true);
						bidPriceLineSerieses.put(bidPriceHisResult.getBidPriceId(), lineSeries);
					}
					
					
					// The unit, with the currency in parentheses when one is present, is taken
					// from the last result that has one and later becomes the y-axis title.
					if(bidPriceHisResult.getPriceUnit()!=null)
						priceUnit = bidPriceHisResult.getPriceUnit() + (bidPriceHisResult.getCurrencyName() != null ? "(" + bidPriceHisResult.getCurrencyName() + ")" : "");
					
					// A null price is plotted as zero and also counts toward the lowest and
					// highest values.
					BigDecimal bidPriceValue = (bidPriceHisResult.getBidPrice() != null ? bidPriceHisResult.getBidPriceByUnit(null) : BigDecimal.ZERO); 
					
					// lowPrice and hightPrice span every plotted value of every series across all
					// rounds.
					if(lowPrice==null){
						lowPrice=bidPriceValue;
						hightPrice=bidPriceValue;
					}else{
						if(bidPriceValue.compareTo(lowPrice)<0){
							lowPrice=bidPriceValue;
						}
						if(bidPriceValue.compareTo(hightPrice)>0){
							hightPrice=bidPriceValue;
						}
					}
					
					List<Double> lineSeriesValue=lineSeriesesValues.get(bidPriceHisResult.getBidPriceId());
					
					if(lineSeriesValue==null){
						lineSeriesValue=new ArrayList<Double>();
						lineSeriesesValues.put(bidPriceHisResult.getBidPriceId(), lineSeriesValue);
					}
					// Values are appended in round order, one for each round in which this price
					// id appears.
					lineSeriesValue.add(bidPriceValue.doubleValue());
			
				}
			}
		
		}
		
		// Y axes are zoomed out before new data is set.
		for(IAxis axis : chart.getAxisSet().getYAxes()){
			axis.zoomOut();
		}
	   
		int lineCount=0;
		for(Map.Entry<String, ILineSeries> lineSeriesEntry:bidPriceLineSerieses.entrySet()){
			ILineSeries lineSeries=lineSeriesEntry.getValue();
			List<Double> lineSeriesValue=lineSeriesesValues.get(lineSeriesEntry.getKey());
			if(hightPrice!=null&&lowPrice!=null){
				// Two values are appended to every series, lying 10% of the overall range below
				// the lowest and above the highest price; for example, with a low of 100 and a
				// high of 200 they are 90 and 210.
				lineSeriesValue.add(lowPrice.doubleValue()-(hightPrice.doubleValue()-lowPrice.doubleValue())*0.1);
				lineSeriesValue.add(hightPrice.doubleValue()+(hightPrice.doubleValue()-lowPrice.doubleValue())*0.1);
			}
			
			double[] ySeries = new double[lineSeriesValue.size()];
			for(int i=0;i<lineSeriesValue.size();i++){
				ySeries[i]=lineSeriesValue.get(i);
			}
			
	        lineSeries.setYSeries(ySeries);
	        lineSeries.setYAxisId(axisId);
	        lineCount++;
		}
		// The legend is shown only when at least two price lines exist.
		if(lineCount<2){
			chart.getLegend().setVisible(false);
		}else{
			chart.getLegend().setVisible(true);
		}
		if(bidpriceRoundNameList.size() > maxAngleCount){
			xAxis.getTick().setTickLabelAngle(30);
		}else{
			xAxis.getTick().setTickLabelAngle(0);
		}
		chart.getAxisSet().getXAxis(0).setCategorySeries(bidpriceRoundNameList.toArray(new String[bidpriceRoundNameList.size()]));
		
		yAxis.getTitle().setText(priceUnit != null ? priceUnit : Messages.QuotedPrice);
		// The range is adjusted after data and categories are in place, so the axes fit every
		// value, including the two appended ones.
		chart.getAxisSet().adjustRange();
		
		IAxisSet axisSet = chart.getAxisSet();
	    // These settings replace the y-axis format and step hint set earlier in this method.
	    axisSet.getYAxis(0).getTick().setFormat(new DecimalFormat("#,##0.00####"));
	    axisSet.getYAxis(0).getTick().setTickMarkStepHint(30);
		
		chart.redraw();
		chart.getPlotArea().setFocus();
	}
	
	/**
	 * 验证供应商该轮次是否完成报价
	 * @param roundId 报价轮次Id
	 * @return true 表示供应商该轮次 已完成报价
	 */
	private boolean valSupplierComplateBidPrice(String roundId){
		// Only the round id is passed, not the supplier, so the answer comes solely from what the
		// status service reports for that round id.
		return bidPriceRoundStatusService.isCompletePrice(roundId);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
