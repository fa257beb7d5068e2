/*
 * Draws, for one evaluation step of a tender project, a chart of each selected expert's score for
 * each selected supplier, plus a filled average series and two invisible helper series. init loads
 * the step's suppliers and experts, initData fetches all results into a supplier-to-user lookup
 * map, and loadChartList throws away and rebuilds the whole chart from the current supplier and
 * expert selections. The selection links open picker dialogs whose callbacks replace a selection
 * and rebuild the chart. The line checkbox, size slider and symbol link restyle the existing
 * series in place and skip the helper series, recognised by their empty description.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.common.widget.dialog.SelectChartExpertDialog;
import com.gx.obe.common.widget.dialog.SelectChartSupplierDialog;
import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.common.widget.listener.SelectSupplierListener;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.swtchart.Chart;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;

public class SupplierExpertScoreDialog extends EDialog {
	/**
	 * Full supplier and expert lists of the step, fetched once in init; the picker dialogs are
	 * built from these, and initData fetches results only for defaultSupplierList.
	 */
	private List<Supplier> defaultSupplierList;
	private List<Expert> defaultExpertList;
	/**
	 * Current selection the chart is drawn from; init points these at the very same list objects
	 * as the defaults, and the picker callbacks replace them with the list the dialog hands back.
	 */
	private List<Supplier> configSupplierList;
	private List<Expert> configExpertList;
	private ExpertService expertService;
	private EvaluationStep evaluationStep;
	private SupplierEvaluationStepService supplierEvaluationStepService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private SupplierService supplierService = new SupplierService();
	private TenderProjectEntity tenderProjectEntity;
	private Chart chart;
	private Composite composite;
	/**
	 * Seven fixed colours added by setColor; the expert at position n in the drawn list (0-based)
	 * uses colorList.get(n) while n < 7, later experts get generated colours in loadChartList.
	 */
	private List<Color> colorList = new ArrayList<Color>();
	/**
	 * Colour of the average series' line, points and filled area.
	 */
	private Color avgScoreLineColor=ResourceManager.getColor(140, 200, 186);
	private ScrolledComposite scrolledComposite;
	/**
	 * Supplier id to (user id to result) lookup, built once by initData and reused on every chart
	 * rebuild; a supplier whose result list came back null gets no entry.
	 */
	private Map<String, Map<String, ExpertEvaluationResult>> supplierExpertEvaluationResultMap;
	private Composite composite_1;
	private String supplierName;
	/**
	 * 最高分
	 */
	private BigDecimal HightScore = BigDecimal.ZERO;
	/**
	 * 点样式
	 */
	private int plotSymbolTypeIndex = 0;
	/**
	 * Seven symbol shapes added in init; switchStyle cycles plotSymbolTypeIndex through them.
	 */
	List<ILineSeries.PlotSymbolType> plotSymbolTypeList = new ArrayList<>();
	private Button switchLineStyle_button;
	/**
	 * Series id and description of the average series; the size and line toggles compare
	 * descriptions against it so that series keeps its own look.
	 */
	private String avgString = "平均线";
	/**
	 * 点的大小
	 */
	private int symbolSize = 4;
	private Scale scale;

	public SupplierExpertScoreDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(SupplierExpertScoreDialog.class);
		this.evaluationStep = evaluationStep;
		this.tenderProjectEntity = tenderProjectEntity;
		setShellTrim();
		setOperator(1088);
		// Label for the supplier side, resolved by tender type; reused for the X axis title, the
		// supplier link text and the supplier picker.
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		setTitle(Messages.Button_analysisScoreDispersion);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));

		composite_1 = new Composite(container, SWT.NONE);
		// Seven columns so the checkbox, the Small label, the slider, the Big label and the three
		// links share one row.
		GridLayout gl_composite_1 = new GridLayout(7, false);
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		switchLineStyle_button = new Button(composite_1, SWT.CHECK);
		switchLineStyle_button.setText(Messages.Button_showLine);
		switchLineStyle_button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				switchLineStyle();
			}
		});

		Label label = new Label(composite_1, SWT.NONE);
		label.setText(Messages.Small);

		scale = new Scale(composite_1, SWT.NONE);
		// The slider value goes straight to swithSymbolSize; its 4 to 30 range starts at the same
		// value as the initial symbolSize of 4.
		scale.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				swithSymbolSize(scale.getSelection());
			}
		});
		scale.setMinimum(4);
		scale.setMaximum(30);

		Label label_1 = new Label(composite_1, SWT.NONE);
		label_1.setText(Messages.Big);

		ELink switchSymble_button = new ELink(composite_1, SWT.NONE);
		switchSymble_button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		switchSymble_button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				switchStyle();
			}
		});
		switchSymble_button.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/change.png"));
		switchSymble_button.setText(Messages.Button_changeStyles);

		ELink config_supplier = new ELink(composite_1, SWT.NONE);
		config_supplier.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectSupplierList();
			}
		});
		config_supplier.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/config.png"));
		config_supplier.setText(MessageFormat.format(Messages.Button_selectFormat, supplierName));

		ELink config_expert = new ELink(composite_1, SWT.NONE);
		config_expert.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/config.png"));
		config_expert.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));
		config_expert.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectExpertList();
			}
		});

		scrolledComposite = new ScrolledComposite(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		composite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(composite);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.horizontalSpacing = 0;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		// At this point the content holds no chart yet; loadChartList recomputes the minimum size
		// after it adds one.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Must run after composite exists, because init ends by creating the chart inside it.
		init();
		return container;
	}

	private void init() {
		expertEvaluationResultService = new ExpertEvaluationResultService();
		expertService = new ExpertService();
		supplierEvaluationStepService = new SupplierEvaluationStepService();
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.CIRCLE);
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.CROSS);
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.DIAMOND);
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.INVERTED_TRIANGLE);
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.PLUS);
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.SQUARE);
		plotSymbolTypeList.add(ILineSeries.PlotSymbolType.TRIANGLE);

		// Both default lists have to be loaded before initData, which iterates
		// defaultSupplierList, and before loadChartList, which averages over defaultExpertList.
		defaultSupplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		defaultExpertList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
		// The selections start as the same list objects as the defaults, so the first chart shows
		// every supplier and expert of the step.
		configSupplierList = defaultSupplierList;
		configExpertList = defaultExpertList;
		setColor();
		initData();
		loadChartList(configSupplierList, configExpertList);
	}

	/**
	 * Stores the size so later rebuilds in loadChartList apply it to new expert series, then sets
	 * it on the existing series except the helper series and the average series.
	 */
	private void swithSymbolSize(int tempSymbolSize) {
		symbolSize = tempSymbolSize;
		ISeries[] series = chart.getSeriesSet().getSeries();
		for (ISeries iseries : series) {
			ILineSeries lineSeries = (ILineSeries) iseries;
			if ("".equals(lineSeries.getDescription())) {
				continue;
			}
			if (avgString.equals(lineSeries.getDescription())) {
				continue;
			}
			lineSeries.setSymbolSize(symbolSize);
		}
		chart.redraw();
		composite.layout();
	}

	/**
	 * Shows or hides connecting lines on expert series according to the checkbox; helper and
	 * average series are left as they are. loadChartList creates expert series with LineStyle.NONE
	 * whatever the checkbox shows.
	 */
	private void switchLineStyle() {
		ISeries[] series = chart.getSeriesSet().getSeries();
		for (ISeries iseries : series) {
			ILineSeries lineSeries = (ILineSeries) iseries;
			if ("".equals(lineSeries.getDescription())) {
				continue;
			}
			if (avgString.equals(lineSeries.getDescription())) {
				continue;
			}
			if (switchLineStyle_button.getSelection()) {
				lineSeries.setLineStyle(LineStyle.SOLID);
			} else {
				lineSeries.setLineStyle(LineStyle.NONE);
			}
		}
		chart.redraw();
		composite.layout();
	}

	/**
	 * Advances to the next shape and wraps: with seven shapes, index 6 becomes 7, which is >= 7,
	 * so it becomes 0 (CIRCLE). Unlike the size and line toggles, the average series is not
	 * skipped here and changes shape too.
	 */
	private void switchStyle() {
		plotSymbolTypeIndex = plotSymbolTypeIndex + 1;
		if (plotSymbolTypeIndex >= plotSymbolTypeList.size()) {
			plotSymbolTypeIndex = plotSymbolTypeIndex - plotSymbolTypeList.size();
		}
		ISeries[] series = chart.getSeriesSet().getSeries();
		for (ISeries iseries : series) {
			ILineSeries lineSeries = (ILineSeries) iseries;
			// 跳过辅助线
			if ("".equals(lineSeries.getDescription())) {
				continue;
			}
			// 设置点的样式
			lineSeries.setSymbolType(plotSymbolTypeList.get(plotSymbolTypeIndex));
		}
		chart.redraw();
		composite.layout();
	}

	/**
	 * Fills the fixed palette; it appends, so it relies on being called once per dialog, from
	 * init.
	 */
	private void setColor() {
		colorList.add(ResourceManager.getColor(255, 0, 0));
		colorList.add(ResourceManager.getColor(0, 255, 0));
		colorList.add(ResourceManager.getColor(0, 0, 255));
		colorList.add(ResourceManager.getColor(255, 255, 0));
		colorList.add(ResourceManager.getColor(255, 0, 255));
		colorList.add(ResourceManager.getColor(0, 255, 255));
		colorList.add(ResourceManager.getColor(0, 0, 0));
	}

	/**
	 * Rebuilds the chart from scratch: one point-only series per expert in expertList, an average
	 * series over defaultExpertList, and two invisible series that widen the Y range. Each series
	 * index i corresponds to supplierList.get(i).
	 */
	private void loadChartList(List<Supplier> supplierList, List<Expert> expertList) {
		// Reset so the ceiling below comes only from the scores plotted in this rebuild.
		HightScore = BigDecimal.ZERO;
		// The old chart is disposed so the composite holds only the newly built chart.
		if (chart != null && !chart.isDisposed()) {
			chart.dispose();
		}
		chart = new Chart(composite, SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		chart.setBackgroundMode(SWT.INHERIT_FORCE);
		chart.getTitle().setText(evaluationStep.getStepName()); // 标题
		chart.getAxisSet().getYAxis(0).getTitle().setText(Messages.Score); // Y轴说明
		chart.getAxisSet().getXAxis(0).getTitle().setText(this.supplierName); // X轴说明
		chart.getAxisSet().getXAxis(0).enableCategory(true);
		// Category labels come from getX in supplierList order, matching the index order of every
		// Y array built below.
		chart.getAxisSet().getXAxis(0).setCategorySeries(getX(supplierList));
		// With more than three suppliers the labels are tilted 45 degrees.
		if (supplierList.size() > 3) {
			chart.getAxisSet().getXAxis(0).getTick().setTickLabelAngle(45);
		} else {
			chart.getAxisSet().getXAxis(0).getTick().setTickLabelAngle(0);
		}

		int expertrIndex = 0;
		int size = 40;
		// Seed RGB triples for experts beyond the seventh; each is stepped before its first use,
		// so the seeds themselves are never drawn.
		Integer[] firstValue = { 255, 100, 0 };
		Integer[] secondValue = { 0, 255, 0 };
		Integer[] thirdValue = { 0, 0, 255 };
		for (Expert expert : expertList) {
			// 创建series
			double[] ySeries = new double[supplierList.size()];
			AuthUser user = expert.getUser();
			int supplierIndex = 0;
			for (Supplier supplier : supplierList) {
				// Looks up the supplier's map, then this expert's result by user id.
				Map<String, ExpertEvaluationResult> expertEvaluationResultMap = supplierExpertEvaluationResultMap.get(supplier.getId());
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(user.getId());
				// A missing result or null score is plotted as 0 and does not raise HightScore.
				if (expertEvaluationResult != null && expertEvaluationResult.getEvaluationScore() != null) {
					if (HightScore.compareTo(expertEvaluationResult.getEvaluationScore()) < 0) {
						HightScore = expertEvaluationResult.getEvaluationScore();// 求出最高分
					}
					ySeries[supplierIndex] = expertEvaluationResult.getEvaluationScore().doubleValue();
				} else {
					ySeries[supplierIndex]=0;
				}
				supplierIndex = supplierIndex + 1;
			}
			ILineSeries expertSeries = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, user.getUserName());
			expertSeries.setYSeries(ySeries);
			// Experts beyond the palette rotate through the three triples: positions 7, 8 and 9
			// give result 0, 1 and 2, and position 10 gives 0 again.
			if (expertrIndex >= colorList.size()) {
				int result = (expertrIndex - colorList.size()) % 3;
				if (result == 0) {
					// A triple is stepped by 40 only while every channel stays inside the bounds.
					// The first goes 255,100,0 to 215,140,40, then 175,180,80, then 135,220,120;
					// the next step would make green 260, so later experts on this branch keep
					// 135,220,120.
					if ((firstValue[0] - size) > 0 && (firstValue[1] + size) < 255 && (firstValue[2] + size) < 255) {
						firstValue[0] = firstValue[0] - size;
						firstValue[1] = firstValue[1] + size;
						firstValue[2] = firstValue[2] + size;
					}
					expertSeries.setLineColor(ResourceManager.getColor(firstValue[0], firstValue[1], firstValue[2]));
					expertSeries.setSymbolColor(ResourceManager.getColor(firstValue[0], firstValue[1], firstValue[2]));
				} else if (result == 1) {
					// The second triple's first step gives 40,215,40.
					if ((secondValue[0] + size) < 255 && (secondValue[1] - size) > 0 && (secondValue[2] + size) < 255) {
						secondValue[0] = secondValue[0] + size;
						secondValue[1] = secondValue[1] - size;
						secondValue[2] = secondValue[2] + size;
					}
					expertSeries.setLineColor(ResourceManager.getColor(secondValue[0], secondValue[1], secondValue[2]));
					expertSeries.setSymbolColor(ResourceManager.getColor(secondValue[0], secondValue[1], secondValue[2]));
				} else {
					// The third triple's first step gives 40,40,215.
					if ((thirdValue[0] + size) < 255 && (thirdValue[1] + size) < 255 && (thirdValue[2] - size) > 0) {
						thirdValue[2] = thirdValue[2] - size;
						thirdValue[1] = thirdValue[1] + size;
						thirdValue[0] = thirdValue[0] + size;
					}
					expertSeries.setLineColor(ResourceManager.getColor(thirdValue[0], thirdValue[1], thirdValue[2]));
					expertSeries.setSymbolColor(ResourceManager.getColor(thirdValue[0], thirdValue[1], thirdValue[2]));
				}
			} else {
				expertSeries.setLineColor(colorList.get(expertrIndex));
				expertSeries.setSymbolColor(colorList.get(expertrIndex));
			}
			expertSeries.setSymbolSize(symbolSize);
			expertSeries.setLineWidth(3);
			// Expert series start as points only; the line checkbox can turn lines on afterwards.
			expertSeries.setLineStyle(LineStyle.NONE);// 默认不显示线
			expertrIndex = expertrIndex + 1;
		}

		// The average always runs over every expert of the step (defaultExpertList), not just the
		// experts picked in the dialog, so hiding experts does not move the average line. A
		// supplier that no expert has scored keeps an average of 0.
		double[] avgSeries = new double[supplierList.size()];
		// 均值
		//初始为零
		int[] numberChart = new int[supplierList.size()];
		// Only non-null scores are summed and counted, so a missing score is left out of the
		// average instead of counting as 0.
		for (Expert expert : defaultExpertList) {
			AuthUser user = expert.getUser();
			int supplierIndex = 0;
			for (Supplier supplier : supplierList) {
				Map<String, ExpertEvaluationResult> expertEvaluationResultMap = supplierExpertEvaluationResultMap.get(supplier.getId());
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(user.getId());
				if (expertEvaluationResult != null && expertEvaluationResult.getEvaluationScore() != null) {
					avgSeries[supplierIndex] = avgSeries[supplierIndex] + expertEvaluationResult.getEvaluationScore().doubleValue();
					numberChart[supplierIndex]=numberChart[supplierIndex]+1;
				}
				supplierIndex = supplierIndex + 1;
			}
		}
		// Example: scores 80 and 90 plus one missing give sum 170 and count 2, so the average is
		// 85; a supplier with count 0 stays at 0.
		for(int i=0;i<avgSeries.length;i++) {
			if (numberChart[i] > 0) {
				avgSeries[i]=avgSeries[i]/numberChart[i];
			}
		}
		ILineSeries avgseries = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, avgString);
		avgseries.setDescription(avgString);
		avgseries.setYSeries(avgSeries);
		// The average is drawn as a filled area with width 2 and its own colour, apart from the
		// expert points.
		avgseries.enableArea(true);
		avgseries.setLineWidth(2);
		avgseries.setLineColor(avgScoreLineColor);
		avgseries.setSymbolColor(avgScoreLineColor);

		// 最高分
		double[] hignseriesValue = new double[supplierList.size()];
		// The ceiling is 5 above the highest plotted score, e.g. 92.5 becomes 97.5, so the top
		// points are not drawn on the chart's edge.
		HightScore = BigDecimalUtils.add(HightScore, new BigDecimal(5)); // 比最高分高出5
		for (int i = 0; i < hignseriesValue.length; i++) {
			hignseriesValue[i] = HightScore.doubleValue();
		}
		// Invisible series (no line, no symbol) whose only job is to take part in adjustRange so
		// the Y axis reaches the ceiling. Its empty description makes the restyling methods skip
		// it, and its id "." differs from the zero series' ".." id.
		ILineSeries hignseries = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, ".");
		hignseries.setDescription("");
		hignseries.setLineStyle(LineStyle.NONE);// 默认不显示线
		hignseries.setYSeries(hignseriesValue);
		hignseries.setSymbolType(ILineSeries.PlotSymbolType.NONE);// 点的样式

		// 0位点位置
		double[] zeroLine = new double[supplierList.size()];
		ILineSeries zeroLineSeries = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "..");
		zeroLineSeries.setDescription("");
		zeroLineSeries.setLineStyle(LineStyle.NONE);// 默认不显示线
		zeroLineSeries.setYSeries(zeroLine);
		zeroLineSeries.setSymbolType(ILineSeries.PlotSymbolType.NONE);// 点的样式

		// The range is fitted after all series exist, so it covers the ceiling and zero helper
		// series as well as every score.
		chart.getAxisSet().adjustRange();
		composite.layout();
		scrolledComposite.setContent(composite);
		// The content size changed with the new chart, so the scroll area's minimum is recomputed.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Builds category labels by joining supplier names with commas and splitting again. index
	 * stays 1, so with two or more suppliers a comma follows every name: A and B give "A,B,", and
	 * split drops the trailing empty piece, returning {A, B}. With one supplier no comma is added.
	 */
	private String[] getX(List<Supplier> supplierList) {
		StringBuffer factorNames = new StringBuffer();
		int index = 1;
		for (Supplier supplier : supplierList) {
			factorNames.append(supplier.getSupplierName());
			if (index < supplierList.size()) {
				factorNames.append(",");
			}
		}
		return factorNames.toString().split(",");
	}

	/**
	 * Fetches every expert result of each default supplier for this step and stores them by
	 * supplier id, then by result user id, in supplierExpertEvaluationResultMap; loadChartList
	 * reads only this map and never calls the service again.
	 */
	private void initData() {
		List<AuthUser> userList = expertService.getEvaluationStepUserList(tenderProjectEntity.getId(), evaluationStep);
		if (userList == null) {
			userList = new ArrayList<>();
		}
		if (userList.size() == 0) {
			AuthUser user = new AuthUser();
			user.setId("");
			user.setUserName("评标专家");
			userList.add(user);
		}
		List<AuthUser> expertList = new ArrayList<AuthUser>();
		expertList.addAll(userList);
		// 专家所有评分
		supplierExpertEvaluationResultMap = new HashMap<String, Map<String, ExpertEvaluationResult>>();
		Map<String, SupplierEvaluationStep> supplierEvaluationStepMap = new HashMap<>();
		if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {
			List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProjectEntity.getId(), evaluationStep.getId());
			if (supplierEvaluationStepList != null && supplierEvaluationStepList.size() > 0) {
				for (SupplierEvaluationStep supplierEvaluationStep : supplierEvaluationStepList) {
					supplierEvaluationStepMap.put(supplierEvaluationStep.getSupplierId(), supplierEvaluationStep);
				}
			}
		}
		for (Supplier supplier : defaultSupplierList) {
			Map<String, ExpertEvaluationResult> expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
			// One service call per supplier; results with a null score are still stored and later
			// read as 0 in expert series and left out of the average.
			List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId());
			if (expertEvaluationResultList != null) {
				BigDecimal evalScoreSum = null;
				BigDecimal evalFinalScoreSum = null;
				int expertCount = 0;
				for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
					// If two results carry the same user id, the later one in the list replaces
					// the earlier.
					expertEvaluationResultMap.put(expertEvaluationResult.getUserId(), expertEvaluationResult);
					if (expertEvaluationResult.getEvaluationScore() != null) {
						evalScoreSum = BigDecimalUtils.add(evalScoreSum, expertEvaluationResult.getEvaluationScore());
						evalFinalScoreSum = BigDecimalUtils.add(evalFinalScoreSum, expertEvaluationResult.getEvaluationFinalScore());
						expertCount = expertCount + 1;
					}
				}
				supplierExpertEvaluationResultMap.put(supplier.getId(), expertEvaluationResultMap);
			}
		}
	}

	/**
	 * Opens the supplier picker over the full default list; its callback replaces
	 * configSupplierList and rebuilds the chart with the current expert selection.
	 */
	private void selectSupplierList() {
		SelectChartSupplierDialog selectChartSupplierDialog = new SelectChartSupplierDialog(getShell(), supplierName, defaultSupplierList, new SelectSupplierListener() {
			public void setSupplierList(List<Supplier> curSupplierList) {
				configSupplierList = curSupplierList;
				loadChartList(configSupplierList, configExpertList);
			}
		});
		selectChartSupplierDialog.setTitle(MessageFormat.format(Messages.Button_selectFormat, supplierName));
		selectChartSupplierDialog.open();
	}

	/**
	 * Opens the expert picker over the full default list; its callback replaces configExpertList
	 * and rebuilds the chart with the current supplier selection.
	 */
	private void selectExpertList() {
		SelectChartExpertDialog selectChartExpertDialog = new SelectChartExpertDialog(getShell(), supplierName, defaultExpertList, new SelectExpertListener() {
			@Override
			public void setExpertList(List<Expert> curExpertList) {
				configExpertList = curExpertList;
				loadChartList(configSupplierList, configExpertList);
			}
		});
		selectChartExpertDialog.setTitle(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));
		selectChartExpertDialog.open();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(1000, 600);
	}

}
