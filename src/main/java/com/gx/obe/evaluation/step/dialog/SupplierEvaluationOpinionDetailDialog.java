/*
 * Read-only dialog showing, for one supplier of a tender project, the bidding-file requirement and
 * the evaluation or rejection opinion. The constructor stores the project and supplier and creates
 * the result service. createDialogArea builds two bordered groups, each a bold header above a
 * wrapped, scrollable read-only text, and then calls init. init fetches the supplier's evaluation
 * result by project and supplier id and fills both texts.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SupplierEvaluationOpinionDetailDialog extends EDialog {
    private TenderProjectEntity tenderProjectEntity;
    private Supplier supplier;
    private SupplierEvaluationResultService supplierEvaluationResultService;
    private SupplierEvaluationResult supplierEvaluationResult;
    private Text requirementText;
    private Text supplierEvalOpinionText;

    /**
     * 供应商评审意见详情对话框
     *
     * @param tenderProjectEntity 项目
     * @param supplier            供应商
     */
    public SupplierEvaluationOpinionDetailDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, Supplier supplier) {
        super(parentShell);
        LogUtils.logClass(SupplierEvaluationOpinionDetailDialog.class);
        // The supplier must be non-null; this title is replaced in init by the name followed by
        // the opinion label.
        setTitle(supplier.getSupplierName());
        this.tenderProjectEntity = tenderProjectEntity;
        this.supplier = supplier;
        supplierEvaluationResultService = new SupplierEvaluationResultService();

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Zero margins and spacing on the outer area leave the inner container's 10-pixel margins
        // as the only padding.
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
        gl_container.marginHeight = 10;
        gl_container.marginWidth = 10;
        container.setLayout(gl_container);


        // 采购需求组
        Composite composite_3 = new Composite(container, SWT.NONE);
        // Both groups grab extra vertical space, so they split the dialog height; 50 is only the
        // preferred height.
        GridData gd_composite_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_composite_3.heightHint = 50;
        composite_3.setLayoutData(gd_composite_3);
        GridLayout gl_composite_3 = new GridLayout(1, false);
        gl_composite_3.verticalSpacing = 1;
        gl_composite_3.horizontalSpacing = 0;
        gl_composite_3.marginHeight = 1;
        gl_composite_3.marginWidth = 1;
        composite_3.setLayout(gl_composite_3);
        // The group's background is the border color, and its 1-pixel margins let it show around
        // the white children as a thin frame.
        composite_3.setBackground(ColorConstants.BORDER_LINE_COLOR);

        Composite composite_1 = new Composite(composite_3, SWT.NONE);
        composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        composite_1.setLayout(new GridLayout(3, false));

        Label label_2 = new Label(composite_1, SWT.NONE);
        label_2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        label_2.setForeground(ColorConstants.FONT_BLACK_COLOR);
        label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        label_2.setText(Messages.Title_biddingFileRequir);

        // Added to the group, not the header row, so it sits below the label and fills the rest of
        // the group.
        requirementText = new Text(composite_3, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        requirementText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        requirementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // 评审意见组
        Composite composite_2 = new Composite(container, SWT.NONE);
        GridData gd_composite_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_composite_2.heightHint = 50;
        composite_2.setLayoutData(gd_composite_2);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.verticalSpacing = 1;
        gl_composite_2.horizontalSpacing = 1;
        gl_composite_2.marginHeight = 1;
        gl_composite_2.marginWidth = 1;
        composite_2.setLayout(gl_composite_2);
        // Same framing as the requirement group: border-colored background behind 1-pixel margins.
        composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);

        Composite composite_4 = new Composite(composite_2, SWT.NONE);
        composite_4.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        composite_4.setLayout(new GridLayout(2, false));

        Label label_1 = new Label(composite_4, SWT.NONE);
        label_1.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        label_1.setForeground(ColorConstants.FONT_BLACK_COLOR);
        label_1.setText(Messages.Button_evalOrWasteOpinion);

        // Like the requirement text it is read-only; a 500-character limit is set on it.
        supplierEvalOpinionText = new Text(composite_2, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        supplierEvalOpinionText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        supplierEvalOpinionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        supplierEvalOpinionText.setTextLimit(500);

        init();

        // Returns the inner container, not the outer area from the superclass.
        return container;
    }

    /**
     * 初始化
     */
    private void init() {
        setTitle(supplier.getSupplierName() + Messages.Button_evalOrWasteOpinion);
        // Looks up by project id and supplier id; a null result leaves both texts empty.
        supplierEvaluationResult = supplierEvaluationResultService.getSupplierEvaluationResultByTenderIdAndSupplierId(tenderProjectEntity.getId(), supplier.getId());
        if (supplierEvaluationResult != null) {
            // A null field is shown as an empty string rather than passed to setText.
            requirementText.setText(supplierEvaluationResult.getBiddingRequest() != null ? supplierEvaluationResult.getBiddingRequest() : "");
            supplierEvalOpinionText.setText(supplierEvaluationResult.getEvaluationOpinion() != null ? supplierEvaluationResult.getEvaluationOpinion() : "");
        }
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size of 678 by 451 pixels, independent of screen size.
        return new Point(678, 451);
    }

}
