/*
 * A modal SWT dialog in which an expert scores one evaluation factor for one supplier and writes
 * two opinions. createDialogArea builds the widgets and then calls init, which fills a styled
 * description of the factor and sets up the score input. The score input is either a free numeric
 * field guarded by range verify listeners or, when the factor's score type is "02", a read-only
 * combo of predefined score items. On confirm, confirmAction validates the form, writes the score
 * and opinions into the result objects passed to the constructor, closes the shell and then runs
 * the callback; cancel only closes.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ScoreItem;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SerializeUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.NumberFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.listener.VerifyFloatListener;
import org.eclipse.swt.core.listener.VerifyMaxEqListener;
import org.eclipse.swt.core.listener.VerifyMinEqListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 评分法评标指标评审Dialog
 *
 */
@SuppressWarnings("deprecation")
public class ScoreEvaluationDialog extends EDialog {
	private StyledText factorMemoText;
	private EvaluationFactor evaluationFactor;
	private Supplier supplier;
	/**
	 * Receives the supplier-level opinion on confirm; init also reads its current value into the
	 * second opinion box.
	 */
	private ExpertEvaluationResult expertEvaluationResult;
	/**
	 * Read by init to pre-fill the score and factor opinion, and updated in place by
	 * confirmAction.
	 */
	private EvaluationFactorResult evalFactorResult;
	private ELabel objectiveLabel;
	private Group evaluateGroup;
	private Text evaluationOpinionText;
	private Text supplierEvalOpinionText;
	private EButton confirmBtn;
	/**
	 * Invoked only after a successful confirm, once the shell is closed; cancel never calls it.
	 */
	private CallBack callBack;
	/**
	 * Created only for score type "02"; for other types it stays null.
	 */
	private Combo scoreTypeCombo;
	
	/**
	 * In score type "02" this widget is disposed right after creation, so only the non-"02"
	 * branches of init and confirmAction use it.
	 */
	private Text evaluationScoreText;
	private TenderProjectEntity tenderProjectEntity;
	
	/**
	 * The supplier's name is used for the title here and for the result group heading, so supplier
	 * must be non-null; tenderProjectEntity's tender type selects the wording of the supplier
	 * opinion label.
	 */
	public ScoreEvaluationDialog(Shell parentShell,TenderProjectEntity tenderProjectEntity,Supplier supplier,
			EvaluationFactor evaluationFactor, ExpertEvaluationResult expertEvaluationResult,
			EvaluationFactorResult evalFactorResult, CallBack callBack) {
		super(parentShell);
		
		LogUtils.logClass(ScoreEvaluationDialog.class);
		
		this.setTitle(supplier.getSupplierName());
		
		this.tenderProjectEntity = tenderProjectEntity;
		
		this.supplier = supplier;
		this.evaluationFactor = evaluationFactor;
		this.expertEvaluationResult = expertEvaluationResult;
		this.evalFactorResult = evalFactorResult;
		this.callBack = callBack;
		
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		GridLayout gl_top = new GridLayout(1, false);
		gl_top.verticalSpacing = 0;
		gl_top.horizontalSpacing = 0;
		gl_top.marginHeight = 0;
		gl_top.marginWidth = 0;
		top.setLayout(gl_top);

		Composite container = new Composite(top, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		
		Group composite_1 = new Group(container, SWT.NONE);
		composite_1.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		composite_1.setText("指标信息");
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
		
		factorMemoText = new StyledText(composite_1, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_factorMemoText = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_factorMemoText.heightHint = 100;
		factorMemoText.setLayoutData(gd_factorMemoText);
		
		objectiveLabel = new ELabel(composite_1, SWT.WRAP);
		objectiveLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		objectiveLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		objectiveLabel.setText("当前指标为“客观项指标”，所有专家对此项的评分结果须一致！");
		
		evaluateGroup = new Group(container, SWT.NONE);
		evaluateGroup.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		GridLayout gl_evaluateGroup = new GridLayout(2, false);
		evaluateGroup.setLayout(gl_evaluateGroup);
		evaluateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluateGroup.setText(supplier.getSupplierName()+"评标结果");
		
		Label label_4 = new Label(evaluateGroup, SWT.NONE);
		label_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_4.setText("评分：");
		
		evaluationScoreText = new Text(evaluateGroup, SWT.BORDER);
		evaluationScoreText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				evaluationScoreText.selectAll();
			}
		});
		GridData gd_evaluationScoreText = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_evaluationScoreText.widthHint = 150;
		evaluationScoreText.setLayoutData(gd_evaluationScoreText);
		// Caps the typed score at 8 characters, independent of the range listeners added in init.
		evaluationScoreText.setTextLimit(8);
		
		// The text field is created first and then replaced, so the combo lands in the same grid
		// cell after the "评分：" label and the two-column layout stays aligned.
		if(StringUtils.equals("02", evaluationFactor.getScoreType())){
			evaluationScoreText.dispose();
			scoreTypeCombo = new Combo(evaluateGroup,SWT.READ_ONLY);
			GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
			gd_combo.widthHint = 150;
			scoreTypeCombo.setLayoutData(gd_combo);
		}
		
		Label label_5 = new Label(evaluateGroup, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_5.setText("您对指标的\r\n评审意见：");
		
		evaluationOpinionText = new Text(evaluateGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_text_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_text_1.heightHint = 50;
		evaluationOpinionText.setLayoutData(gd_text_1);
		evaluationOpinionText.setTextLimit(500);
		
		Label label_6 = new Label(evaluateGroup, SWT.NONE);
		label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1));
		// The word for supplier comes from I18N keyed by tender type, so the label text varies per
		// project.
		label_6.setText("您对"+I18N.getString("supplierName", tenderProjectEntity.getTenderType())+" \r\n的评审意见：");
		
		supplierEvalOpinionText = new Text(evaluateGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_text_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_text_2.heightHint = 50;
		supplierEvalOpinionText.setLayoutData(gd_text_2);
		supplierEvalOpinionText.setTextLimit(500);

		ESepator label_7 = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_7.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite composite = new Composite(top, SWT.NONE);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		composite.setLayout(gl_composite);

		confirmBtn = new EButton(composite, SWT.NONE);
		confirmBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/yes.png"));
		confirmBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				confirmAction();
			}
		});
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		confirmBtn.setLayoutData(gd_confirmBtn);
		confirmBtn.setText(Messages.Button_ok);

		EButton cancel_btn = new EButton(composite, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closes without writing anything back or calling the callback, so all edits in
				// the dialog are discarded.
				getShell().close();
			}
		});
		GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);

		// Runs last because it fills, restyles and disposes widgets created above.
		init();
		
		return container;
	}
	
	private void init() {
		// A missing factor is replaced with an empty one so the description text can still be
		// built.
		if(evaluationFactor == null){
			evaluationFactor = new EvaluationFactor();
		}
		
		StringBuilder evaluationFactorMemo = new StringBuilder();
		// Null minimum or maximum scores are shown as 0. For example, min 0 and max 10 give
		// "分值范围：[0-10分]", and the weight suffix follows only when a weight is set.
		evaluationFactorMemo.append("分值范围：[")
			.append(NumberFormat.getInstance().format(evaluationFactor.getFactorMinScore() != null ?
					evaluationFactor.getFactorMinScore() : Integer.valueOf(0)))
			.append("-")
			.append(NumberFormat.getInstance().format(evaluationFactor.getFactorMaxScore() != null ?
					evaluationFactor.getFactorMaxScore() : Integer.valueOf(0)))
			.append("分]");
		
		if(evaluationFactor.getFactorWeight() != null){
			evaluationFactorMemo.append("(权重")
			.append(BigDecimalUtils.round(evaluationFactor.getFactorWeight(), 2).toString())
			.append("%)");
		}
		
		StyleRange styleScoreRange = new StyleRange();
		// Offset 5 skips the five-character heading "分值范围：", which gets the blue title style
		// later. The length runs to the current end of the text, before the line break. In the
		// example above the text is 12 characters long, so the green range is start 5, length 7,
		// covering "[0-10分]".
		styleScoreRange.start = 5;
		styleScoreRange.foreground = SWTResourceManager.getColor(77,163,19);
		styleScoreRange.fontStyle = SWT.BOLD;
		styleScoreRange.length = evaluationFactorMemo.length() - 5;
		
		evaluationFactorMemo.append("\r\n");
		// The offset is taken after the "\r\n", which counts as two characters in StyledText
		// offsets. The five-character heading "评审指标：" starts here, and the factor name starts five
		// characters later.
		int startIndex = evaluationFactorMemo.length();
		StyleRange factorNameTitleStyleRange =  getTitleStyleRange(startIndex, 5);
		StyleRange styleFactorNameRange = new StyleRange();
		styleFactorNameRange.start = startIndex + 5;
		evaluationFactorMemo.append("评审指标：").append(evaluationFactor.getFactorName());
		styleFactorNameRange.length = evaluationFactor.getFactorName().length();
		styleFactorNameRange.foreground = SWTResourceManager.getColor(20, 20, 20);
		styleFactorNameRange.fontStyle = SWT.NONE;
		
		StyleRange factorMemoTitleStyleRange = null;
		StyleRange styleFactorMemoRange = null;
		
		// The rules section appears only for a non-empty memo; otherwise both of its ranges stay
		// null and are skipped when styles are applied.
		if(evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() > 0){
			evaluationFactorMemo.append("\r\n");
			startIndex = evaluationFactorMemo.length();
			factorMemoTitleStyleRange = getTitleStyleRange(startIndex, 5);
			evaluationFactorMemo.append("评分细则：").append(evaluationFactor.getMemo());
			styleFactorMemoRange = new StyleRange();
			styleFactorMemoRange.start = startIndex + 5;
			styleFactorMemoRange.length = evaluationFactor.getMemo().length();
			styleFactorMemoRange.foreground = SWTResourceManager.getColor(100, 100, 100);
			styleFactorMemoRange.fontStyle = SWT.NONE;
		}
		
		// Styles are applied only after setText because every range offset refers to the final,
		// fully assembled string.
		factorMemoText.setText(evaluationFactorMemo.toString());
		
		factorMemoText.setStyleRange(getTitleStyleRange(0,5));
		factorMemoText.setStyleRange(styleScoreRange);
		
		factorMemoText.setStyleRange(factorNameTitleStyleRange);
		factorMemoText.setStyleRange(styleFactorNameRange);
		
		if(factorMemoTitleStyleRange != null){
			factorMemoText.setStyleRange(factorMemoTitleStyleRange);
			factorMemoText.setStyleRange(styleFactorMemoRange);
		}
		
		// The warning about objective factors is kept only when the objective flag is "01";
		// otherwise the label is disposed.
		if(!ObjectUtils.equals(evaluationFactor.getObjective(), "01")){
			objectiveLabel.dispose();
		}
		
		if(StringUtils.equals("02", evaluationFactor.getScoreType())){
			scoreTypeCombo.removeAll();
			@SuppressWarnings("unchecked")
			List<ScoreItem> itemList = (List<ScoreItem>)SerializeUtils.deserializeObject(evaluationFactor.getObjectiveItem());
			
			if(itemList != null && itemList.size() > 0){
				int index = 0;
				int selectIndex = 0;
				for (ScoreItem scoreItem : itemList) {
					scoreTypeCombo.add(ObjectUtils.getObjString(scoreItem.getName())+"("+ObjectUtils.getObjString(scoreItem.getScore())+")", index);
					scoreTypeCombo.setData(ObjectUtils.getObjString(index),ObjectUtils.getObjString(scoreItem.getScore()));
					
					// compareTo is used so that 5 and 5.00 count as equal. If no item matches, or
					// no score was saved, the first item is selected; if several match, the last
					// one wins.
					if(evalFactorResult.getEvaluationScore() != null && scoreItem.getScore().compareTo(evalFactorResult.getEvaluationScore()) == 0){
						selectIndex = index;
					}
					
					index ++;
				}
				
				scoreTypeCombo.select(selectIndex);
			}
		}else{
			// These listeners reject non-numeric input and values outside the factor's bounds,
			// with a null bound treated as 0.
			evaluationScoreText.addVerifyListener(new VerifyFloatListener("请输入正确的分值！"));
			evaluationScoreText.addVerifyListener(new VerifyMinEqListener(
					evaluationFactor.getFactorMinScore() != null ? 
							evaluationFactor.getFactorMinScore() : Integer.valueOf(0)));
			
			evaluationScoreText.addVerifyListener(new VerifyMaxEqListener(
					evaluationFactor.getFactorMaxScore() != null ? 
							evaluationFactor.getFactorMaxScore() : Integer.valueOf(0)));
					
			// An existing score is shown through NumberFormatUtils.format with 3 as its second
			// argument, and focus is put in the field so the user can type at once; the focus
			// listener selects the whole value.
			evaluationScoreText.setText(NumberFormatUtils.format(evalFactorResult.getEvaluationScore(), 3));
			evaluationScoreText.setFocus();
		}
		
		// Both opinion boxes are filled through getObjString, so null opinions go through its
		// conversion.
		evaluationOpinionText.setText(ObjectUtils.getObjString(evalFactorResult.getEvaluationOpinion()));
		supplierEvalOpinionText.setText(ObjectUtils.getObjString(expertEvaluationResult.getSupplierOpinion()));
	}
	
	/**
	 * Builds the blue bold style used for the five-character section headings of the factor
	 * description.
	 */
	private StyleRange getTitleStyleRange(int start,int length){
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		styleRange.fontStyle = SWT.BOLD;
		return styleRange;
	}
	
	/**
	 * 确定动作
	 */
	private void confirmAction(){
		//表单校验
		if(!ValidateUtils.checkInput(evaluateGroup)){
			return;
		}
		
		// The score is taken from whichever input matches the score type and converted to a
		// BigDecimal at Constants.SCORE_SCALE.
		if(StringUtils.equals("02", evaluationFactor.getScoreType())){
			evalFactorResult.setEvaluationScore(ObjectUtils.getObjBigDecimal(WidgetUtils.getComboSelection(scoreTypeCombo), Constants.SCORE_SCALE));
		}else{
			evalFactorResult.setEvaluationScore(ObjectUtils.getObjBigDecimal(evaluationScoreText.getText().trim(), Constants.SCORE_SCALE));
		}
		evalFactorResult.setEvaluationOpinion(evaluationOpinionText.getText());
		expertEvaluationResult.setSupplierOpinion(this.supplierEvalOpinionText.getText());
		// The shell is closed before the callback runs, so the callback sees the updated result
		// objects after the dialog has gone.
		getShell().close();
		callBack.callBack();
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, width by height.
		return new Point(648, 449);
	}
}
