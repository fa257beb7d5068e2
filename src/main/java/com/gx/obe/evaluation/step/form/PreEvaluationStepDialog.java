/*
 * Creates or edits a pre-evaluation step of type "16" for one tender project: its name, memo,
 * audit flag, evaluation type (business and/or technical, or price alone), the compliance-factor
 * option, and the worker assigned to each supplier for each type. createDialogArea builds every
 * widget and then calls init. init loads the shared groupTypeMapSupplierMap, fills the form from
 * the step, and builds the supplier grid. The assignment dialog opened by setWorkerAction receives
 * this object through IEvaluationGroup and can write into that map through
 * putAllGroupTypeMapSupplierMap; the grid is then redrawn from it. saveNodeAction validates the
 * input, saves the step, removes the old expert links and group rows, batch-saves the groups for
 * the chosen type, notifies the callback and closes.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.Worker;
import com.gx.obe.common.widget.button.ImageCheckBox;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.evaluation.step.dialog.EvaluationGroupDialog;
import com.gx.obe.evaluation.step.inter.IEvaluationGroup;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationGroup;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.WorkerService;
import com.gx.obe.web.service.evaluation.EvaluationGroupService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @ClassName: PreEvaluationStepDialog
 * @Description: 商务技术评标
 */
public class PreEvaluationStepDialog extends EDialog implements IEvaluationGroup {

    /**
     * Holds images for this dialog; the dispose listener on the top container releases them when
     * the dialog area goes away.
     */
    private ImageResolver imageResolver = new ImageResolver();
    private Text stepNameText;
    private Text stepMemoText;
    private EButton save_btn;
    private ExpertService expertService = new ExpertService();
    private WorkerService workerService = new WorkerService();
    private SupplierService supplierService = new SupplierService();
    private EvaluationStepService evaluationStepService = new EvaluationStepService();
    private EvaluationGroupService evaluationGroupService = new EvaluationGroupService();
    private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();

    /**
     * Supplies the tender id to every service query and save in this class.
     */
    private TenderProjectEntity tenderProject;
    /**
     * Null when the constructor runs in create mode; init then replaces it with a new step, and
     * saveNodeAction replaces it with whatever saveEvaluationStep returns.
     */
    private EvaluationStep evaluationStep;
    /**
     * Receives the saved step, and only after a successful save.
     */
    private CallBack callBack;
    /**
     * Localized by tender type; used in the grid header and returned by getSupplierName.
     */
    private String supplierName;
    private Grid grid;
    // 评标环节相关数据
    private Map<String, Map<String, EvaluationGroup>> groupTypeMapSupplierMap;
    /**
     * Maps user id to display name for the experts and workers loaded by initUserNameMap; the
     * grid's assignment columns are filled from it.
     */
    private Map<String, String> userNameMap = new HashMap<>();
    /**
     * Suppliers for the current grid rows, reloaded on every initEvaluationGroupGrid call.
     */
    private List<Supplier> supplierList;
    private ELink setWorkerButton;
    /**
     * Kept so the assignment dialog can read it through getExpertList; it is set in
     * initUserNameMap.
     */
    private List<Expert> expertList;
    private List<Worker> workerList;
    private Tips tips;
    /**
     * The three type boxes stand for codes "01" business, "02" technical and "03" price;
     * checkedEvalBidAction keeps price apart from the other two.
     */
    private ImageCheckBox evalBidBusBtn;
    private ImageCheckBox evalBidTecBtn;
    private ImageCheckBox evalPriceBtn;
    /**
     * Drives bit 0x0002 of the FACTOR_TYPE parameter; its text is set in init and it shows only
     * while business or technical is selected.
     */
    private Button factorComplianceBtn;
    private Composite factorTypeComposite;
    /**
     * Stored as USE_AUDIT_PRE_EVAL, "01" when checked and "00" when not.
     */
    private Button allowAuditButton;

    /**
     * A null evaluationStep means a new step is being created; init decides the mode later, once
     * the widgets exist.
     */
    public PreEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProject, EvaluationStep evaluationStep) {
        super(parentShell);
        LogUtils.logClass(PreEvaluationStepDialog.class);
        setTitle(Messages.Step_step);
        this.tenderProject = tenderProject;
        this.evaluationStep = evaluationStep;
        this.supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
    }

    /**
     * Every field widget is created here before init runs at the end, because init reads and sets
     * those widgets. Creating them after init would make it fail with null fields.
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        Composite topContainer = (Composite) super.createDialogArea(parent);
        topContainer.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                imageResolver.disposite();
            }
        });
        GridLayout gl_topContainer = new GridLayout(1, false);
        gl_topContainer.verticalSpacing = 0;
        gl_topContainer.horizontalSpacing = 0;
        gl_topContainer.marginHeight = 0;
        gl_topContainer.marginWidth = 0;
        topContainer.setLayout(gl_topContainer);

        Composite container = new Composite(topContainer, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridLayout gl_container = new GridLayout(1, false);
        gl_container.marginHeight = 10;
        gl_container.marginWidth = 10;
        container.setLayout(gl_container);
        // Gives the shell a close button and a maximize button.
        setOperator(SWT.CLOSE | SWT.MAX);

        tips = new Tips(container, SWT.WRAP);
        tips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        tips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("03")));
        tips.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

        Composite composite = new Composite(container, SWT.NONE);
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        CLabel label = new CLabel(composite, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label.setText(Messages.StepName + "：");

        stepNameText = new Text(composite, SWT.BORDER);
        GridData gd_stepNameText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_stepNameText.widthHint = 150;
        stepNameText.setLayoutData(gd_stepNameText);
        // The required-field listener together with ValidateUtils.checkInput on this composite,
        // called in saveNodeAction, blocks a save while the name is empty. The text limit caps
        // names at 20 characters.
        stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
        stepNameText.setTextLimit(20);
        stepNameText.setText("");
        
        // 评标设置：是否需要组长和管理员审核
        CLabel label_11 = new CLabel(composite, SWT.NONE);
        label_11.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        label_11.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        label_11.setText(Messages.EvaluationSet + "：");
        
        Composite composite_import = new Composite(composite, SWT.NONE);
        composite_import.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        RowLayout rl_composite_import = new RowLayout(SWT.HORIZONTAL);
        rl_composite_import.marginWidth = 5;
        rl_composite_import.marginRight = 0;
        rl_composite_import.marginBottom = 0;
        rl_composite_import.marginTop = 0;
        rl_composite_import.marginLeft = 0;
        composite_import.setLayout(rl_composite_import);
        
        allowAuditButton = new Button(composite_import, SWT.CHECK | SWT.WRAP);
        allowAuditButton.setText(Messages.Button_needLeaderAndManagerReview);

        CLabel evalBidTypeLabel = new CLabel(composite, SWT.NONE);
        evalBidTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        evalBidTypeLabel.setText(Messages.EvalType + "：");
        evalBidTypeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));

        Composite evalBidTypeComposite = new Composite(composite, SWT.NONE);

        RowLayout rl_evalBidTypeComposite = new RowLayout(SWT.HORIZONTAL);
        rl_evalBidTypeComposite.fill = true;
        evalBidTypeComposite.setLayout(rl_evalBidTypeComposite);
        evalBidTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        evalBidBusBtn = new ImageCheckBox(evalBidTypeComposite, SWT.CHECK);
        // Each type box passes its own code to checkedEvalBidAction, which applies the exclusion
        // rules and the default name.
        evalBidBusBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                checkedEvalBidAction("01");
            }
        });
        evalBidBusBtn.setText(Messages.Business);
        evalBidBusBtn.setImageSize(20);

        evalBidTecBtn = new ImageCheckBox(evalBidTypeComposite, SWT.CHECK);
        evalBidTecBtn.setText(Messages.Technology);
        evalBidTecBtn.setImageSize(20);
        evalBidTecBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                checkedEvalBidAction("02");
            }
        });
        evalPriceBtn = new ImageCheckBox(evalBidTypeComposite, SWT.CHECK);
        evalPriceBtn.setText(Messages.Economic);
        evalPriceBtn.setImageSize(20);
        evalPriceBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                checkedEvalBidAction("03");
            }
        });
        
        // Sits inside the type row; refreshFactorTypeComposite shows it and relayouts the row only
        // while business or technical is selected.
        factorTypeComposite = new Composite(evalBidTypeComposite, SWT.NONE);
        GridLayout gl_factorTypeComposite = new GridLayout(1, false);
        gl_factorTypeComposite.marginHeight = 0;
        gl_factorTypeComposite.marginWidth = 0;
        factorTypeComposite.setLayout(gl_factorTypeComposite);
        
        factorComplianceBtn = new Button(factorTypeComposite, SWT.CHECK);
        factorComplianceBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
        
        // Opens the assignment dialog. setWorkerAction ignores clicks while the link is disabled,
        // which init does once evaluation has started.
        setWorkerButton = new ELink(evalBidTypeComposite, SWT.NONE);
        setWorkerButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                setWorkerAction();
            }
        });

        setWorkerButton.setText(Messages.Button_assignWorker);
        setWorkerButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/link.png"));

        CLabel label_1 = new CLabel(composite, SWT.NONE);
        label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        label_1.setText(Messages.Worker + "：");

        Composite composite_2 = new Composite(composite, SWT.NONE);
        composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.verticalSpacing = 0;
        gl_composite_2.marginHeight = 1;
        gl_composite_2.marginWidth = 1;
        composite_2.setLayout(gl_composite_2);
        GridData gd_composite_2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Fixes the height of the bordered grid frame at 200 pixels; the grid scrolls vertically
        // inside it.
        gd_composite_2.heightHint = 200;
        composite_2.setLayoutData(gd_composite_2);

        Composite composite_3 = new Composite(composite_2, SWT.NONE);
        composite_3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_composite_3 = new GridLayout(1, false);
        gl_composite_3.marginHeight = 0;
        gl_composite_3.marginWidth = 0;
        composite_3.setLayout(gl_composite_3);
        composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Columns in order are 0 row number, 1 supplier name, 2 business, 3 technical and 4 price.
        // refreshEvaluationGroupGrid writes assignee names into columns 2 to 4 by these indexes.
        grid = new Grid(composite_3, SWT.V_SCROLL);
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        grid.setHeaderVisible(true);
        grid.setAutoHeight(true);
        grid.setAutoWidth(true);

        GridColumn indexColumn = new GridColumn(grid, SWT.CENTER);
        indexColumn.setText(Messages.Num);
        indexColumn.setWidth(50);
        indexColumn.setMaxmumWidth(50);

        GridColumn gridColumn = new GridColumn(grid, SWT.NONE);
        gridColumn.setText(MessageFormat.format(Messages.NameFormat, supplierName));
        gridColumn.setWidth(250);
        gridColumn.setWordWrap(true);

        GridColumn gridColumn_1 = new GridColumn(grid, SWT.CENTER);
        gridColumn_1.setText(Messages.Business);
        gridColumn_1.setWidth(50);
        gridColumn_1.setMaxmumWidth(80);

        GridColumn gridColumn_2 = new GridColumn(grid, SWT.CENTER);
        gridColumn_2.setText(Messages.Technology);
        gridColumn_2.setWidth(50);
        gridColumn_2.setMaxmumWidth(80);

        GridColumn gridColumn_3 = new GridColumn(grid, SWT.CENTER);
        gridColumn_3.setText(Messages.Price);
        gridColumn_3.setWidth(50);
        gridColumn_3.setMaxmumWidth(80);

        CLabel label_5 = new CLabel(composite, SWT.NONE);
        label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
        label_5.setText(Messages.Note + ": ");

        // The memo allows up to 100 characters and wraps, with a vertical scroll bar.
        stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData gd_stepMemoText = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_stepMemoText.heightHint = 50;
        stepMemoText.setLayoutData(gd_stepMemoText);
        stepMemoText.setTextLimit(100);

        ESepator but_sep = new ESepator(topContainer, SWT.HORIZONTAL | SWT.SEPARATOR);
        but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Composite composite_1 = new Composite(topContainer, SWT.NONE);
        composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
        composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        GridLayout gl_composite_1 = new GridLayout(2, false);
        composite_1.setLayout(gl_composite_1);

        save_btn = new EButton(composite_1, SWT.NONE);
        save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
        GridData gd_confirmBtn = new GridData(SWT.END, SWT.CENTER, true, false, 1, 1);
        gd_confirmBtn.widthHint = 90;
        save_btn.setLayoutData(gd_confirmBtn);
        save_btn.setText(Messages.Button_save);
        save_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                saveNodeAction();
            }
        });
        EButton cancel_btn = new EButton(composite_1, SWT.NONE);
        cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
        cancel_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                cancelAction();
            }
        });

        GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_button.widthHint = 90;
        cancel_btn.setLayoutData(gd_button);
        cancel_btn.setText(Messages.Button_close);

        // Must stay last, because init fills widgets that are created above.
        init();
        // Returns the padded inner container rather than topContainer, which also holds the
        // separator and the button bar.
        return container;
    }

    private void init() {

        // With no step given, a fresh step of type "16" with status "00" is created and the title
        // shows create mode; otherwise the title shows edit mode.
        if (evaluationStep == null) {
            this.evaluationStep = new EvaluationStep();
            evaluationStep.setStepType("16");
            evaluationStep.setStepStatus("00");
            this.setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
        } else {
            this.setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
            // 评标环节状态：00 未评标；01 正在评标；02 评标完成
            if ("01".equals(evaluationStep.getStepStatus()) || "02".equals(evaluationStep.getStepStatus())) {
                // Once evaluation has started or finished, the evaluation type and the worker
                // assignment are locked. The action methods check getEnabled, so clicks on these
                // controls then do nothing.
                evalBidBusBtn.setEnabled(false);
                evalBidTecBtn.setEnabled(false);
                evalPriceBtn.setEnabled(false);
                setWorkerButton.setEnabled(false);
            }
            // A finished step ("02") can still be opened but cannot be saved; saveNodeAction
            // returns at once when the save button is disabled.
            if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
                save_btn.setEnabled(false);
            }
        }
        factorComplianceBtn.setText(MessageFormat.format(Messages.IncludeFormat, Messages.Factor_compliance));
        tips.setText(MessageFormat.format(Messages.Tips_bidCommentStep, Messages.Step_bidComment));
        // The map must be loaded before the grid is refreshed, and later before saving, because
        // both read it. initEvaluationGroupGrid has to run before refreshEvaluationGroupGrid so
        // that the rows and userNameMap exist.
        groupTypeMapSupplierMap = evaluationGroupService.getGroupTypeMapSupplierMap(tenderProject.getId());
        refreshEvaltionNodeForm();
        grid.setItemHeight(25);
        initEvaluationGroupGrid(grid);
        refreshEvaluationGroupGrid(grid);
    }

    /**
     * Selecting price clears business and technical. Selecting business or technical clears price,
     * so price is never combined with the others. If the clicked box is disabled the method
     * returns without any change.
     */
    private void checkedEvalBidAction(String evalBidType) {
        if ("03".equals(evalBidType)) {
            if (!evalPriceBtn.getEnabled()) {
                return;
            }
            evalBidBusBtn.setSelection(false);
            evalBidTecBtn.setSelection(false);
        } else if ("01".equals(evalBidType)) {
            if (!evalBidBusBtn.getEnabled()) {
                return;
            }
            if (evalBidBusBtn.getSelection()) {
                evalPriceBtn.setSelection(false);
            }
        } else if ("02".equals(evalBidType)) {
            if (!evalBidTecBtn.getEnabled()) {
                return;
            }
            if (evalBidTecBtn.getSelection()) {
                evalPriceBtn.setSelection(false);
            }
        }

        // A default name is only proposed for a step that has not been saved yet (no id), so an
        // existing step keeps its name. For example, business plus technical gives
        // Step_bidComment. If nothing is selected, the current text stays as it is.
        if (evaluationStep.getId() == null) {
            if (evalBidBusBtn.getSelection() && evalBidTecBtn.getSelection()) {
                stepNameText.setText(Messages.Step_bidComment);
            } else if (evalBidBusBtn.getSelection()) {
                stepNameText.setText(Messages.Step_busComment);
            } else if (evalBidTecBtn.getSelection()) {
                stepNameText.setText(Messages.Step_tecComment);
            } else if (evalPriceBtn.getSelection()) {
                stepNameText.setText(Messages.Step_priceCcompar);
            }
        }
        refreshFactorTypeComposite();
    }

    /**
     * Copies the step into the form: name, memo, audit flag, factor option, enabled types and
     * selected types, then updates the factor row's visibility.
     */
    private void refreshEvaltionNodeForm() {
        stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
        stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
        
        allowAuditButton.setSelection("01".equals(evaluationStep.getEvaluationParamByKey("USE_AUDIT_PRE_EVAL")));
        
        // A missing FACTOR_TYPE defaults to compliance checked. Otherwise bit 0x2 decides: a saved
        // 6 (2|4) checks the box and a saved 4 leaves it unchecked.
        Integer factorType = (Integer)evaluationStep.getEvaluationParamByKey("FACTOR_TYPE", Integer.class);
        if (factorType == null) {
            factorComplianceBtn.setSelection(true);
        } else {
            factorComplianceBtn.setSelection((factorType & 2) != 0);
        }
        

        // 如果已存在另一个同类型的评标环节，则禁用其已使用的评标类型
        List<EvaluationStep> preEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProject.getId(), "16");
        if (preEvaluationStepList != null) {
            for (EvaluationStep preEvaluationStep : preEvaluationStepList) {
            // Other type "16" steps of the tender lock the types they already use, and the step
            // being edited is skipped. For a new step the id is null, so every existing step
            // counts. Type "00" locks both business and technical. This code only disables boxes
            // and never re-enables them.
            if (!preEvaluationStep.getId().equals(evaluationStep.getId())) {
                String evalBidType = preEvaluationStep.getEvalBidType();
                if ("00".equals(evalBidType)) {
                    evalBidBusBtn.setEnabled(false);
                    evalBidTecBtn.setEnabled(false);
                } else if ("01".equals(evalBidType)) {
                    evalBidBusBtn.setEnabled(false);
                } else if ("02".equals(evalBidType)) {
                    evalBidTecBtn.setEnabled(false);
                } else if ("03".equals(evalBidType)) {
                    evalPriceBtn.setEnabled(false);
                }
            }
            }
        }

        // All three boxes are cleared first, so only the step's own type ends up selected; "00"
        // selects both business and technical.
        evalBidBusBtn.setSelection(false);
        evalBidTecBtn.setSelection(false);
        evalPriceBtn.setSelection(false);

        if ("00".equals(evaluationStep.getEvalBidType())) {
            evalBidBusBtn.setSelection(true);
            evalBidTecBtn.setSelection(true);
        } else if ("01".equals(evaluationStep.getEvalBidType())) {
            evalBidBusBtn.setSelection(true);
        } else if ("02".equals(evaluationStep.getEvalBidType())) {
            evalBidTecBtn.setSelection(true);
        } else if ("03".equals(evaluationStep.getEvalBidType())) {
            evalPriceBtn.setSelection(true);
        }
        refreshFactorTypeComposite();
    }
    
    /**
     * The factor row is shown while business or technical is checked. The parent is relaid out so
     * the row closes the gap when the factor row is hidden.
     */
    private void refreshFactorTypeComposite() {
        boolean isSelection = evalBidBusBtn.getSelection() || evalBidTecBtn.getSelection();
        WidgetUtils.setControlVisible(factorTypeComposite, isSelection);
        factorTypeComposite.getParent().layout();
    }

    /************************ 选择评标小组开始 ************************/
    @Override
    public void initEvaluationGroupGrid(Grid grid) {
        // Rebuilds the rows from scratch: names are reloaded, then one row is added per supplier
        // returned by getOpenBidSuccessSupplier, numbered from 1. Each row stores the supplier id
        // as "supplierId" for later lookups. A null or empty supplier list leaves the grid empty.
        grid.removeAll();
        initUserNameMap();
        supplierList = supplierService.getOpenBidSuccessSupplier(tenderProject.getId());
        if (CollectionUtils.isNull(supplierList)) {
            return;
        }

        int index = 1;
        for (Supplier supplier : supplierList) {
            GridItem gridItem = new GridItem(grid, SWT.NONE);
            gridItem.setText(0, index + "");
            gridItem.setText(1, supplier.getSupplierName());
            gridItem.setData("supplierId", supplier.getId());
            index++;
        }
    }

    private void initUserNameMap() {
        // Clearing first drops names from an earlier load. Experts are added before workers, so a
        // user id found in both lists ends up with the worker's name.
        userNameMap.clear();
        expertList = expertService.getExpertList(tenderProject.getId(), "03");
        if (CollectionUtils.isNotNull(expertList)) {
            for (Expert expert : expertList) {
                userNameMap.put(expert.getUserId(), expert.getUser().getUserName());
            }
        }
        workerList = workerService.getWorkerList(false, tenderProject.getId(), "01");
        if (CollectionUtils.isNotNull(workerList)) {
            for (Worker worker : workerList) {
                userNameMap.put(worker.getUserId(), worker.getUser().getUserName());
            }
        }
    }

    @Override
    public void refreshEvaluationGroupGrid(Grid grid) {
        // For each row, the supplier's type map gives the business ("01"), technical ("02") and
        // price ("03") groups, and each group's user id is turned into a name in columns 2, 3 and
        // 4. A cell is written only when a group exists for that type, so rows without groups keep
        // their current text.
        for (GridItem gridItem : grid.getItems()) {
            String supplierId = (String) gridItem.getData("supplierId");
            if (!StringUtils.isEmpty(supplierId)) {
                Map<String, EvaluationGroup> groupTypeMap = groupTypeMapSupplierMap.get(supplierId);
                if (groupTypeMap != null && !groupTypeMap.isEmpty()) {
                    EvaluationGroup busGroup = groupTypeMap.get("01");
                    if (busGroup != null) {
                        gridItem.setText(2, ObjectUtils.getObjString(userNameMap.get(busGroup.getUserId())));
                    }
                    EvaluationGroup tecGroup = groupTypeMap.get("02");
                    if (tecGroup != null) {
                        gridItem.setText(3, ObjectUtils.getObjString(userNameMap.get(tecGroup.getUserId())));
                    }
                    EvaluationGroup priceGroup = groupTypeMap.get("03");
                    if (priceGroup != null) {
                        gridItem.setText(4, ObjectUtils.getObjString(userNameMap.get(priceGroup.getUserId())));
                    }
                }
            }
        }
    }

    @Override
    public void putAllGroupTypeMapSupplierMap(List<String> supplierIdList, String evalBidType, String userId) {
        // Updates only the in-memory map; nothing is saved until saveNodeAction runs. A null or
        // empty supplier list, or an empty type, changes nothing. An existing group for that
        // supplier and type keeps its object and id and only gets the new user. For example,
        // supplier S with {"01": g} called with type "02" and user U gains a new "02" entry for U.
        if (CollectionUtils.isNull(supplierIdList) || StringUtils.isEmpty(evalBidType)) {
            return;
        }
        for (String supplierId : supplierIdList) {
            if (groupTypeMapSupplierMap.containsKey(supplierId)) {
                Map<String, EvaluationGroup> groupTypeMap = groupTypeMapSupplierMap.get(supplierId);
                if (groupTypeMap.containsKey(evalBidType)) {
                    groupTypeMap.get(evalBidType).setUserId(userId);
                } else {
                    groupTypeMap.put(evalBidType, getEvaluationGroup(supplierId, evalBidType, userId));
                }
            } else {
                Map<String, EvaluationGroup> groupTypeMap = new HashMap<String, EvaluationGroup>();
                groupTypeMap.put(evalBidType, getEvaluationGroup(supplierId, evalBidType, userId));
                groupTypeMapSupplierMap.put(supplierId, groupTypeMap);
            }
        }
    }

    /**
     * New groups carry the tender, supplier, type and user but no id or step id;
     * getEvaluationGroupList fills both in at save time.
     */
    private EvaluationGroup getEvaluationGroup(String supplierId, String evalBidType, String userId) {
        EvaluationGroup evaluationGroup = new EvaluationGroup();
        evaluationGroup.setTenderId(tenderProject.getId());
        evaluationGroup.setSupplierId(supplierId);
        evaluationGroup.setEvalBidType(evalBidType);
        evaluationGroup.setUserId(userId);
        return evaluationGroup;
    }

    @Override
    public String getSupplierName() {
        return supplierName;
    }

    @Override
    public List<Expert> getExpertList() {
        return expertList;
    }

    @Override
    public List<Worker> getWorkerList() {
        return workerList;
    }

    private void setWorkerAction() {
        // The type is derived in priority order: price, then business plus technical ("00"), then
        // business, then technical. With no type selected, a short message is shown instead of the
        // dialog. The grid is redrawn after open returns, so assignments written into the map
        // appear in it.
        if (setWorkerButton.getEnabled()) {
            String evalBidType = null;
            if (evalPriceBtn.getSelection()) {
                evalBidType = "03";
            } else if (evalBidBusBtn.getSelection() && evalBidTecBtn.getSelection()) {
                evalBidType = "00";
            } else if (evalBidBusBtn.getSelection()) {
                evalBidType = "01";
            } else if (evalBidTecBtn.getSelection()) {
                evalBidType = "02";
            }
            if (evalBidType == null) {
                MessageDialog.openShortMessage(Messages.Tips_SelectEvalType);
            } else {
                EvaluationGroupDialog dialog = new EvaluationGroupDialog(this.getShell(), tenderProject, evalBidType, this);
                dialog.setTitle(setWorkerButton.getText());
                dialog.open();
                refreshEvaluationGroupGrid(grid);
            }
        }

    }

    /************************ 选择评标小组结束 ************************/

    private void saveNodeAction() {
        // Checks run in this order: save enabled, required fields, a type selected, and the name
        // unique within the tender excluding this step's own id. Any failure returns without
        // changing the step.
        if (save_btn.getEnabled()) {
            if (!ValidateUtils.checkInput(stepNameText.getParent())) {
                return;
            }
            String evalBidType = null;
            if (evalPriceBtn.getSelection()) {
                evalBidType = "03";
            } else if (evalBidBusBtn.getSelection() && evalBidTecBtn.getSelection()) {
                evalBidType = "00";
            } else if (evalBidBusBtn.getSelection()) {
                evalBidType = "01";
            } else if (evalBidTecBtn.getSelection()) {
                evalBidType = "02";
            }

            if (evalBidType == null) {
                MessageDialog.openShortMessage(Messages.Tips_SelectEvalType);

                return;
            }

            // The warning puts focus back on the name and moves the caret to its end so the user
            // can retype it.
            if (evaluationStepService.valEvaluationStepNameExist(tenderProject.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
                MessageDialog.openWarning(this.getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
                stepNameText.setFocus();
                stepNameText.setSelection(stepNameText.getText().length());
                return;
            }

            evaluationStep.setStepName(stepNameText.getText().trim());
            evaluationStep.setStepMemo(stepMemoText.getText().trim());
            evaluationStep.setTenderId(tenderProject.getId());
            evaluationStep.setEvalBidType(evalBidType);
            
            evaluationStep.setEvaluationParam("USE_AUDIT_PRE_EVAL", allowAuditButton.getSelection() ? "01" : "00");
            
            // Bit 0x0004 is always set and bit 0x0002 is added when compliance is checked, so
            // FACTOR_TYPE is saved as either 6 or 4; refreshEvaltionNodeForm reads bit 0x2 back
            // from it.
            int factorCompliance = 0, factorScore = 0;
            if (factorComplianceBtn.getSelection()) {
                factorCompliance = 0x0002;
            }
            factorScore = 0x0004;
            evaluationStep.setEvaluationParam("FACTOR_TYPE", factorCompliance | factorScore);

            // The field is replaced by the returned step, which gives a new step its id before the
            // group rows are written. A null return takes the warning branch.
            evaluationStep = evaluationStepService.saveEvaluationStep(evaluationStep);

            // After a successful save, the expert links of every type "16" step of the tender and
            // the group rows of this step are deleted. The groups for the chosen type are then
            // saved again. This must follow the step save because the groups need the step id.
            if (evaluationStep != null) {
                // 删除专家与评标环节关系
                expertEvaluationStepService.deleteExpertEvaluationStepByStepType(tenderProject.getId(), "16");
                // 删除评标环节与评标组的关系
                evaluationGroupService.deleteByTenderIdAndStepId(tenderProject.getId(), evaluationStep.getId());

                // 重新保存评标小组
                evaluationGroupService.batchSave(getEvaluationGroupList());
                // The callback receives the saved step only in the success branch.
                if (callBack != null) {
                    callBack.callBackObject(evaluationStep);
                }
            } else {
                MessageDialog.openWarning(this.getShell(), stepNameText.getText() + Messages.Tips_saveFail);
            }
            // The shell closes whether the save succeeded or failed.
            this.getShell().close();
        }
    }

    /**
     * Collects groups for every supplier in the shared map. For type "00" it takes the "01" and
     * "02" entries; for any other type only the entry with the same key. For example, type "01"
     * with {"01": g1, "03": g3} yields only g1. Entries of other types stay in the map and are not
     * saved.
     */
    private List<EvaluationGroup> getEvaluationGroupList() {
        List<EvaluationGroup> evaluationGroupList = new ArrayList<EvaluationGroup>();
        for (Map<String, EvaluationGroup> groupTypeMap : groupTypeMapSupplierMap.values()) {
            for (String type : groupTypeMap.keySet()) {
                if (evaluationStep.getEvalBidType().equals("00")) {
                    if ((type.equals("01") || type.equals("02"))) {
                        EvaluationGroup group = groupTypeMap.get(type);
                        group.setStepId(evaluationStep.getId());
                        // Groups that came from the map keep their ids, and new ones get a UUID
                        // here; their old rows were already deleted by step id before batchSave
                        // runs.
                        if (group.getId() == null) {
                            group.setId(UuidUtils.getUUID());
                        }
                        evaluationGroupList.add(group);
                    }
                } else if (evaluationStep.getEvalBidType().equals(type)) {
                    EvaluationGroup group = groupTypeMap.get(type);
                    group.setStepId(evaluationStep.getId());
                    if (group.getId() == null) {
                        group.setId(UuidUtils.getUUID());
                    }
                    evaluationGroupList.add(group);
                }
            }
        }
        return evaluationGroupList;
    }

    private void cancelAction() {
        // Closes without calling any save in this class, so changes to the form or the in-memory
        // group map are not written.
        this.getShell().close();

    }

    public CallBack getCallBack() {
        return callBack;
    }

    /**
     * Set this before opening the dialog, so that a successful save reports the step back.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
    @Override
    protected Point getInitialSize() {
        // Opens at 705 by 505 pixels; the maximize button lets the user enlarge it.
        return new Point(705, 505);
    }
}
