/*
 * Builds a dialog that assigns review tasks: the user checks suppliers in a grid, picks an
 * evaluation category, picks one expert or internal worker, and confirms. createDialogArea lays
 * out the widgets and then calls init. init replaces the category controls with image radio
 * buttons, fills the three grids from the IEvaluationGroup passed in, wires listeners and sends
 * synthetic MouseUp events to preselect a category and the expert list. Each selection change
 * calls showTips, which rebuilds a one-line summary of the pending assignment. confirmAction
 * checks that state, hands supplier IDs, category code and user ID to the IEvaluationGroup, then
 * has it redraw the supplier grid.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.Worker;
import com.gx.obe.common.widget.button.ImageRaido;
import com.gx.obe.common.widget.utils.ImageRaidoUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.IEvaluationGroup;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.UserService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 指定评审任务（主要是三类评审小组的分配）
 */
public class EvaluationGroupDialog extends EDialog {

    /**
     * Compared with the data attached to the two toggle buttons made in init (via
     * createImageButton) to tell which user list is showing. These two strings must match the data
     * passed there.
     */
    private final String TYPE_EXPERT = "01"; // 专家
    private final String TYPE_WORKER = "02"; // 内部小组

    /**
     * Read only in init, where its tender type picks the localized word for "supplier".
     */
    private TenderProjectEntity tenderProject;
    /**
     * Code given by the caller: "00" enables business and technical together, "01" business, "02"
     * technical, "03" price; init enables only the matching category buttons. confirmAction reads
     * the category from the selected radio instead of this field.
     */
    private String evalBidType; // 评审分类（商务标、技术标、报价）
    /**
     * Holds the category radios; init disposes whatever is in it and refills it, and
     * ImageRaidoUtils looks up the selected radio here.
     */
    private Composite evalBidTypeComposite;
    /**
     * Column 1 is the check column; every read and write of supplier checks in this class goes
     * through column index 1 and the row data key "supplierId".
     */
    private Grid supplierGrid; // 供应商表格
    /**
     * Supplies the supplier label, the expert and worker lists, the supplier grid's setup and
     * refresh, and receives the final assignment in confirmAction.
     */
    private final IEvaluationGroup evaluationGroup;
    /**
     * Only the toggle listener in createImageButton sets topControl, switching between
     * expertComposite and workerComposite.
     */
    private StackLayout stackLayout = new StackLayout(); // 对userComposite（包含专家列表和内部小组列表的那个容器）的stackLayout布局
    private Composite expertComposite;
    private Grid expertGrid;
    private Composite workerComposite;
    private Grid workerGrid;
    private Composite buttonComposite;
    private Composite userComposite;
    /**
     * Must be set before showTips or confirmAction runs, since both read its data without a null
     * check; init assigns it to the expert toggle before any listener is added.
     */
    private ImageButton curButton; // 当前专家/内部  选中按钮
    private CLabel thirdTip;
    private CLabel secondTip;
    private CLabel firstTip;
    /**
     * Shows the summary built by showTips; it is read-only so the user cannot edit it.
     */
    private StyledText tipsSupplierLabel;
    /**
     * Created on the first showTips call and reused for every highlighted segment after that.
     */
    private StyleRange tipsStyleRange;
    /**
     * Filled in init from I18N and used in the tips and in the "please select" message.
     */
    private String SUPPLIER_NAME;

    /**
     * Used only to load an expert's account in confirmAction.
     */
    private UserService userService = new UserService();

    /**
     * Stores the inputs only; no widgets exist yet, and init, run at the end of createDialogArea,
     * is the first to use them.
     */
    public EvaluationGroupDialog(Shell parentShell, TenderProjectEntity tenderProject, String evalBidType, IEvaluationGroup evaluationGroup) {
        super(parentShell);
        this.tenderProject = tenderProject;
        this.evaluationGroup = evaluationGroup;
        this.evalBidType = evalBidType;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The rest of the dialog is stacked top to bottom in this one-column container: supplier
        // panel, category row, user panel, then the tips and action row.
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Composite topComposite = new Composite(container, SWT.NONE);
        topComposite.setLayout(new GridLayout(3, false));
        topComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));

        // The border color background plus a 1-pixel margin around the white content composite
        // draws a 1-pixel frame around the supplier panel.
        Composite supplierBorderComposite = new Composite(container, SWT.NONE);
        supplierBorderComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
        GridLayout gl_supplierBorderComposite = new GridLayout(1, false);
        gl_supplierBorderComposite.verticalSpacing = 0;
        gl_supplierBorderComposite.horizontalSpacing = 0;
        gl_supplierBorderComposite.marginHeight = 1;
        gl_supplierBorderComposite.marginWidth = 1;
        supplierBorderComposite.setLayout(gl_supplierBorderComposite);
        GridData gd_supplierBorderComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_supplierBorderComposite.heightHint = 200;
        supplierBorderComposite.setLayoutData(gd_supplierBorderComposite);

        Composite supplierContentComposite = new Composite(supplierBorderComposite, SWT.NONE);
        supplierContentComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes the children paint the white background too, so the title row and
        // grid do not show the border color.
        supplierContentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gl_supplierContentComposite = new GridLayout(1, false);
        gl_supplierContentComposite.marginHeight = 0;
        gl_supplierContentComposite.marginWidth = 0;
        gl_supplierContentComposite.verticalSpacing = 0;
        supplierContentComposite.setLayout(gl_supplierContentComposite);
        supplierContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Composite supplierTitleComposite = new Composite(supplierContentComposite, SWT.NONE);
        GridLayout gl_supplierTitleComposite = new GridLayout(5, false);
        gl_supplierTitleComposite.marginHeight = 0;
        gl_supplierTitleComposite.verticalSpacing = 0;
        gl_supplierTitleComposite.horizontalSpacing = 0;
        supplierTitleComposite.setLayout(gl_supplierTitleComposite);
        supplierTitleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // This text is replaced in init with a localized "select supplier" prompt.
        secondTip = new CLabel(supplierTitleComposite, SWT.NONE);
        secondTip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        secondTip.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        secondTip.setText("选择待评议的供应商");
        secondTip.setForeground(ColorConstants.FONT_BLUE_COLOR);
        secondTip.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/number_1.png"));

        ELink selectAllLink = new ELink(supplierTitleComposite, SWT.NONE);
        selectAllLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Checks every supplier row, then refreshes the tips.
                selectSupplierAction(true);
            }
        });
        selectAllLink.setText(Messages.Button_selectAll);
        selectAllLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/select_all.png"));

        ELink invertLink = new ELink(supplierTitleComposite, SWT.NONE);
        invertLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Passing false inverts the current checks rather than clearing them; clearing is
                // the third link.
                selectSupplierAction(false);
            }
        });
        invertLink.setText(Messages.Button_selectInvert);
        invertLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/disselect_all.png"));

        ELink deselectLink = new ELink(supplierTitleComposite, SWT.NONE);
        deselectLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Unchecks column 1 on every row, then refreshes the tips so the count returns to
                // blank.
                GridUtils.checkAll(supplierGrid, 1, false);
                showTips();
            }
        });
        deselectLink.setText(Messages.Button_deselected);
        deselectLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/clear.png"));

        ESepator supplierSep = new ESepator(supplierContentComposite, SWT.NONE);
        supplierSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        supplierSep.setBackground(ColorConstants.BORDER_LINE_COLOR);

        supplierGrid = new Grid(supplierContentComposite, SWT.V_SCROLL);
        supplierGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        supplierGrid.setHeaderVisible(true);
        supplierGrid.setAutoHeight(true);
        supplierGrid.setAutoWidth(true);
        supplierGrid.setItemHeight(Constants.ROW_HIGHT);
        GridColumn indexColumn = new GridColumn(supplierGrid, SWT.CENTER);
        indexColumn.setText(Messages.Num);
        indexColumn.setWidth(50);
        indexColumn.setMaxmumWidth(50);
        // The SWT.CHECK style puts the check box in this column, which is why all supplier checks
        // use index 1.
        GridColumn supplierNameColumn = new GridColumn(supplierGrid, SWT.CHECK);
        // The header uses the supplier label from the IEvaluationGroup, while the tips and prompts
        // use SUPPLIER_NAME from I18N.
        supplierNameColumn.setText(MessageFormat.format(Messages.NameFormat, evaluationGroup.getSupplierName()));
        supplierNameColumn.setWidth(300);
        supplierNameColumn.setWordWrap(true);
        GridColumn businessColumn = new GridColumn(supplierGrid, SWT.CENTER);
        businessColumn.setText(Messages.Business);
        businessColumn.setWidth(50);
        GridColumn technologyColumn = new GridColumn(supplierGrid, SWT.CENTER);
        technologyColumn.setText(Messages.Technology);
        technologyColumn.setWidth(50);
        GridColumn economicColumn = new GridColumn(supplierGrid, SWT.CENTER);
        economicColumn.setText(Messages.Economic);
        economicColumn.setWidth(50);

        Composite evalBidTypeParentComposite = new Composite(container, SWT.NONE);
        GridLayout gl_evalBidTypeParentComposite = new GridLayout(2, false);
        gl_evalBidTypeParentComposite.marginHeight = 0;
        evalBidTypeParentComposite.setLayout(gl_evalBidTypeParentComposite);
        evalBidTypeParentComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Its text is set in init; confirmAction also overwrites it with a prompt when no user is
        // selected.
        firstTip = new CLabel(evalBidTypeParentComposite, SWT.NONE);
        firstTip.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        firstTip.setText("选择评议分类 ");
        firstTip.setForeground(ColorConstants.FONT_BLUE_COLOR);
        firstTip.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/number_2.png"));
        firstTip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        evalBidTypeComposite = new Composite(evalBidTypeParentComposite, SWT.NONE);
        GridLayout gl_evalBidTypeComposite = new GridLayout(4, false);
        gl_evalBidTypeComposite.marginHeight = 0;
        evalBidTypeComposite.setLayout(gl_evalBidTypeComposite);
        evalBidTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // This label and the three radio Buttons below are disposed in init along with every other
        // child of evalBidTypeComposite, then replaced by image radios.
        CLabel firstTitle = new CLabel(evalBidTypeComposite, SWT.NONE);
        firstTitle.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        firstTitle.setForeground(ColorConstants.FONT_BLUE_COLOR);
        firstTitle.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/number_3.png"));

        Button businessButton = new Button(evalBidTypeComposite, SWT.RADIO);
        businessButton.setText(Messages.Business);
        businessButton.setData("evalBidType", "01");
        businessButton.setForeground(ColorConstants.FONT_BLUE_COLOR);
        businessButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));

        Button technologyButton = new Button(evalBidTypeComposite, SWT.RADIO);
        technologyButton.setText(Messages.Technology);
        technologyButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        technologyButton.setForeground(ColorConstants.FONT_BLUE_COLOR);
        technologyButton.setData("evalBidType", "02");

        Button priceButton = new Button(evalBidTypeComposite, SWT.RADIO);
        priceButton.setForeground(ColorConstants.FONT_BLUE_COLOR);
        priceButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        priceButton.setText(Messages.Economic);
        priceButton.setData("evalBidType", "03");

        Composite workerBorderComposite = new Composite(container, SWT.NONE);
        workerBorderComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
        GridLayout gl_workerBorderComposite = new GridLayout(1, false);
        gl_workerBorderComposite.verticalSpacing = 0;
        gl_workerBorderComposite.marginHeight = 1;
        gl_workerBorderComposite.marginWidth = 1;
        workerBorderComposite.setLayout(gl_workerBorderComposite);
        GridData gd_workerBorderComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_workerBorderComposite.heightHint = 150;
        workerBorderComposite.setLayoutData(gd_workerBorderComposite);

        // Holds thirdTip and, after init, the expert and worker toggle buttons made in
        // createImageButton.
        buttonComposite = new Composite(workerBorderComposite, SWT.NONE);
        buttonComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_buttonComposite = new GridLayout(3, false);
        gl_buttonComposite.marginHeight = 0;
        buttonComposite.setLayout(gl_buttonComposite);
        buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        thirdTip = new CLabel(buttonComposite, SWT.NONE);
        thirdTip.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        thirdTip.setText(Messages.Button_assignWorker);
        thirdTip.setForeground(ColorConstants.FONT_BLUE_COLOR);
        thirdTip.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/number_3.png"));
        thirdTip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        ESepator workerSep = new ESepator(workerBorderComposite, SWT.NONE);
        workerSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        workerSep.setBackground(ColorConstants.BORDER_LINE_COLOR);

        // Both list composites are children here; with StackLayout only the one set as topControl
        // is visible.
        userComposite = new Composite(workerBorderComposite, SWT.NONE);
        userComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        userComposite.setLayout(stackLayout);
        userComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        expertComposite = new Composite(userComposite, SWT.NONE);
        GridLayout gl_expertComposite = new GridLayout(1, false);
        gl_expertComposite.marginWidth = 0;
        gl_expertComposite.marginHeight = 0;
        expertComposite.setLayout(gl_expertComposite);

        // Single-selection use: showTips and confirmAction read only the first selected row,
        // column 1 text and its "userId" data.
        expertGrid = new Grid(expertComposite, SWT.V_SCROLL);
        expertGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        expertGrid.setHeaderVisible(true);
        expertGrid.setAutoHeight(true);
        expertGrid.setAutoWidth(true);
        expertGrid.setItemHeight(Constants.ROW_HIGHT);
        GridColumn expertIndexColumn = new GridColumn(expertGrid, SWT.CENTER);
        expertIndexColumn.setText(Messages.Num);
        expertIndexColumn.setWidth(50);
        GridColumn expertNameColumn = new GridColumn(expertGrid, SWT.CENTER);
        expertNameColumn.setText(Messages.FullName);
        expertNameColumn.setWidth(150);
        GridColumn expertTypeColumn = new GridColumn(expertGrid, SWT.CENTER);
        expertTypeColumn.setText(Messages.ExpertType);
        expertTypeColumn.setWidth(200);
        // Wide empty column that fills the spare width to the right of the real columns.
        GridColumn expertFillColumn = new GridColumn(expertGrid, SWT.NONE);
        expertFillColumn.setWidth(500);

        workerComposite = new Composite(userComposite, SWT.NONE);
        GridLayout gl_workerComposite = new GridLayout(1, false);
        gl_workerComposite.marginHeight = 0;
        gl_workerComposite.marginWidth = 0;
        workerComposite.setLayout(gl_workerComposite);

        workerGrid = new Grid(workerComposite, SWT.V_SCROLL);
        workerGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        workerGrid.setHeaderVisible(true);
        workerGrid.setAutoHeight(true);
        workerGrid.setAutoWidth(true);
        workerGrid.setItemHeight(Constants.ROW_HIGHT);
        GridColumn workerIndexColumn = new GridColumn(workerGrid, SWT.CENTER);
        workerIndexColumn.setText(Messages.Num);
        workerIndexColumn.setWidth(50);
        GridColumn workerNameColumn = new GridColumn(workerGrid, SWT.CENTER);
        workerNameColumn.setText(Messages.FullName);
        workerNameColumn.setWidth(150);
        GridColumn workerFillColumn = new GridColumn(workerGrid, SWT.NONE);
        workerFillColumn.setWidth(500);

        Composite tipsComposite = new Composite(container, SWT.NONE);
        tipsComposite.setLayout(new GridLayout(5, false));
        tipsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Read-only StyledText rather than a label so showTips can bold and color the bracketed
        // parts.
        tipsSupplierLabel = new StyledText(tipsComposite, SWT.READ_ONLY);
        tipsSupplierLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
        tipsSupplierLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
        tipsSupplierLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        tipsSupplierLabel.setText("");

        ELink confirmLink = new ELink(tipsComposite, SWT.NONE);
        confirmLink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        confirmLink.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // All checks and the service call happen in confirmAction; the dialog stays open
                // afterward so more assignments can be made.
                confirmAction();
            }
        });
        confirmLink.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        confirmLink.setForeground(ColorConstants.FONT_BLUE_COLOR);
        confirmLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/ok.png"));
        confirmLink.setText(Messages.Button_confirmAssign);

        EButton button_close = new EButton(tipsComposite, SWT.NONE);
        button_close.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Closes the shell directly, without going through the dialog's OK or Cancel
                // handling.
                getShell().close();
            }
        });
        button_close.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        button_close.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        button_close.setText(Messages.Button_close);

        // Runs last because it reads and fills the widgets created above.
        init();
        return container;
    }

    private void init() {
        // The tender type selects which supplier wording the I18N bundle returns.
        SUPPLIER_NAME = I18N.getString("supplierName", tenderProject.getTenderType());
        secondTip.setText(MessageFormat.format(Messages.Button_selectFormat, SUPPLIER_NAME));
        firstTip.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.EvalType));
        thirdTip.setText(Messages.Button_assignWorker);

        // Clears the design-time label and radios so only the three image radios below remain in
        // this row.
        for (Control control : evalBidTypeComposite.getChildren()) {
            control.dispose();
        }
        ImageButton busBtn = createBidTypeBtn("01", Messages.Business);
        ImageButton tecBtn = createBidTypeBtn("02", Messages.Technology);
        ImageButton pricBtn = createBidTypeBtn("03", Messages.Economic);
        // All three start disabled; the evalBidType branch enables only the allowed ones, and a
        // disabled radio's selection listener returns at once.
        busBtn.setEnabled(false);
        tecBtn.setEnabled(false);
        pricBtn.setEnabled(false);
        ImageButton curRadioBtn = null;

        // Example: evalBidType "00" enables business and technical and preselects business, while
        // price stays disabled. An unknown code leaves all three disabled and none preselected.
        if ("00".equals(evalBidType)) { // 商务标、技术标一起评
            curRadioBtn = busBtn;
            busBtn.setEnabled(true);
            tecBtn.setEnabled(true);
        } else if ("01".equals(evalBidType)) { // 商务标
            curRadioBtn = busBtn;
            busBtn.setEnabled(true);
        } else if ("02".equals(evalBidType)) { // 技术标
            curRadioBtn = tecBtn;
            tecBtn.setEnabled(true);
        } else if ("03".equals(evalBidType)) { // 报价
            curRadioBtn = pricBtn;
            pricBtn.setEnabled(true);
        }
        // Lets the IEvaluationGroup set up the supplier rows and their check states before any
        // listener here can react.
        evaluationGroup.initEvaluationGroupGrid(supplierGrid);
        evaluationGroup.refreshEvaluationGroupGrid(supplierGrid);

        // Only the expert toggle is kept as curButton, so the expert list is the one shown first.
        curButton = createImageButton(Messages.Expert, "01", expertComposite);
        createImageButton(Messages.Worker, "02", workerComposite);

        supplierGrid.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // A click elsewhere on the row flips the check in column 1 unless it is locked, so
                // the whole row acts as a check box. A click on the box itself is left alone because the grid has
                // already toggled it.
                if (event.detail != SWT.CHECK) {// 非勾选框引起的点击
                    GridItem item = (GridItem) event.item;
                    if (item.getCheckable(1)) {
                        item.setChecked(1, !item.getChecked(1));
                    }
                }
                // Runs for both row clicks and box clicks, so the count in the tips always follows
                // the checks.
                showTips();
            }
        });
        // Selecting another expert only changes the name shown in the tips; nothing is saved until
        // confirmAction.
        expertGrid.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                showTips();
            }
        });
        workerGrid.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
                showTips();
            }
        });

        // The lists are filled before the synthetic events below so the first showTips sees the
        // final grids.
        refreshExpertGrid();
        refreshWorkerGrid();
        if (curRadioBtn != null) {
            // Sends a MouseUp with no event data to the preselected category button.
            curRadioBtn.notifyListeners(SWT.MouseUp, null);
        }
        // Runs the toggle listener from createImageButton for the expert button. It deselects and
        // reselects the same button, shows expertComposite and calls showTips.
        curButton.notifyListeners(SWT.MouseUp, null);
    }

    /**
     * The evalBidType parameter shadows the field; the listener captures this parameter, the code
     * of the button being built.
     */
    private ImageButton createBidTypeBtn(String evalBidType, String evlBidTypeName) {
        final ImageRaido imageButton = new ImageRaido(evalBidTypeComposite, SWT.NONE);
        imageButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        imageButton.setImageSize(24);
        imageButton.setData("evalBidType", evalBidType);
        imageButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
        imageButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Keeps categories that init left disabled from being picked or changing the
                // supplier checks.
                if (!imageButton.getEnabled()) {
                    return;
                }
                imageButton.setSelection(true);
                // Price review covers every supplier: each row is checked and locked, so the
                // row-click listener and the check links skip it. Choosing business or technical
                // unlocks the rows but leaves them checked.
                boolean isPrice = evalBidType.equals("03");
                for (GridItem gridItem : supplierGrid.getItems()) {
                    if (isPrice) {
                        gridItem.setChecked(1, true);
                        gridItem.setCheckable(1, false);
                    } else {
                        gridItem.setCheckable(1, true);
                    }
                }
                showTips();
            }
        });
        imageButton.setText(evlBidTypeName);
        return imageButton;
    }

    /**
     * Numbers rows from 1 and keeps the user ID on each row for confirmAction; when
     * CollectionUtils.isNull accepts the list the grid stays empty.
     */
    private void refreshExpertGrid() {
        List<Expert> expertList = evaluationGroup.getExpertList();
        if (CollectionUtils.isNull(expertList))
            return;
        int index = 1;
        for (Expert expert : expertList) {
            GridItem gridItem = new GridItem(expertGrid, SWT.NONE);
            // The post-increment writes the current number, then advances: the first expert gets
            // "1", the second "2".
            gridItem.setText(0, index++ + "");
            gridItem.setText(1, expert.getUser().getUserName());
            gridItem.setText(2, expert.getExpertTypeCN());
            gridItem.setData("userId", expert.getUser().getId()); // 用户ID
        }
    }

    /**
     * Same as refreshExpertGrid, without an expert type column.
     */
    private void refreshWorkerGrid() {
        List<Worker> workerList = evaluationGroup.getWorkerList();
        if (CollectionUtils.isNull(workerList))
            return;
        int index = 1;
        for (Worker worker : workerList) {
            GridItem gridItem = new GridItem(workerGrid, SWT.NONE);
            gridItem.setText(0, index++ + "");
            gridItem.setText(1, worker.getUser().getUserName());
            gridItem.setData("userId", worker.getUser().getId());// 用户ID
        }
    }

    /**
     * Requires at least one checked supplier and a selected row in the visible user list. A
     * selected expert must not be a temporary user. Only then does it call the IEvaluationGroup,
     * redraw the supplier grid and show a success message.
     */
    private void confirmAction() {
        List<String> supplierIdList = GridUtils.getCheckedValues(supplierGrid, 1, "supplierId");
        if (supplierIdList == null || supplierIdList.size() == 0) {
            // No supplier checked: only a short prompt is shown and nothing is assigned.
            MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_pleaseSelect, SUPPLIER_NAME));
        } else {
            ImageRaido radioImage = ImageRaidoUtils.getSelectionRadio(evalBidTypeComposite);
            // Shadows the field; the category code comes from the selected image radio, set in
            // createBidTypeBtn.
            String evalBidType = (String) radioImage.getData("evalBidType");

            Grid grid = null;
            boolean isExpert = false;
            // Only the list on top is used, so a row still selected in the hidden list is ignored.
            if (TYPE_EXPERT.equals(curButton.getData())) {
                grid = expertGrid;
                isExpert = true;
            } else if (TYPE_WORKER.equals(curButton.getData())) {
                grid = workerGrid;
            }
            String userId = null;
            if (grid != null && grid.getSelectionCount() > 0) {
                userId = (String) grid.getSelection()[0].getData("userId");
            }
            if (userId == null) {
                // No user chosen: the category row label is replaced by a "select worker" prompt
                // and nothing is saved.
                firstTip.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Worker));
                return;
            }
            if (isExpert) {
                // Only experts are looked up. A null result passes the check and the assignment
                // goes ahead.
                AuthUser user = userService.findById(userId);
                // "00"：临时用户
                if (user != null && "00".equals(user.getUseStatus())) {
                    MessageDialog.openInformation(getShell(), "当前用户为临时用户，请完善用户信息或重新选择！");
                    return;
                }
            }
            // Hands over every checked supplier ID with one category code and one user ID in a
            // single call.
            evaluationGroup.putAllGroupTypeMapSupplierMap(supplierIdList, evalBidType, userId);
            // The refresh lets the supplier rows show their new assignments, for example in the
            // business, technical and economic columns.
            evaluationGroup.refreshEvaluationGroupGrid(supplierGrid);
            MessageDialog.openShortMessage(Messages.Tips_operateSuccess);
        }
    }

    /**
     * Both toggles are placed in buttonComposite whatever composite is passed; that argument is
     * only the panel this toggle brings to the top.
     */
    private ImageButton createImageButton(String name, String data, Composite composite) {
        final RectangleRadioButton button = new RectangleRadioButton(buttonComposite, SWT.NONE);
        button.setText(name);
        button.setData(data);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Deselecting the old curButton first keeps exactly one toggle selected.
                curButton.setSelection(false);
                curButton = button;
                curButton.setSelection(true);
                stackLayout.topControl = composite;
                // StackLayout only changes what is shown after layout() runs on its parent.
                userComposite.layout();
                showTips();
            }
        });
        return button;
    }

    /**
     * true checks every row in column 1; false inverts each row's check. Both end by refreshing
     * the tips.
     */
    private void selectSupplierAction(boolean isSelect) {
        if (isSelect) {
            GridUtils.checkAll(supplierGrid, 1, true);
        } else {
            GridUtils.checkAllBack(supplierGrid, 1);
        }
        showTips();
    }

    /**
     * Reads the checked supplier IDs, the selected category text, the visible user list and its
     * selected name, then formats them into Messages.Tips_assignBidCommentTask. It then highlights
     * each [...] segment of the result.
     */
    private void showTips() {
        List<String> supplierIdList = GridUtils.getCheckedValues(supplierGrid, 1, "supplierId");
        ImageRaido radioImage = ImageRaidoUtils.getSelectionRadio(evalBidTypeComposite);

        // With no supplier checked the count is four spaces instead of 0, leaving a blank slot in
        // the sentence.
        String selectSize = "    ";
        if (supplierIdList != null && supplierIdList.size() > 0) {
            selectSize = supplierIdList.size() + "";
        }
        String task = radioImage.getText();
        Grid grid = null;
        if (TYPE_EXPERT.equals(curButton.getData())) {
            grid = expertGrid;
        } else if (TYPE_WORKER.equals(curButton.getData())) {
            grid = workerGrid;
        }
        // With no row selected the name slot is a run of spaces instead of a name.
        String userName = "         ";
        if (grid != null && grid.getSelectionCount() > 0) {
            userName = grid.getSelection()[0].getText(1);
        }
        String tips = MessageFormat.format(Messages.Tips_assignBidCommentTask, selectSize, SUPPLIER_NAME, task, userName);
        // The arrow is appended after the formatted text, so offsets found in tips still line up
        // with the label's text.
        tipsSupplierLabel.setText(tips + "-->");
        // Re-layout is needed because the text length changes and the row has other controls
        // beside it.
        tipsSupplierLabel.getParent().layout();
        if (tipsStyleRange == null) {
            tipsStyleRange = new StyleRange();
            tipsStyleRange.foreground = ColorConstants.FONT_BLUE_COLOR;
            tipsStyleRange.fontStyle = SWT.BOLD;
            tipsStyleRange.font = SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD);
        }
        // 将提示中 [...] 部分加粗高亮
        for (int start = 0, index = start;;) {
            // Each pass searches from index, just past the last ']'. Example with tips
            // "ab[3]cd[x]": first pass finds '[' at 2 and ']' at 4, styling "[3]" (start 2, length
            // 3) and setting index to 5. The second pass styles "[x]" at 7 to 9, and the third
            // finds no '[' and stops.
            final int startIndex = tips.indexOf("[", index);
            int endindex = startIndex + 1;
            // The test is > 0, so a '[' at position 0 is not styled, and the loop ends on the
            // first such miss.
            if (startIndex > 0) {
                endindex = tips.indexOf("]", index);
                start = startIndex;
                index = endindex + 1;
            } else {
                break;
            }
            tipsStyleRange.start = start;
            // The length includes both brackets: from '[' at 2 to ']' at 4 gives 4 - 2 + 1 = 3.
            tipsStyleRange.length = endindex - start + 1;
            tipsSupplierLabel.setStyleRange(tipsStyleRange);
        }
    }

    @Override
    protected Point getInitialSize() {
        ScreenUtils util = new ScreenUtils();
        // Sizes the dialog from the screen: on a 1920 by 1080 screen it opens at 1152 by 864.
        return new Point((int) (util.getScreenWight() * 0.6), (int) (util.getScreenHight() * 0.8));
    }

}
