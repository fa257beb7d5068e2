/*
 * A modal SWT dialog for correcting one supplier's bid price, item by item, against a list of
 * correction items. Picking a row in the left grid sets the current item, which every handler
 * reads. The right panel is then reloaded from that item's stored result. Typing in the input
 * shows the value converted the other way: amount to percentage of the original price, or
 * percentage to amount. Confirming writes a signed amount and a reason back into the caller's
 * result map. Nothing is saved for an item until it is confirmed, so switching items reloads its
 * last confirmed values.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.EditPriceItem;
import com.gx.obe.business.entity.EditPriceItemResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * 修正报价(弹窗)
 */
public class EditPriceResultDialog extends EDialog {
    
    /** 增加 or 减少 */
    private final String[] addSubSymbol = new String[] {"增加", "减少"};
    /** 上浮 or 下调 */
    private final String[] floatSymbol = new String[] {"上浮", "下调"};
    /** 主Composite */
    private Composite mainComposite;
    /** 供应商名称 */
    private CLabel supplierNameLabel;
    /** 修正项 */
    private Grid editPriceItemGrid;
    /** 修正项名称 */
    private Label itemNameLabel;
    /** 修正操作区 */
    private Composite editPriceComposite;
    /** 选择 增加or减少 or 上浮or下调 */
    private Combo editPriceCombo;
    /** 修正报价 */
    private Text editPriceText;
    /** 修正报价单位标签 */
    private Label editPriceUnitLabel;
    /** "增加"or"减少" or "上浮"or"下调" */
    private Label priceNameLabel;
    /** 修正报价 */
    private Label priceLabel;
    /** 报价单位标签 */
    private Label priceUnitlabel;
    /** 修正说明 */
    private Text editReasonText;
    /** 修正项集合 */
    private final List<EditPriceItem> editPriceItemList;
    /** 修正项结果Map */
    private final Map<String, EditPriceItemResult> editPriceItemResultMap;
    /** 项目规则 */
    private final TenderProjectRuleEntity tenderProjectRuleEntity;
    /** 原始报价 */
    private final BigDecimal priceOriginal;
    
    /** 当前修正项 */
    private EditPriceItem curEditPriceItem;
    /** 供应商名称 */
    private String supplierName;

    /**
     * Create the dialog
     * 
     * @param parentShell
     * @param editPriceItemList 修正项
     * @param editPriceItemResultMap 修正项结果Map
     * @param tenderProjectRuleEntity 项目规则
     * @param priceOriginal 原始报价
     */
    public EditPriceResultDialog(Shell parentShell, List<EditPriceItem> editPriceItemList, Map<String, EditPriceItemResult> editPriceItemResultMap,
            TenderProjectRuleEntity tenderProjectRuleEntity, BigDecimal priceOriginal) {
        // The caller's list and map are stored by reference, so results set by the confirm button
        // are visible to the caller. The supplier name is not taken here; it must be set through
        // setSupplierName before the dialog area is built.
        super(parentShell);
        setTitle(Messages.Button_correctionBidPrice);
        setTitleImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/edit.png"));//$NON-NLS-1$ //$NON-NLS-2$
        this.editPriceItemList = editPriceItemList;
        this.editPriceItemResultMap = editPriceItemResultMap;
        this.tenderProjectRuleEntity = tenderProjectRuleEntity;
        this.priceOriginal = priceOriginal;
    }

    /**
     * Builds the widgets and then calls init(), which must come last because it fills labels and
     * the grid that are created here. The main composite has 1-pixel spacing and margins on a
     * border-colored background, so the white child composites show thin lines between them. The
     * grid's holder spans three rows of the left column, and the item-name strip spans two rows of
     * the right column. The editing panel has three columns: combo, input and unit label on the
     * first row; sign label, derived value and its unit on the second; the reason label and text
     * below that.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));
        
        mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridLayout gl_mainComposite = new GridLayout(2, false);
        gl_mainComposite.horizontalSpacing = 1;
        gl_mainComposite.verticalSpacing = 1;
        gl_mainComposite.marginHeight = 1;
        gl_mainComposite.marginWidth = 1;
        mainComposite.setLayout(gl_mainComposite);
        
        Composite topComposite = new Composite(mainComposite, SWT.NONE);
        topComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        topComposite.setLayout(new GridLayout(1, false));
        
        supplierNameLabel = new CLabel(topComposite, SWT.NONE);
        supplierNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        supplierNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        Composite composite_3 = new Composite(mainComposite, SWT.NONE);
        composite_3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_composite_3 = new GridLayout(1, false);
        gl_composite_3.marginHeight = 0;
        gl_composite_3.marginWidth = 0;
        composite_3.setLayout(gl_composite_3);
        GridData gd_composite_3 = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 3);
        gd_composite_3.widthHint = 200;
        composite_3.setLayoutData(gd_composite_3);
        
        editPriceItemGrid = new Grid(composite_3, SWT.H_SCROLL | SWT.V_SCROLL);
        editPriceItemGrid.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectionEditPriceItemAction();
            }
        });
        editPriceItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        editPriceItemGrid.setHeaderVisible(true);
        editPriceItemGrid.setItemHeight(Constants.ROW_HIGHT);
        
        final GridColumn gridColumn = new GridColumn(editPriceItemGrid, SWT.NONE);
        gridColumn.setText("修正项");
        gridColumn.setWidth(200);
        
        Composite temNameComposite = new Composite(mainComposite, SWT.NONE);
        temNameComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        temNameComposite.setLayout(new GridLayout(2, false));
        temNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
        
        Label label = new Label(temNameComposite, SWT.NONE);
        label.setText("修正项：");
        
        itemNameLabel = new Label(temNameComposite, SWT.NONE);
        itemNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        editPriceComposite = new Composite(mainComposite, SWT.NONE);
        editPriceComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        editPriceComposite.setLayout(new GridLayout(3, false));
        editPriceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        
        editPriceCombo = new Combo(editPriceComposite, SWT.READ_ONLY);
        editPriceCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editPriceSelectoinAction();
            }
        });
        editPriceCombo.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        editPriceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        editPriceText = new Text(editPriceComposite, SWT.BORDER | SWT.CENTER);
        editPriceText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                // The listener passes itself so editPriceModifyAction can detach it while clearing
                // invalid text, which keeps that setText from firing the handler again.
                editPriceModifyAction(this);
            }
        });
        editPriceText.setBackground(SWTResourceManager.getColor(255, 255, 255));
        editPriceText.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        editPriceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        editPriceUnitLabel = new Label(editPriceComposite, SWT.NONE);
        editPriceUnitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        editPriceUnitLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        
        priceNameLabel = new Label(editPriceComposite, SWT.NONE);
        priceNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        priceNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        
        Composite priceComposite = new Composite(editPriceComposite, SWT.NONE);
        GridLayout gl_priceComposite = new GridLayout(1, false);
        gl_priceComposite.verticalSpacing = 0;
        gl_priceComposite.horizontalSpacing = 0;
        gl_priceComposite.marginHeight = 0;
        gl_priceComposite.marginWidth = 0;
        priceComposite.setLayout(gl_priceComposite);
        GridData gd_priceComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_priceComposite.heightHint = 40;
        priceComposite.setLayoutData(gd_priceComposite);
        
        priceLabel = new Label(priceComposite, SWT.CENTER);
        GridData gd_priceLabel = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
        gd_priceLabel.widthHint = 200;
        priceLabel.setLayoutData(gd_priceLabel);
        priceLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        
        ESepator sep = new ESepator(priceComposite, SWT.NONE);
        sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
        
        priceUnitlabel = new Label(editPriceComposite, SWT.NONE);
        priceUnitlabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        
        Label editReasonLabel = new Label(editPriceComposite, SWT.NONE);
        editReasonLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        editReasonLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        editReasonLabel.setText("修正说明：");
        
        editReasonText = new Text(editPriceComposite, SWT.V_SCROLL | SWT.WRAP | SWT.MULTI | SWT.BORDER);
        GridData gd_editReasonText = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        gd_editReasonText.heightHint = 100;
        editReasonText.setLayoutData(gd_editReasonText);
        editReasonText.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        editReasonText.setTextLimit(500);
        
        EButton button = new EButton(editPriceComposite, SWT.NONE);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Saving happens on mouse release over the custom button.
                confirmAction();
            }
        });
        GridData gd_button = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
        gd_button.widthHint = 70;
        button.setLayoutData(gd_button);
        button.setText("确   认");
        
        init();
        return container;
    }

    /**
     * 初始化
     */
    private void init() {
        //初始化供应商名称
        supplierNameLabel.setText(supplierName);
        //初始化修正项表格
        initEditPriceItemGrid();
    }

    /**
     * 初始化修正项Grid
     */
    private void initEditPriceItemGrid() {
        // Rows are added in list order, so a grid row index is also an index into
        // editPriceItemList. selectionEditPriceItemAction relies on this.
        if (CollectionUtils.isNotNull(editPriceItemList)) {
            for (EditPriceItem editPriceItem : editPriceItemList) {
                GridItem gridItem = new GridItem(editPriceItemGrid, SWT.NONE);
                gridItem.setText(editPriceItem.getItemName());
            }
        }
        //默认选择第一个修正项
        if (editPriceItemGrid.getItemCount() > 0) {
            // With a single item the selector column is hidden and the layout drops to one column,
            // so the editing panel fills the width.
            if (editPriceItemGrid.getItemCount() == 1) {
                //设置左侧表格不可见
                WidgetUtils.setControlVisible(editPriceItemGrid.getParent(), false);
                //设置总布局为1列
                ((GridLayout) mainComposite.getLayout()).numColumns = 1;
            }
            // The first row is selected and its handler is called directly, so the right panel
            // shows that item right away.
            editPriceItemGrid.setSelection(0);
            selectionEditPriceItemAction();
        } else {
            // With no items, the editing panel is disposed and only the supplier name remains.
            editPriceComposite.dispose();
        }
    }

    /**
     * 选择修正项事件
     */
    private void selectionEditPriceItemAction() {
        // The current item is replaced before the refresh, because every later step reads
        // curEditPriceItem.
        int selectionIndex = editPriceItemGrid.getSelectionIndex();
        curEditPriceItem = editPriceItemList.get(selectionIndex);
        refreshEditPriceComposite();
    }

    /**
     * 刷新修正报价对应控件
     */
    private void refreshEditPriceComposite() {
        //刷新修正报价Composite
        refreshEditPriceControl();
        // Results are looked up by item id, so the map is expected to hold an entry for each
        // listed item. Stored values are always signed amounts, whatever the item's edit type. A
        // negative value is shown as its magnitude with the second combo entry (decrease or down)
        // selected. For example, -5000 is shown as 5000 with "减少" selected, or as 5.00 with "下调"
        // selected when the original price is 100000.
        EditPriceItemResult editPriceItemResult = editPriceItemResultMap.get(curEditPriceItem.getId());
        //修正金额、上浮比例
        BigDecimal editPrice = editPriceItemResult.getEditPrice();
        if (editPrice == null) {
            // With no stored value the input stays empty, since refreshEditPriceControl just
            // cleared it, and the default is the first option.
            editPriceCombo.select(0);
        } else {
            //不为空，且小于0
            if (editPrice.compareTo(BigDecimal.ZERO) < 0) {
                editPrice = editPrice.multiply(BigDecimal.valueOf(-1));
                editPriceCombo.select(1);
            } else {
                //不为空，且大于等于0
                editPriceCombo.select(0);
            }
            if ("02".equals(curEditPriceItem.getEditType())) {
                //金额
                editPriceText.setText(MoneyUtils.getMoneyFormatByUnit(editPrice, tenderProjectRuleEntity.getPriceUnitUseDefault()));
            } else if ("01".equals(curEditPriceItem.getEditType())) {
                editPriceText.setText(moneyToFloat(editPrice));
            }
            // Fills the derived label from the text just set.
            editPriceModifyAction(null);
        }
        // Updates the sign label after the combo selection has been set.
        editPriceSelectoinAction();
        //修正意见
        editReasonText.setText(ObjectUtils.getObjString(editPriceItemResult.getEditReason()));
        //偏离条款为不可编辑
        boolean enabled = !"DeviateCaluse".equals(curEditPriceItem.getItemCode());
        // Items whose code is "DeviateCaluse" are shown read-only, but the confirm button stays
        // active for them.
        editPriceCombo.setEnabled(enabled);
        editPriceText.setEnabled(enabled);
        editReasonText.setEnabled(enabled);
    }
    
    /**
     * 刷新修正报价Composite控件
     */
    private void refreshEditPriceControl() {
        //修正项名称
        itemNameLabel.setText(ObjectUtils.getObjString(curEditPriceItem.getItemName()));
        //初始化控件
        editPriceCombo.removeAll();
        // Every control is reset first, so no value or unit from the previous item survives. Edit
        // type "02" means the input is an amount in the project's price unit and the derived value
        // is a percentage. Edit type "01" is the reverse. For any other type the combo stays
        // empty.
        editPriceText.setText("");
        editPriceUnitLabel.setText("");
        priceUnitlabel.setText("");
        if ("02".equals(curEditPriceItem.getEditType())) {
            //金额
            editPriceCombo.add(addSubSymbol[0], 0);
            editPriceCombo.add(addSubSymbol[1], 1);
            editPriceUnitLabel.setText(tenderProjectRuleEntity.getPriceUnitUseDefault());
            priceUnitlabel.setText("%");
        } else if ("01".equals(curEditPriceItem.getEditType())) {
            editPriceCombo.add(floatSymbol[0], 0);
            editPriceCombo.add(floatSymbol[1], 1);
            editPriceUnitLabel.setText("%");
            priceUnitlabel.setText(tenderProjectRuleEntity.getPriceUnitUseDefault());
        }
    }
    
    /**
     * 修正报价改变事件
     * @param modifyListener
     */
    private void editPriceModifyAction(ModifyListener modifyListener) {
        // Text that does not parse as a number is cleared and the derived label is blanked. The
        // listener is detached around setText so the clearing does not re-enter this method.
        final BigDecimal editPrice = ObjectUtils.getObjBigDecimal(editPriceText.getText().trim());
        if (editPrice == null) {
            editPriceText.removeModifyListener(modifyListener);
            editPriceText.setText("");
            editPriceText.addModifyListener(modifyListener);
            priceLabel.setText("");
        } else {
            // For amounts, the text is read in the project's price unit through MoneyUtils before
            // it is turned into a percentage of the original price. For percentages, it is turned
            // into an amount and formatted in that unit. The sign shown comes from the combo, not
            // from this value.
            if ("02".equals(curEditPriceItem.getEditType())) {
                //金额
                priceLabel.setText(moneyToFloat(MoneyUtils.getMoneyFromText(editPriceText.getText().trim(), tenderProjectRuleEntity.getPriceUnitUseDefault())));
            } else if ("01".equals(curEditPriceItem.getEditType())) {
                //浮点型
                priceLabel.setText(floatToMoney(editPrice));
            }
        }
    }
    
    /**
     * 修正报价（金额）换算为（浮点型）
     * 
     * @param editPrice 修正报价（金额）
     * @return 修正报价（浮点型）
     */
    private String moneyToFloat(BigDecimal editPrice) {
        // Expresses an amount as a percentage of the original price, rounded half-up to two
        // decimals. For example, 5000 against 100000 gives 500000 / 100000 = 5.00. A zero original
        // price makes the division throw ArithmeticException.
        return editPrice.multiply(BigDecimal.valueOf(100)).divide(priceOriginal, 2, RoundingMode.HALF_UP).toPlainString();
    }
    
    /**
     * 修正报价（浮点型）换算为（金额）
     * 
     * @param editPrice 修正报价（浮点型）
     * @return 修正报价（金额）
     */
    private String floatToMoney(BigDecimal editPrice) {
        // Inverse of moneyToFloat: 5 / 100 = 0.05, and 0.05 × 100000 = 5000, which is then
        // formatted in the project's price unit. Dividing by 100 always ends exactly, so no scale
        // is needed.
        return MoneyUtils.getMoneyFormatByUnit(editPrice.divide(BigDecimal.valueOf(100)).multiply(priceOriginal), tenderProjectRuleEntity.getPriceUnitUseDefault());
    }

    /**
     * 编辑Combo选择事件
     */
    private void editPriceSelectoinAction() {
        // The sign label describes the derived value, so it uses the other mode's words. An amount
        // item shows "上浮"/"下调" beside its percentage, and a percentage item shows "增加"/"减少" beside
        // its amount. Both word arrays list increase first, so the combo index maps straight
        // across.
        final int selectionIndex = editPriceCombo.getSelectionIndex();
        if ("02".equals(curEditPriceItem.getEditType())) {
            //金额
            priceNameLabel.setText(floatSymbol[selectionIndex]);
        } else if ("01".equals(curEditPriceItem.getEditType())) {
            //浮点型
            priceNameLabel.setText(addSubSymbol[selectionIndex]);
        }
    }
    
    /**
     * 确定按钮事件
     */
    private void confirmAction() {
        // Only the current item is saved. The text holds a magnitude, and the combo decides the
        // sign.
        final String editPriceString = editPriceText.getText().trim();
        if (editPriceString.isEmpty()) {
            MessageDialog.openWarning(getShell(), "修正报价不能为空！");
            editPriceText.setFocus();
            return;
        }
        // The second combo option negates the text by adding or removing a leading minus. For
        // example, "5" becomes "-5" and "-5" becomes "5"; with the first option the text is kept
        // as typed.
        String finalEditPriceString = (editPriceCombo.getSelectionIndex() == 1)
                ? (editPriceString.startsWith("-") ? editPriceString.substring(1) : ("-" + editPriceString))
                : (editPriceString);

        // The result object in the caller's map is changed in place. Both edit types are stored as
        // amounts. A percentage is converted with the same rule as floatToMoney but without
        // formatting, so "-5" against 100000 is stored as -5000.
        EditPriceItemResult editPriceItemResult = editPriceItemResultMap.get(curEditPriceItem.getId());
        //按金额保存
        if ("02".equals(curEditPriceItem.getEditType())) {
            //金额
            editPriceItemResult.setEditPrice(MoneyUtils.getMoneyFromText(finalEditPriceString, tenderProjectRuleEntity.getPriceUnitUseDefault()));
        } else if ("01".equals(curEditPriceItem.getEditType())) {
            //浮点型 换算为金额
            editPriceItemResult.setEditPrice(ObjectUtils.getObjBigDecimal(finalEditPriceString).divide(BigDecimal.valueOf(100)).multiply(priceOriginal));
        }
        // The reason is saved even when it is empty, replacing any earlier one.
        editPriceItemResult.setEditReason(editReasonText.getText().trim());
        MessageDialog.openShortMessage("已确认！");
    }

    /**
     * @param supplierName the supplierName to set
     */
    public void setSupplierName(String supplierName) {
        // Read only when the dialog area is built, so changes after that are not shown.
        this.supplierName = supplierName;
    }

    /**
     * Return the initial size of the dialog
     */
    @Override
    protected Point getInitialSize() {
        // The fixed starting size in pixels: 560 wide and 380 high.
        return new Point(560, 380);
    }
}
