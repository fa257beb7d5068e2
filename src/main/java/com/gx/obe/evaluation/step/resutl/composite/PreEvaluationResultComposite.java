/*
 * Builds a panel for a pre-review step that shows, per review category ("01", "02" or "03"), a
 * table of suppliers against evaluation factors, and lets a user export or import supplier factor
 * opinions as Excel files. The constructor lays out a top bar holding category buttons and
 * export/import links, then a separator, then a stack-layout area for the tables. init() creates
 * radio-style buttons for the step's categories and clicks the first one in code. Each button's
 * mouse-up handler stores its category in evalBidType, and refreshEvaluationTableComposite then
 * shows the matching table, creating it only when needed. Export and import each start a worker
 * thread before opening their dialog; curButton, evalBidType and supplierIdListEvalBidTypeMap are
 * the state shared between these paths.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.dialog.MessageViewDialog;
import com.gx.obe.common.widget.dialog.ProgressDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.CompareEvaluationTableComposite;
import com.gx.obe.evaluation.step.composite.PriceEditAndResultComposite;
import com.gx.obe.evaluation.step.dataset.ClearCommentsDataSet;
import com.gx.obe.evaluation.step.thread.ImportSupplierFactorOpinionThread;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationGroupService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.report.excel.ExcelGenerateAdapter;
import com.report.excel.ExcelReportUtil;
import com.report.excel.ReportDataSet;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.FileDialogUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 *
 *
 * @classDesc 功能说明: 资格预审成员意见
 */
public class PreEvaluationResultComposite extends Composite {
    /**
     * Each panel creates its own service instances; getSupplierList and getFactorList use them
     * both from UI handlers and from the export thread.
     */
    private SupplierService supplierService = new SupplierService();
    private EvaluationStepService evaluationStepService = new EvaluationStepService();
    private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
    private EvaluationGroupService evaluationGroupService = new EvaluationGroupService();

    private Composite topComposite;//导入导出、评审类型标签
    private Composite switchComposite;//评审类型标签

    private Composite evaluationTableComposite;//单项因素评审、评审结果的合体容器

    /**
     * Selected category button. A click clears its selection before moving to the new button, and
     * init and import re-send a mouse-up to it to reload the table; it stays null when init
     * creates no buttons.
     */
    private ImageButton curButton;//当前选中的对象

    /**
     * Filled by init for the current user and step. The refresh and export paths look up the
     * selected category here, and a missing key gives null, which getSupplierList treats as "keep
     * every supplier".
     */
    private Map<String, List<String>> supplierIdListEvalBidTypeMap;//Key：评审因素类型 Value：在因素类型评审的客商id列表

    private TenderProjectEntity curTender;
    /**
     * May be null; init then shows buttons for every type "16" step of the tender, while the
     * export still uses this null step and so gets empty supplier and factor lists.
     */
    private EvaluationStep curStep;

    private Composite opinionResultLink;
    private CompareEvaluationTableComposite busOpinionResultComposite;
    private CompareEvaluationTableComposite tecOpinionResultComposite;
    private PriceEditAndResultComposite priceEditAndResultComposite;

    /**
     * Only topControl is shown in evaluationTableComposite, so the category composites are swapped
     * rather than rebuilt.
     */
    private StackLayout stackLayout = new StackLayout();

    /**
     * Category code of the last clicked button; null until the first click, so the checks in init
     * and export read whatever that click stored.
     */
    private String evalBidType;

    private AuthUser curUser;
    /**
     * Separator under the top bar; init hides it together with the bar.
     */
    private ESepator expert_tab;

    /**
     * Create the composite.
     *
     * @param parent
     * @param style
     */
    public PreEvaluationResultComposite(Composite parent, int style, Action action) {
        super(parent, style);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        // The step and user come from the action's data map and may be null; init checks both
        // before reading their ids.
        curTender = action.getTenderProject();
        curStep = (EvaluationStep) action.getData("evaluationStep");
        curUser = (AuthUser) action.getData("curUser");
        //顶层容器
        final Composite composite = new Composite(this, SWT.NONE);
        // Two columns: the top bar fills the first, while the separator and table area span both
        // columns.
        final GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.marginWidth = 0;
        gl_composite.verticalSpacing = 0;
        gl_composite.horizontalSpacing = 0;
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        topComposite = new Composite(composite, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        final GridLayout gl_topComposite = new GridLayout(2, false);
        gl_topComposite.marginHeight = 0;
        gl_topComposite.marginWidth = 0;
        topComposite.setLayout(gl_topComposite);

        // Holds the category buttons; init empties and refills it, and hides it when it holds
        // fewer than two.
        switchComposite = new Composite(topComposite, SWT.NONE);
        switchComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        final RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
        rl_expert_list_composite.marginLeft = 0;
        rl_expert_list_composite.marginBottom = 0;
        rl_expert_list_composite.spacing = 5;
        switchComposite.setLayout(rl_expert_list_composite);


        // Export/import links, which init shows only to evaluation-manager users and only when the
        // selected category is not "03".
        opinionResultLink = new Composite(topComposite, SWT.NONE);
        opinionResultLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        opinionResultLink.setLayout(new GridLayout(2, false));

        final ELink exportOpinionResultLink = new ELink(opinionResultLink, SWT.NONE);
        exportOpinionResultLink.addMouseListener(new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                exportOpinionResultAction();
            }
        });
        exportOpinionResultLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/export.png"));
        exportOpinionResultLink.setText(MessageFormat.format(Messages.Button_exportFormat, Messages.BidFileComments));

        final ELink importOpinionResultLink = new ELink(opinionResultLink, SWT.NONE);
        importOpinionResultLink.addMouseListener(new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                importOpinionResultAction();
            }
        });
        importOpinionResultLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/import.png"));
        importOpinionResultLink.setText(MessageFormat.format(Messages.Button_importFormat, Messages.BidFileComments));

        expert_tab = new ESepator(composite, SWT.NONE);
        expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        expert_tab.setBackground(ColorConstants.SKIN_BG);
        expert_tab.setLineWidth(2);

        //评审表格容器
        evaluationTableComposite = new Composite(composite, SWT.NONE);
        // Table area: every category composite is a child here, and stackLayout picks the visible
        // one.
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        evaluationTableComposite.setLayout(stackLayout);
        evaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Must run last, because init fills and toggles switchComposite, opinionResultLink,
        // expert_tab and, through the first click, evaluationTableComposite.
        init();
    }

    private void init() {
        // Disposing the old buttons first keeps a repeated call from stacking duplicate buttons.
        for (Control control : switchComposite.getChildren()) {
            control.dispose();
        }

        String userId = null;
        if (curUser != null) {
            userId = curUser.getId();
        }
        String stepId = null;
        if (curStep != null) {
            stepId = curStep.getId();
        }
        // Loaded before any button is clicked, because the first synthetic click below reads it to
        // choose suppliers.
        supplierIdListEvalBidTypeMap = evaluationGroupService.getSupplierIdListEvalBidTypeMapByUserId(curTender.getId(), userId, stepId);
        // With no bound step, each type "16" step of the tender adds its own buttons, so two steps
        // of type "00" would give four; with a bound step only its buttons appear.
        if (curStep == null) {
            List<EvaluationStep> preEvaluationStep = evaluationStepService.getEvaluationStepListByType(curTender.getId(), "16");
            for (EvaluationStep evaluationStep : preEvaluationStep) {
                createEvaluationImageButton(evaluationStep);
            }
        } else {
            createEvaluationImageButton(curStep);
        }

        // The switch bar is shown only for two or more buttons. Example: one step of type "00"
        // gives two buttons, so the bar is visible and the "01" button is clicked first; a step of
        // type "03" gives one hidden button that is still clicked.
        Control[] children = switchComposite.getChildren();
        if (children.length == 0) {
            WidgetUtils.setControlVisible(switchComposite, false);
        } else {
            if (children.length == 1) {
                WidgetUtils.setControlVisible(switchComposite, false);
            } else {
                WidgetUtils.setControlVisible(switchComposite, true);
            }
            switchComposite.layout();
            // curButton is set before the synthetic mouse-up so the handler's setSelection(false)
            // has a target; the handler then selects that same button.
            curButton = (ImageButton) children[0];
            curButton.notifyListeners(SWT.MouseUp, null);
        }

        // evalBidType here is the value stored by the click above; with no buttons it stays null,
        // and only the user type decides.
        boolean hideOpinionResult = "03".equals(evalBidType) ||
                !"EVALUATION_MANAGER".equals(Constants.USER.getUserType());
        WidgetUtils.setControlVisible(opinionResultLink, !hideOpinionResult);
        // The top bar and separator are hidden together when neither the buttons nor the links are
        // visible.
        WidgetUtils.setControlVisible(topComposite, switchComposite.getVisible() || opinionResultLink.getVisible());
        WidgetUtils.setControlVisible(expert_tab, switchComposite.getVisible() || opinionResultLink.getVisible());


    }

    /**
     * Maps a step's type to buttons: "00" creates both "01" and "02" buttons; "01", "02" and "03"
     * create one each; any other value creates none.
     */
    private void createEvaluationImageButton(EvaluationStep evaluationStep) {
        if ("00".equals(evaluationStep.getEvalBidType())) {
            createImageButton(Messages.Business, "01", evaluationStep);
            createImageButton(Messages.Technology, "02", evaluationStep);
        } else if ("01".equals(evaluationStep.getEvalBidType())) {
            createImageButton(Messages.Business, "01", evaluationStep);
        } else if ("02".equals(evaluationStep.getEvalBidType())) {
            createImageButton(Messages.Technology, "02", evaluationStep);
        } else if ("03".equals(evaluationStep.getEvalBidType())) {
            createImageButton(Messages.QuotedPrice, "03", evaluationStep);
        }
    }

    /**
     * Returns the step's suppliers narrowed to the given ids. A null id list keeps all of them,
     * and a null step or a null service result gives an empty list. Example: ids [A, C] over
     * suppliers A, B, C gives A, C. The filter runs on a copy, not on the list the service
     * returned.
     */
    private List<Supplier> getSupplierList(List<String> supplierIdList, EvaluationStep preStep) {
        if (preStep == null) {
            return new ArrayList<>();
        }
        List<Supplier> supplierList = supplierService.getEvaluationStepSupplierList(curTender.getId(), preStep);
        if (supplierList == null) {
            supplierList = new ArrayList<>();
        }
        List<Supplier> list = new ArrayList<>(supplierList);
        CollectionUtils.filter(list, supplier -> (supplierIdList == null) || supplierIdList.contains(supplier.getId()));
        return list;
    }

    /**
     * Collects factor trees from steps chosen by the FACTOR_TYPE bit mask, then keeps the returned
     * entries whose category equals curType. Bit 2 adds type "04" steps and bit 4 adds type "05"
     * steps. The default 6 has both bits set (6 & 2 = 2, 6 & 4 = 4), so both groups load, while a
     * value of 2 loads only type "04" steps. preStep supplies only the mask; the factor steps
     * themselves are looked up by tender.
     */
    private List<EvaluationFactor> getFactorList(String curType, EvaluationStep preStep) {
        if (preStep == null) {
            return new ArrayList<>();
        }
        List<EvaluationFactor> factorList = new ArrayList<>();
        Integer factorType = preStep.getEvaluationParamByKey("FACTOR_TYPE", Integer.class);
        if (factorType == null) {
            factorType = 6;
        }
        if ((factorType & 2) != 0) {
            List<EvaluationStep> complianceEvaluationStepList = evaluationStepService.getEvaluationStepListByType(curTender.getId(), "04");
            for (EvaluationStep evaluationStep : complianceEvaluationStepList) {
                List<EvaluationFactor> evaluationStepFactorTreeList = evaluationFactorService.getEvaluationStepFactorTreeList(curTender.getId(), evaluationStep);
                factorList.addAll(evaluationStepFactorTreeList);
            }
        }
        if ((factorType & 4) != 0) {
            List<EvaluationStep> detailEvaluationStepList = evaluationStepService.getEvaluationStepListByType(curTender.getId(), "05");
            for (EvaluationStep evaluationStep : detailEvaluationStepList) {
                List<EvaluationFactor> evaluationStepFactorTreeList = evaluationFactorService.getEvaluationStepFactorTreeList(curTender.getId(), evaluationStep);
                factorList.addAll(evaluationStepFactorTreeList);
            }
        }
        List<EvaluationFactor> list = new ArrayList<>(factorList);
        CollectionUtils.filter(list, factor -> curType.equals(factor.getEvalBidType()));
        return list;
    }

    /**
     * The handler captures bidType and preStep, so each button refreshes its own step and
     * category. It relies on curButton being non-null, which init ensures before the first click.
     */
    private ImageButton createImageButton(String name, String bidType, EvaluationStep preStep) {
        final RectangleRadioButton button = new RectangleRadioButton(switchComposite, SWT.NONE);
        button.setText(name);
        button.setLeftMargin(20);
        button.setRightMargin(20);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                curButton.setSelection(false);
                curButton = button;
                curButton.setSelection(true);
                evalBidType = bidType;
                refreshEvaluationTableComposite(preStep);
            }
        });
        return button;
    }

    /**
     * 功能说明：刷新评审表格
     */
    private void refreshEvaluationTableComposite(EvaluationStep preStep) {

        // Each category keeps one composite, created when it is null or disposed and reused
        // otherwise. "01" and "02" use separate CompareEvaluationTableComposite instances built
        // with the same flags.
        if (evalBidType.equals("01")) {
            if (busOpinionResultComposite == null || busOpinionResultComposite.isDisposed()) {
                busOpinionResultComposite = new CompareEvaluationTableComposite(evaluationTableComposite, SWT.NONE, true, false);
            }
            stackLayout.topControl = busOpinionResultComposite;
            busOpinionResultComposite.refresh(curTender, getSupplierList(supplierIdListEvalBidTypeMap.get(evalBidType), preStep), getFactorList(evalBidType, preStep));
        } else if (evalBidType.equals("02")) {
            if (tecOpinionResultComposite == null || tecOpinionResultComposite.isDisposed()) {
                tecOpinionResultComposite = new CompareEvaluationTableComposite(evaluationTableComposite, SWT.NONE, true, false);
            }
            stackLayout.topControl = tecOpinionResultComposite;
            tecOpinionResultComposite.refresh(curTender, getSupplierList(supplierIdListEvalBidTypeMap.get(evalBidType), preStep), getFactorList(evalBidType, preStep));
        } else if (evalBidType.equals("03")) {
            if (priceEditAndResultComposite == null || priceEditAndResultComposite.isDisposed()) {
                priceEditAndResultComposite = new PriceEditAndResultComposite(evaluationTableComposite, SWT.NONE);
            }
            stackLayout.topControl = priceEditAndResultComposite;
            // The price view takes every supplier of the step (a null id list) and no factor list.
            priceEditAndResultComposite.refresh(curTender, getSupplierList(null, preStep), false);

        }
        // A new layout pass is needed for the StackLayout to show the newly chosen topControl.
        evaluationTableComposite.layout();

    }

    private void exportOpinionResultAction() {

        File templateFile = FileConstants.getResourceFile("ClearBidCommentContent.xlsx");
        // The export stops without any message when the template file is missing.
        if (!templateFile.exists()) {
            return;
        }

        // The suggested name is "[" + tender number + "]" + tender name; an empty or null
        // directory stops the export.
        String directorySavePath = FileDialogUtils.getDirectorySavePath(Messages.Tips_selectExportDic, new StringBuilder("[").append(curTender.getTenderNo()).append("]").append(curTender.getTenderName()).toString());
        if (StringUtils.isEmpty(directorySavePath)) {
            return;
        }

        // Only "01" and "02" produce a file name, for example comments-label + "-" +
        // business-label + ".xlsx"; the link that starts this export is hidden for "03".
        String fileName = "";
        if (evalBidType.equals("01")) {
            fileName = new StringBuilder(String.valueOf(Messages.BidFileComments)).append("-").append(Messages.Business).append(".xlsx").toString();
        } else if (evalBidType.equals("02")) {
            fileName = new StringBuilder(String.valueOf(Messages.BidFileComments)).append("-").append(Messages.Technology).append(".xlsx").toString();
        }

        directorySavePath = directorySavePath.concat(File.separator).concat(fileName);

        // The worker starts before open; afterGenerate closes this dialog on the UI thread.
        ProgressDialog synchShell = new ProgressDialog(getShell(), MessageFormat.format(Messages.Button_exportFormat, Messages.BidFileComments));
        getExcelReportThread(templateFile, directorySavePath, synchShell).start();
        synchShell.open();
    }

    /**
     * Returns an unstarted thread; generate runs on it and reads curStep, evalBidType and the map
     * when it builds the data set. It uses curStep rather than the step of the clicked button.
     */
    private Thread getExcelReportThread(File templateFile, String directorySavePath, ProgressDialog synchShell) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                ExcelReportUtil.generate(templateFile.getAbsolutePath(), directorySavePath, new ExcelGenerateAdapter() {

                    public List<ReportDataSet> initReportDataSetList(String dataSetName,
                                                                     Map<String, String> paramMap,
                                                                     Map<String, String> enumMap) {
                        ClearCommentsDataSet dataSet = new ClearCommentsDataSet();
                        dataSet.init(curTender);
                        dataSet.setSupplierList(getSupplierList(supplierIdListEvalBidTypeMap.get(evalBidType), curStep));
                        // Only leaf factors are written to the sheet, because getAllChildFactors
                        // flattens each tree.
                        dataSet.setEvaluationFactorList(getAllChildFactors(getFactorList(evalBidType, curStep)));
                        return dataSet.getDateSetList(paramMap, enumMap);
                    }

                    public void afterGenerate(String reportPath) {
                        // syncExec runs the close and the message on the UI thread, since SWT
                        // widgets may only be touched from there.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (synchShell != null) {
                                    synchShell.close();
                                }
                                MessageDialog.openShortMessage(Messages.Tips_exportSuccess);
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Depth-first flattening that keeps leaves in their order; a factor counts as a leaf when
     * CollectionUtils.isNull reports its child list. Example: A with children B and C, where C has
     * child D, gives [B, D].
     */
    private List<EvaluationFactor> getAllChildFactors(List<EvaluationFactor> factors) {
        List<EvaluationFactor> allChildFactors = new ArrayList<>();
        for (EvaluationFactor factor : factors) {
            if (CollectionUtils.isNull(factor.getChildFactorList())) {
                allChildFactors.add(factor);
            } else {
                allChildFactors.addAll(getAllChildFactors(factor.getChildFactorList()));
            }
        }
        return allChildFactors;
    }

    private void importOpinionResultAction() {
        // The file paths come back as one string; an empty value means nothing was chosen and the
        // import stops.
        String excelFilePath = FileDialogUtils.getFileNames(
                SWT.MULTI,
                MessageFormat.format(Messages.Button_importFormat, Messages.BidFileComments),
                new String[]{"*.xls;*.xlsx"},
                new String[][]{{"excel"}}
        );
        if (StringUtils.isEmpty(excelFilePath)) {
            return;
        }

        MessageViewDialog dialog = new MessageViewDialog(getShell(), -1);
        // The import thread reports progress through the dialog's callback, so it is started
        // before the dialog opens.
        ImportSupplierFactorOpinionThread opinionThread = new ImportSupplierFactorOpinionThread(
                curTender.getId(), excelFilePath, dialog.getCallBack());
        opinionThread.start();
        dialog.setTitle(MessageFormat.format(Messages.Button_importFormat, Messages.BidFileComments));
        dialog.open();
        // After open returns, re-sending a mouse-up to the current button reloads its table so the
        // imported opinions appear.
        curButton.notifyListeners(SWT.MouseUp, null);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

}
