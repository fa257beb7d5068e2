/*
 * Dialog for sending one inquiry to one supplier. createDialogArea chooses the supplier list from
 * the constructor arguments and fills a read-only combo. sendAction then validates the selection
 * and the text, writes one JSON row to the store and closes. Combo index i maps straight to
 * supplierList.get(i), so both must be filled from the same list in the same order. The optional
 * step, factor and user add their fields to the row only when present, and the list dialog reads
 * these rows back through the shared table name.
 */
package com.gx.obe.answer.dialog;

import com.google.gson.JsonObject;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 发起询标（澄清）：选择供应商，填写询标内容后发送。询标记录保存在本地数据的 {@value #TABLE} 表中，
 * 由 {@link InquireEnvelopListDialog} 按供应商列出。
 */
public class InquireEnvelopDialog extends EDialog {
	/** 询标记录表名 */
	static final String TABLE = "InquireEnvelop";

	private final Supplier supplier;
	private final TenderProjectEntity tenderProject;
	private final EvaluationFactor factor;
	private final AuthUser user;
	private final EvaluationStep evaluationStep;
	/**
	 * Set once while the dialog area is built, and later indexed by the combo selection.
	 */
	private List<Supplier> supplierList;
	private Combo supplierCombo;
	private Text contentText;

	/**
	 * @param supplier       询标的供应商，null 时在对话框中选择
	 * @param factor         询标涉及的评审项，可为 null
	 * @param user           发起人
	 * @param evaluationStep 所在评标环节，可为 null
	 */
	public InquireEnvelopDialog(Shell parentShell, Supplier supplier, TenderProjectEntity tenderProject, EvaluationFactor factor,
			AuthUser user, EvaluationStep evaluationStep) {
		super(parentShell);
		this.supplier = supplier;
		this.tenderProject = tenderProject;
		this.factor = factor;
		this.user = user;
		this.evaluationStep = evaluationStep;
		setTitle("发起询标");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 15;
		layout.marginHeight = 12;
		layout.verticalSpacing = 10;
		container.setLayout(layout);

		Label supplierLabel = new Label(container, SWT.NONE);
		supplierLabel.setText("供应商：");
		supplierCombo = new Combo(container, SWT.READ_ONLY);
		supplierCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Suppliers come from the first available source: the given supplier alone, else the
		// suppliers of the given step, else all suppliers of the project.
		if (supplier != null) {
			supplierList = List.of(supplier);
		} else if (evaluationStep != null) {
			supplierList = new SupplierService().getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		} else {
			supplierList = new SupplierService().getAllSupplierList(tenderProject.getId());
		}
		for (Supplier s : supplierList) {
			// A null name is added as an empty string so that every supplier still gets a combo
			// entry and the indexes stay aligned.
			supplierCombo.add(s.getSupplierName() == null ? "" : s.getSupplierName());
		}
		// Preselects only when there is exactly one choice, for example when a supplier was passed
		// in. With several choices the user must pick one, and sendAction rejects index -1.
		if (supplierList.size() == 1) {
			supplierCombo.select(0);
		}

		// Adds two cells only when a factor is given, which keeps the two-column grid aligned.
		if (factor != null) {
			Label factorLabel = new Label(container, SWT.NONE);
			factorLabel.setText("评审项：");
			Label factorName = new Label(container, SWT.NONE);
			factorName.setText(factor.getFactorName() == null ? "" : factor.getFactorName());
		}

		Label contentLabel = new Label(container, SWT.NONE);
		contentLabel.setText("询标内容：");
		contentLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		contentText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		contentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		buttons.setLayout(new GridLayout(2, true));
		EButton sendButton = new EButton(buttons, SWT.NONE);
		sendButton.setText("发送");
		sendButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				sendAction();
			}
		});
		EButton cancelButton = new EButton(buttons, SWT.NONE);
		cancelButton.setText(Messages.Button_cancel);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		return container;
	}

	private void sendAction() {
		int index = supplierCombo.getSelectionIndex();
		if (index < 0) {
			MessageDialog.openWarning(getShell(), "请选择供应商！");
			return;
		}
		// The trimmed text is what gets stored, and whitespace-only content counts as empty.
		String content = contentText.getText().trim();
		if (content.isEmpty()) {
			MessageDialog.openWarning(getShell(), "请填写询标内容！");
			contentText.setFocus();
			return;
		}
		Supplier target = supplierList.get(index);
		// The row has tenderId, supplierId and supplierName, then the optional step, factor and
		// user fields, then content and createTime. The list dialog filters on tenderId and
		// supplierId and sorts on createTime.
		JsonObject row = new JsonObject();
		row.addProperty("tenderId", tenderProject.getId());
		row.addProperty("supplierId", target.getId());
		row.addProperty("supplierName", target.getSupplierName());
		if (evaluationStep != null) {
			row.addProperty("stepId", evaluationStep.getId());
			row.addProperty("stepName", evaluationStep.getStepName());
		}
		if (factor != null) {
			row.addProperty("factorId", factor.getId());
			row.addProperty("factorName", factor.getFactorName());
		}
		if (user != null) {
			row.addProperty("userId", user.getId());
			row.addProperty("userName", user.getUserName());
		}
		row.addProperty("content", content);
		row.addProperty("createTime", JsonStore.now());
		// The message and close run only after insert returns; if insert throws, the dialog stays
		// open with its input.
		JsonStore.raw(TABLE).insert(row);
		MessageDialog.openShortMessage("询标已发送");
		close();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(560, 400);
	}
}
