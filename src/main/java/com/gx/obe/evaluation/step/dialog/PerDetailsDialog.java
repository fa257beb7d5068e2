/*
 * Edits the goods name, quantity and unit of one performance detail in place. createDialogArea
 * builds a two-column label/field form plus a confirm button, then calls init to copy the detail's
 * current values into the three fields. Releasing the mouse on the confirm button runs
 * confirmAction, which writes the trimmed field text back into the same detail object, sets the
 * confirm flag and closes the dialog. Callers read isConfirm after the dialog closes to learn
 * whether the detail was overwritten.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.components.core.vo.PerformanceDetails;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.NumberModifyListener;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 绩效详情弹窗
 */
public class PerDetailsDialog extends EDialog {

    /** 物品名称 */
    private Text nameText;
    /** 数量*/
    private Text numberText;
    /** 单位 */
    private Text unitText;

    /** 绩效详情信息 */
    private final PerformanceDetails.Detail detail;

    /** 是否确认 */
    private boolean isConfirm = false;

    /**
     * Create the dialog.
     * @param parentShell
     * @param detail
     */
    public PerDetailsDialog(Shell parentShell, PerformanceDetails.Detail detail) {
        super(parentShell);
        // The detail may be null; init and confirmAction both check for that and then do nothing.
        this.detail = detail;
    }

    /**
     * Create contents of the dialog.
     * @param parent
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Margins are zeroed here so that the inner composites alone decide the spacing around the
        // form.
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout gl_container = new GridLayout(1, false);
        gl_container.marginHeight = 0;
        gl_container.marginWidth = 0;
        container.setLayout(gl_container);
        
        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        Composite composite_1 = new Composite(composite, SWT.NONE);
        // Two columns give one row per field: a right-aligned label, then a text box that
        // stretches to the remaining width.
        GridLayout gl_composite_1 = new GridLayout(2, false);
        gl_composite_1.marginHeight = 20;
        gl_composite_1.marginWidth = 20;
        composite_1.setLayout(gl_composite_1);
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        // -----------------------名称-----------------------
        Label label = new Label(composite_1, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label.setText("名称：");
        
        nameText = new Text(composite_1, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Each of the three fields accepts at most 10 characters, so longer stored values cannot
        // be typed back in full.
        nameText.setTextLimit(10);
        // -----------------------数量-----------------------
        Label label_1 = new Label(composite_1, SWT.NONE);
        label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_1.setText("数量：");

        numberText = new Text(composite_1, SWT.BORDER | SWT.RIGHT);
        // confirmAction converts this field to a BigDecimal, so the field carries a numeric
        // listener configured for BigDecimal.
        numberText.addModifyListener(new NumberModifyListener(BigDecimal.class, "0", "0"));
        numberText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        numberText.setTextLimit(10);
        // -----------------------单位-----------------------
        Label label_2 = new Label(composite_1, SWT.NONE);
        label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_2.setText("单位：");
        
        unitText = new Text(composite_1, SWT.BORDER);
        unitText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        unitText.setTextLimit(10);
        
        Composite composite_2 = new Composite(composite, SWT.NONE);
        composite_2.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
        composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        EButton button = new EButton(composite_2, SWT.NONE);
        // Confirmation fires on mouse release, not on a selection event.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                confirmAction();
            }
        });
        GridData gd_button = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        gd_button.widthHint = 70;
        button.setLayoutData(gd_button);
        button.setText(Messages.Button_confirm);
        // 初始化
        init();
        return container;
    }

    /**
     * 初始化
     */
    private void init() {
        // With no detail, the fields stay empty.
        if (detail == null) {
            return;
        }

        nameText.setText(ObjectUtils.getObjString(detail.getGoodsName()));
        numberText.setText(ObjectUtils.getObjString(detail.getGoodsQuantity()));
        unitText.setText(ObjectUtils.getObjString(detail.getGoodsUnit()));
    }

    /**
     * 确认
     */
    private void confirmAction() {
        // With no detail, the confirm button leaves the dialog open and isConfirm stays false.
        if (detail == null) {
            return;
        }

        // Whitespace is trimmed, so an entry of "  pen " is stored as "pen".
        detail.setGoodsName(nameText.getText().trim());
        detail.setGoodsQuantity(ObjectUtils.getObjBigDecimal(numberText.getText().trim()));
        detail.setGoodsUnit(unitText.getText().trim());

        // The flag is set before close so that a caller checking isConfirm after the dialog
        // returns sees true.
        this.isConfirm = true;
        this.close();
    }

    /**
     * @return 是否确认
     */
    public boolean isConfirm() {
        // This stays false when the dialog is closed by any route other than a successful confirm.
        return isConfirm;
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        return new Point(300, 200);
    }
}
