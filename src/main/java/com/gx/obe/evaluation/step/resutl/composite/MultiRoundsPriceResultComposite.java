/*
 * Shows a tender project's status message for an evaluation step, a row of bid price round
 * buttons, a results table for the selected round and a per-supplier detail panel below it.
 * refresh is the entry point: it stores the project and step, looks up the step's expert, builds
 * the status text, loads the suppliers and then rebuilds the round buttons. Rebuilding selects the
 * last round by firing a mouse-up on its button, which fills the table, and picking a supplier in
 * the table fills the detail panel for that round. The current button, current round, round count
 * and supplier list are shared between these steps, so refresh must run before the link or any
 * button is used.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.widget.listener.SelectSupplierListener;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.BidPriceResutlTableComposite;
import com.gx.obe.evaluation.step.composite.MultiBidPriceResultDetailComposite;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MultiRoundsPriceResultComposite extends Composite {
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	private SupplierService supplierService = new SupplierService();
	private ReBidPriceRoundService reBidPriceRoundService = new ReBidPriceRoundService();
	private ExpertService expertService;
	private Label messageLabe;
	private ELink applyReEvaluation_link;
	/**
	 * Set in refresh and read by the re-evaluation action to find this expert's step record.
	 */
	private Expert CURRENT_EXPERT;
	private Composite backComposite;
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private Composite roundComposite;
	private Composite roundListComposite;
	/**
	 * Overwritten with the number of rounds on every rebuild; the last round is the one whose
	 * number matches it.
	 */
	private int maxRound = 1;
	private ImageButton curRoundButton;
	private BidPriceResutlTableComposite bidPriceResutlTableComposite;
	private MultiBidPriceResultDetailComposite detail;
	private List<Supplier> supplierList;
	/**
	 * Set each time a round is loaded and read by the supplier listener, so the detail panel
	 * always shows the round picked last.
	 */
	private BidPriceRound curbidPriceRound;

	/**
	 * Create the composite.
	 */
	public MultiRoundsPriceResultComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		// Forces the white background onto every child, including the buttons created later for
		// each round.
		setBackgroundMode(SWT.INHERIT_FORCE);

		backComposite = new Composite(this, SWT.NONE);
		backComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		backComposite.setLayout(new GridLayout(2, false));

		messageLabe = new Label(backComposite, SWT.WRAP);
		messageLabe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		messageLabe.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		messageLabe.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		applyReEvaluation_link = new ELink(backComposite, SWT.NONE);
		applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}

		});

		Composite resultComposite = new Composite(this, SWT.NONE);
		resultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_resultComposite = new GridLayout(1, false);
		gl_resultComposite.marginHeight = 0;
		gl_resultComposite.marginWidth = 0;
		resultComposite.setLayout(gl_resultComposite);

		roundComposite = new Composite(resultComposite, SWT.NONE);
		roundComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		GridLayout gl_roundComposite = new GridLayout(1, false);
		gl_roundComposite.verticalSpacing = 0;
		gl_roundComposite.marginHeight = 0;
		gl_roundComposite.marginWidth = 0;
		roundComposite.setLayout(gl_roundComposite);
		// This later layout data replaces the one set above, so the round strip fills the width
		// but does not grab extra height.
		roundComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		roundListComposite = new Composite(roundComposite, SWT.NONE);
		roundListComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		RowLayout rl_roundListComposite = new RowLayout(SWT.HORIZONTAL);
		rl_roundListComposite.marginBottom = 0;
		roundListComposite.setLayout(rl_roundListComposite);

		ESepator subLine = new ESepator(roundComposite, SWT.NONE);
		subLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		subLine.setBackground(ColorConstants.SKIN_BG);
		subLine.setLineWidth(2);
		
		bidPriceResutlTableComposite = new BidPriceResutlTableComposite(resultComposite, SWT.NONE);
		GridData gd_bidPriceResutlTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// With both grabbing extra space, the small height hints let the table and the detail
		// panel share what is left rather than sizing to their content.
		gd_bidPriceResutlTableComposite.heightHint = 50;
		bidPriceResutlTableComposite.setLayoutData(gd_bidPriceResutlTableComposite);

		detail = new MultiBidPriceResultDetailComposite(resultComposite, SWT.NONE);
		GridData gd_detail = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_detail.heightHint = 50;
		detail.setLayoutData(gd_detail);
		// Must run after the table exists, because it registers a listener on it.
		init();
	}

	@Override
	protected void checkSubclass() {
	}

	private void init() {
		expertService = new ExpertService();
		bidPriceResutlTableComposite.addSelectSupplierListener(new SelectSupplierListener() {

			@Override
			public void selectSupplier(Supplier supplier) {
				// Selections made before any round has loaded are ignored, since the detail panel
				// needs a round and the round count.
				if (supplier != null && curbidPriceRound != null) {
					detail.refresh(tenderProjectEntity, supplier, maxRound, curbidPriceRound, true);
				}
			}
		});
	}

	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity, EvaluationStep evaluationStep, String OPERATOR_USER_ID) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		// Kept for the re-evaluation action, which needs this expert's user id.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);

		applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));
		// Hidden by default; only the completed-step branch below can show it again.
		applyReEvaluation_link.setVisible(false);

		StringBuilder msg = new StringBuilder();
		// Status "02" selects the completed message and "01" the in-progress one; null or any
		// other status falls to the not-started message.
		if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {

			msg.append(tenderProjectEntity.getTenderName());
			msg.append(" 已完成[");
			msg.append(evaluationStep.getStepName());
			msg.append("]！");
			msg.append("   ");
			// 评标委员 回退申请
			if (OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())) {
				applyReEvaluation_link.setVisible(true);
			}

		} else if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")) {
			msg.append(tenderProjectEntity.getTenderName());
			msg.append(" [");
			msg.append(evaluationStep.getStepName());
			msg.append("]进行中...");
			msg.append("   ");
		} else {
			msg.append(tenderProjectEntity.getTenderName());
			msg.append(" 未开始[");
			msg.append(evaluationStep.getStepName());
			msg.append("]！");
		}

		messageLabe.setText(msg.toString());
		// Lays the row out again so the wrapping label gets a size that fits its new text.
		backComposite.layout();

		// Loaded before the rounds are rebuilt, because loading a round passes this list to the
		// table.
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);

		refreshBidPriceRound();
	}

	private ImageButton createRoundButton(final BidPriceRound bidPriceRound) {
		final ImageButton roundButton = new RectangleRadioButton(roundListComposite, SWT.NONE);
		// Round 1 is always labelled as the original bid price; any other round shows its stored
		// name, passed through getObjString.
		if (bidPriceRound.getRoundNo() == 1) {
			roundButton.setText(Messages.OriginalBidPrice);
		} else {
			roundButton.setText(ObjectUtils.getObjString(bidPriceRound.getRoundName()));
		}
		roundButton.setData("bidPriceRound", bidPriceRound);
		roundButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));

		roundButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Gives the buttons radio behaviour by hand: the old selection is cleared first,
				// and the disposed check covers a reference left over from buttons removed by a
				// rebuild.
				if (curRoundButton != null && !curRoundButton.isDisposed()) {
					curRoundButton.setSelection(false);
				}
				curRoundButton = roundButton;
				curRoundButton.setSelection(true);
				loadRoundBidPriceResult();
			}
		});
		return roundButton;
	}

	private void refreshBidPriceRound() {
		// 清空回合控件
		for (Control control : roundListComposite.getChildren()) {
			control.dispose();
		}

		List<BidPriceRound> bidPriceRoundList = reBidPriceRoundService.getBidPriceRoundList(tenderProjectEntity.getId());
		// With no rounds stored, a single round numbered 0 and named as the original bid price is
		// added, so there is always at least one button.
		if (bidPriceRoundList == null || bidPriceRoundList.size() == 0) {
			if (bidPriceRoundList == null) {
				bidPriceRoundList = new ArrayList<>();
			}
			BidPriceRound lastBidPriceRound = new BidPriceRound();
			lastBidPriceRound.setRoundName(Messages.OriginalBidPrice);
			lastBidPriceRound.setRoundNo(0);
			bidPriceRoundList.add(lastBidPriceRound);
		}

		if (bidPriceRoundList != null && bidPriceRoundList.size() > 0) {
			this.maxRound = bidPriceRoundList.size();
			for (BidPriceRound bidPriceRound : bidPriceRoundList) {
				// Each new button overwrites the current one, so after the loop it points at the
				// last round in the list.
				curRoundButton = createRoundButton(bidPriceRound);
			}
		}
		// Fires that button's own handler, which selects it and loads its results just as a click
		// would.
		curRoundButton.notifyListeners(SWT.MouseUp, null);
		roundListComposite.layout();
		roundComposite.layout();
		this.layout();
	}

	private void loadRoundBidPriceResult() {
		if (curRoundButton != null && !curRoundButton.isDisposed()) {
			curbidPriceRound = (BidPriceRound) curRoundButton.getData("bidPriceRound");
			// Example: with stored rounds 1, 2 and 3, the maximum is 3, so selecting round 3 sends
			// 0 to the table and rounds 1 and 2 go as they are. With the single round 0 added
			// above, the maximum is 1 and 0 is sent unchanged.
			int round = curbidPriceRound.getRoundNo();
			if (curbidPriceRound.getRoundNo() == maxRound) {
				round = 0;// 最后一轮，round取0
			}
			bidPriceResutlTableComposite.refreshBidPriceResultTable(tenderProjectEntity, supplierList, round, curbidPriceRound);
		}
	}

	private void applyReEvaluationAction() {
		// Runs only while the link is enabled, and relies on the expert and step set by refresh.
		if (applyReEvaluation_link.getEnabled()) {
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			if (expertEvaluationStep == null) {
				expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			}
			// The dialog opens only when this expert has a stored record for the step; otherwise
			// the click does nothing.
			if (expertEvaluationStep != null) {
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}
}
