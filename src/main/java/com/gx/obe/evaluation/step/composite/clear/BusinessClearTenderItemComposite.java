/*
 * Runs one bill-of-quantities check category for every supplier in an evaluation step and shows
 * the outcome in three stacked pages: a waiting page with a progress bar, a result list, and a
 * per-supplier detail view. The constructor reads the project, step, dictionary value and expert
 * id from the parent's data, builds the pages, and loads the suppliers into a combo.
 * startCleanTender switches to the waiting page and works on a background thread. It either
 * rebuilds checkers from saved results or runs checkItemAction, which checks suppliers in parallel
 * and saves their results. It then builds the result page on the UI thread. From there
 * loadCheckDetail shows one supplier's checker and runs its check lazily when no detail exists
 * yet. The combo index is used directly as an index into checkerList, so both are read in the same
 * supplier order. dispose stops the pool and the checkers and sets isStop so a running check does
 * not save.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.dialog.ProgressDialog;
import com.gx.obe.evaluation.step.checker.BaseChecker;
import com.gx.obe.evaluation.step.inter.BillCheckerCache;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.CheckResultService;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ECombo;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 商务标清标组件，如：清标、报价偏差等
 */
public class BusinessClearTenderItemComposite extends Composite {

    /**
     * Per-instance log4j logger; check failures in the worker threads are written here rather than
     * shown to the user.
     */
    private Logger LOG = Logger.getLogger(BusinessClearTenderItemComposite.class);

    /** 供应商接口 */
    private SupplierService supplierService = new SupplierService();

    /** 供应商清标结果接口 */
    private CheckResultService checkResultService = new CheckResultService();

    /** 清标项目类 */
    private TenderProjectEntity tenderProject;

    /** 当前评审步骤 */
    private EvaluationStep evaluationStep;

    /** 供应商列表 */
    private List<Supplier> supplierList;

    /** 顶层容器 */
    private Composite staticComposite;

    /**
     * Waiting page holding the hourglass label and progress bar; it is the top control while
     * startCleanTender's background thread runs.
     */
    private Composite messageComposite;

    private CLabel messageLabel;

    /** 显示清标结果容器 */
    private Composite cleanTenderResultComposite;

    /** 评审字典 */
    private DictionaryValue dictionaryValue;

    /**
     * Detail page: the supplier navigation bar, a separator, and detailLoadComposite, which hosts
     * the category-specific detail widget.
     */
    private Composite cleanTenderDetailComposite;

    /** 异步清标检测结果列表 */
    private List<IChecker> checkerList = Collections.synchronizedList(new ArrayList<IChecker>());

    /** 布局顶层 */
    private StackLayout sl_staticComposite = new StackLayout();

    /**
     * Seven-column navigation bar, one column for each control added to it in the constructor.
     */
    private Composite composite_supplier;

    /**
     * Parent for boqChecker, which is created lazily in loadCheckDetail once the dictionary code
     * is known.
     */
    private Composite detailLoadComposite;

    /**
     * Enabled and disabled by loadCheckDetail according to the current index; viewNextSupplier
     * also consults its enabled state.
     */
    private ELink preSupplierBtn;

    private ELink nextSupplierBtn;

    /** 当前查看的供应商序号 */
    private int curSupplierIndex = 0;

    /**
     * Items are added in init in supplierList order, with each Supplier as the item value, so a
     * selection index equals a supplierList index.
     */
    private ECombo supplierCombo;

    /**
     * "Only show errors" checkbox; it is disabled while a detail check is pending and re-enabled
     * once details exist.
     */
    private Button showErrorOnlyBtn;

    private EButton viewResultBtn;

    /**
     * Detail widget, created once on the first detail load with a concrete type chosen by the
     * dictionary code and reused for every supplier after that.
     */
    private IBoqChecker boqChecker;

    /**
     * Result page content; it is disposed and recreated on every loadCheckResult call.
     */
    private BusinessClearTenderItemResultComposite businessClearTenderItemResultComposite;

    /**
     * Shows the category rule text plus the error count; the background detail check also uses its
     * disposal state to tell whether the UI still exists.
     */
    private CLabel errorNumLabel;

    private EButton refreshBtn;

    /**
     * Taken from the parent's data; it is stamped on every fresh CheckResult and passed to the
     * save call.
     */
    private String expertUserId;

    /**
     * Results of the latest checkItemAction run, replaced at the start of each run and saved as
     * one batch.
     */
    private List<CheckResult> checkResultList;
    /** 缓存代理 */
    private BillCheckerCache cacheListener;
    /**
     * Fixed-size pool created anew for each checkItemAction run; dispose calls shutdownNow on the
     * most recent one.
     */
    private ExecutorService checkItemThreadPool;

    /**
     * Ids of the suppliers in supplierList order, rebuilt on each check run.
     */
    private List<String> supplierIds;
    /** 进度条当前进度 */
    private int selection = 0;

    /**
     * Centered box inside the waiting page that stacks the message label above the progress bar.
     */
    private Composite composite;
    private ProgressBar progressBar;
    /**
     * Single callback whose after() is invoked on startCleanTender's worker thread once the result
     * page has been built.
     */
    private CallBack callBack;
    /**
     * Set only by dispose; checkItemAction reads it just before saving so results from an
     * interrupted run are not stored.
     */
    private boolean isStop = false;

    /**
     * 根据评审产生相关检查项，如：清标、报价偏差
     */
    public BusinessClearTenderItemComposite(Composite parent, int style) {
        // The parent must already carry tenderProject, evaluationStep, dictionaryValue and
        // expertUserId via setData, because init calls methods on the project and the dictionary
        // value.
        super(parent, style);
        LogUtils.logClass(BusinessClearTenderItemComposite.class);
        setLayout(new FillLayout(SWT.HORIZONTAL));
        this.tenderProject = (TenderProjectEntity) parent.getData("tenderProject");
        this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
        this.dictionaryValue = (DictionaryValue) parent.getData("dictionaryValue");
        this.expertUserId = (String) parent.getData("expertUserId");
        staticComposite = new Composite(this, SWT.NONE);
        // Only StackLayout's topControl is visible; the code switches between detail, result and
        // message pages by setting topControl and calling layout().
        staticComposite.setLayout(sl_staticComposite);

        // 清标详情
        cleanTenderDetailComposite = new Composite(staticComposite, SWT.NONE);
        GridLayout gl_cleanTenderDetailComposite = new GridLayout(1, false);
        gl_cleanTenderDetailComposite.verticalSpacing = 0;
        gl_cleanTenderDetailComposite.marginHeight = 0;
        gl_cleanTenderDetailComposite.marginWidth = 0;
        cleanTenderDetailComposite.setLayout(gl_cleanTenderDetailComposite);

        // 供应商切换栏
        composite_supplier = new Composite(cleanTenderDetailComposite, SWT.NONE);
        composite_supplier.setBackgroundMode(SWT.INHERIT_FORCE);
        // Seven columns match the combo, the two links, the error label, the checkbox and the two
        // buttons added below.
        GridLayout gl_composite_supplier = new GridLayout(7, false);
        composite_supplier.setLayout(gl_composite_supplier);
        composite_supplier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        supplierCombo = new ECombo(composite_supplier, SWT.NONE);
        GridData gd_selectCaType_combo_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_selectCaType_combo_combo.widthHint = 300;
        supplierCombo.setBorderColor(SWTResourceManager.getColor(60, 138, 226));
        supplierCombo.setLayoutData(gd_selectCaType_combo_combo);
        supplierCombo.setText("");
        supplierCombo.setHintText("--请选择供应商--");
        supplierCombo.setDownArrowImage(
                ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down_simp.png"));
        // Any selection goes through selectSupplierAction, which uses the combo index to look up a
        // checker in checkerList.
        supplierCombo.addSelectionListener(new ECombo.ComboSelectoinListener() {
            @Override
            public void itemSelectoin(String name, Object value, int index) {
                selectSupplierAction();
            }
        });

        preSupplierBtn = new ELink(composite_supplier, SWT.NONE);
        preSupplierBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // -1 steps back one supplier; viewNextSupplier ignores steps that would leave
                // checkerList.
                viewNextSupplier(-1);
            }
        });
        preSupplierBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        preSupplierBtn
                .setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_up.png"));
        preSupplierBtn.setText("上一家");

        nextSupplierBtn = new ELink(composite_supplier, SWT.NONE);
        nextSupplierBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                viewNextSupplier(1);
            }
        });
        nextSupplierBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        nextSupplierBtn
                .setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/arrow_down.png"));
        nextSupplierBtn.setText("下一家");

        errorNumLabel = new CLabel(composite_supplier, SWT.NONE);
        errorNumLabel.setAlignment(SWT.CENTER);
        errorNumLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        errorNumLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        errorNumLabel.setText("");

        showErrorOnlyBtn = new Button(composite_supplier, SWT.CHECK);
        // 只显示有错误的配置
        showErrorOnlyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passing null makes loadCheckDetail re-read the current combo index and redraw
                // the same supplier with the new filter.
                loadCheckDetail(null);
            }
        });
        showErrorOnlyBtn.setText("只显示错误项");

        refreshBtn = new EButton(composite_supplier, SWT.NONE);
        refreshBtn.setText("重新检查");

        refreshBtn.setImage(
                ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/refresh.png"));
        refreshBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // true forces a full re-check instead of reusing saved results, using the cache
                // from the previous startCleanTender call.
                startCleanTender(true, cacheListener);
            }
        });
        viewResultBtn = new EButton(composite_supplier, SWT.NONE);
        viewResultBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Returns to the existing result page without rebuilding it.
                showResultComposite();
            }
        });
        viewResultBtn.setText("查看结果");
        viewResultBtn
                .setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));

        ESepator sep = new ESepator(cleanTenderDetailComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
        sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        detailLoadComposite = new Composite(cleanTenderDetailComposite, SWT.NONE);
        detailLoadComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
        // Takes all remaining vertical and horizontal space below the separator, so the detail
        // widget fills the page.
        detailLoadComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // 清标结果组件
        cleanTenderResultComposite = new Composite(staticComposite, SWT.NONE);
        cleanTenderResultComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

        // 提示消息
        messageComposite = new Composite(staticComposite, SWT.NONE);
        messageComposite.setLayout(new GridLayout(1, false));

        composite = new Composite(messageComposite, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
        composite.setLayout(new GridLayout(1, false));

        messageLabel = new CLabel(composite, SWT.NONE);
        messageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        messageLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/hourglass.png"));
        messageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 20, SWT.BOLD));
        messageLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        // Placeholder only; init replaces it with the dictionary value's name.
        messageLabel.setText("正在进行特征码检查，请稍等...");

        progressBar = new ProgressBar(composite, SWT.NONE);
        GridData gd_progressBar = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        // A 3-pixel-high, 300-pixel-wide bar; its maximum is set per run in checkItemAction.
        gd_progressBar.heightHint = 3;
        gd_progressBar.widthHint = 300;
        progressBar.setLayoutData(gd_progressBar);
        // Called last because it writes to messageLabel and supplierCombo, which must already
        // exist.
        init();
    }

    /**
     * Labels the waiting message with the category name and fills the combo from the step's
     * supplier list.
     */
    private void init() {
        messageLabel.setText("正在进行" + dictionaryValue.getDictValueName() + "，请稍等...");

        supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);

        supplierCombo.removeAll();

        // A null service result becomes an empty list, so later size checks and loops never meet
        // null.
        if (supplierList == null) {
            supplierList = new ArrayList<Supplier>();
        }
        for (Supplier supplier : supplierList) {
            supplierCombo.addItem(supplier.getSupplierName(), supplier);
        }
    }

    /**
     * Splits milliseconds into days, hours, minutes, seconds and milliseconds, appending only
     * non-zero parts. For example, 3,723,004 gives hour 1 (3,600,000), minute 2 (120,000), second
     * 3, ms 4, so the result is "1小时2分3秒4毫秒". An input of 0 returns an empty string.
     */
    public static String formatTime(Long ms) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Integer dd = hh * 24;

        Long day = ms / dd;
        Long hour = (ms - day * dd) / hh;
        Long minute = (ms - day * dd - hour * hh) / mi;
        Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
        Long milliSecond = ms - day * dd - hour * hh - minute * mi - second * ss;

        StringBuffer sb = new StringBuffer();
        if (day > 0) {
            sb.append(day + "天");
        }
        if (hour > 0) {
            sb.append(hour + "小时");
        }
        if (minute > 0) {
            sb.append(minute + "分");
        }
        if (second > 0) {
            sb.append(second + "秒");
        }
        if (milliSecond > 0) {
            sb.append(milliSecond + "毫秒");
        }
        return sb.toString();
    }

    /**
     * Entry point for a check run; it must be called on the UI thread because it changes the
     * layout before starting the worker thread. The passed cache is kept and reused by refresh,
     * the workers and the detail view.
     */
    public void startCleanTender(final boolean newCheck, BillCheckerCache billCheckerCache) {
        sl_staticComposite.topControl = messageComposite;
        this.cacheListener = billCheckerCache;
        staticComposite.layout();
        // A one-element array lets the runnable switch to a full check, since captured locals
        // cannot be reassigned.
        final boolean[] reCheckClear = { newCheck };
        Thread drawKTableThread = new Thread(new Runnable() {
            @Override
            public void run() {

                if (!newCheck) {
                    // Saved-results path: the list is rebuilt from the database instead of running
                    // checks.
                    checkerList.clear();
                    // 查询数据库里面有无当前类别的清标结果
                    List<CheckResult> checkResults = checkResultService
                            .getCheckResultByDictionaryValueId(tenderProject.getId(), dictionaryValue.getId(), null);

                    // Saved results are reused only when there are at least as many as suppliers.
                    // For example, 3 suppliers with 2 results falls back to a full check. Each
                    // supplier takes the first result with its id, and a supplier with no match is
                    // simply not added.
                    if (checkResults != null && checkResults.size() >= supplierList.size()) {
                        for (Supplier supplier : supplierList) {
                            for (CheckResult checkResult : checkResults) {
                                if (supplier.getId().equals(checkResult.getSupplierId())) {
                                    IChecker checker = BaseChecker.getCleanTenderChecker(tenderProject, supplier,
                                            evaluationStep, dictionaryValue, checkResult, null, billCheckerCache);
                                    checkerList.add(checker);
                                    break;
                                }
                            }
                        }
                    } else {
                        reCheckClear[0] = true;
                    }
                }

                // Reached for a forced check or when saved results were insufficient;
                // checkItemAction blocks this worker thread until all suppliers are done.
                if (reCheckClear[0]) {
                    checkItemAction();
                }

                // syncExec blocks until the UI update finishes, so the callback below sees the
                // result page built. The disposal check covers the composite being closed during
                // the run.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (cleanTenderResultComposite != null && !cleanTenderResultComposite.isDisposed()) {
                            loadCheckResult();
                        }
                    }
                });
                if (callBack != null) {
                    callBack.after();
                }

            }
        });
        drawKTableThread.start();
    }

    /**
     * Synchronized because pool threads add progress concurrently.
     */
    private synchronized void addSelection(int count) {
        selection += count;
    }

    /**
     * Checks every supplier in parallel, then stores results in checkerList and the database. It
     * runs on startCleanTender's worker thread, not the UI thread.
     */
    private void checkItemAction() {

        checkerList.clear();
        selection = 0;
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                if (!progressBar.isDisposed()) {
                    // Three progress units per supplier plus 10 for the save. For example, 4
                    // suppliers gives a maximum of 22: each worker adds 1 three times (12), and
                    // the final step adds 10.
                    progressBar.setMaximum(supplierList.size() * 3 + 10);
                    progressBar.setSelection(0);
                }
            }
        });

        int iCpuNumber = 0;
        int iThreadNuber = 0;
        if (supplierList != null && supplierList.size() > 0) {
            // 计算处理器个数
            iCpuNumber = Runtime.getRuntime().availableProcessors();
            // Thread count, with 4 CPUs as the example: 12 suppliers reach the threshold 9 and use
            // 9 threads; 5 suppliers take 4-1=3, stay at 3; 2 suppliers are capped to 2. With 1
            // CPU and 1 supplier the value is 0, is not above 1, and becomes max(2,0)=2.
            if (supplierList.size() >= (iCpuNumber * 2 + 1)) {
                iThreadNuber = iCpuNumber * 2 + 1;
                // 增加并发线程，不应大于当前处理器的2倍加1，以减少处理器切换。
            } else {
                iThreadNuber = iCpuNumber - 1;// 留出一个处理器不用
            }
            if (supplierList.size() < iThreadNuber) {
                iThreadNuber = supplierList.size();
            } else {
                iThreadNuber = Math.max(2, iThreadNuber);
            }

            checkResultList = new ArrayList<CheckResult>();

            supplierIds = new ArrayList<String>();
            for (Supplier supplier : supplierList) {
                supplierIds.add(supplier.getId());
            }

            final CountDownLatch count = new CountDownLatch(supplierList.size());
            checkItemThreadPool = Executors.newFixedThreadPool(iThreadNuber);
            List<Future<IChecker>> checkResultFutureList = new ArrayList<Future<IChecker>>();
            final Runnable showStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!progressBar.isDisposed()) {
                        progressBar.setSelection(selection);
                    }
                }
            };
            for (final Supplier supplier : supplierList) {
                Callable<IChecker> run = new Callable<IChecker>() {
                    @Override
                    public IChecker call() {
                        addSelection(1);
                        Display.getDefault().syncExec(showStatusRunnable);

                        // Each supplier's project data comes through the cache set in
                        // startCleanTender. An exception here fails that task, and it is logged
                        // when its future is read below.
                        ConstructProject constructProject = cacheListener.getSupplierConstructProject(
                                BusinessClearTenderItemComposite.this.tenderProject.getId(), supplier.getId());

                        addSelection(1);
                        Display.getDefault().syncExec(showStatusRunnable);
                        IChecker checker = BaseChecker.getCleanTenderChecker(tenderProject, supplier, evaluationStep,
                                dictionaryValue, null, constructProject, cacheListener);
                        // A failure inside startCheck is logged, but the checker is still
                        // returned, so the supplier stays in the list with whatever result it
                        // holds.
                        try {
                            checker.startCheck(constructProject);
                        } catch (Exception e) {
                            LOG.error("清标失败！", e);
                        }
                        count.countDown();
                        addSelection(1);
                        Display.getDefault().syncExec(showStatusRunnable);
                        return checker;
                    }

                };
                checkResultFutureList.add(checkItemThreadPool.submit(run));
            }
            // shutdown only stops new submissions; tasks already queued still run to completion.
            checkItemThreadPool.shutdown();

            // Futures are read in submission order, so checkerList follows supplierList order
            // whatever order the tasks finish in; get() blocks until each task completes.
            for (Future<IChecker> future : checkResultFutureList) {
                try {
                    IChecker checker = future.get();
                    if (checker != null) {
                        checkerList.add(checker);
                        CheckResult checkResult = checker.getCheckResult();
                        // Every fresh result is attributed to the current expert before saving.
                        checkResult.setUserId(expertUserId);
                        checkResultList.add(checkResult);
                    }
                } catch (Exception e) {
                    LOG.error("清标失败", e);
                }
            }
            // With no results the method returns before saving and before the final 10 progress
            // units.
            if (CollectionUtils.isNull(checkResultList)) {
                // 无清标结果则不保存
                return;
            }
            if (!isStop) {// 如果强制中断，则不保存清标结果
                checkResultService.saveBoqCheckResult(tenderProject.getId(), expertUserId, dictionaryValue.getId(),
                        checkResultList);
            }
            // Final step brings the bar to its maximum once saving is done or skipped.
            addSelection(10);
            Display.getDefault().syncExec(showStatusRunnable);
        }

    }

    /**
     * Rebuilds the result page from checkerList; it must run on the UI thread.
     */
    private void loadCheckResult() {
        // Old children are disposed first, so only one result composite ever exists in the page.
        for (Control control : cleanTenderResultComposite.getChildren()) {
            control.dispose();
        }
        businessClearTenderItemResultComposite = new BusinessClearTenderItemResultComposite(cleanTenderResultComposite,
                SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        businessClearTenderItemResultComposite.setLayout(gridLayout);
        businessClearTenderItemResultComposite.showCheckResult(tenderProject, evaluationStep, dictionaryValue,
                checkerList);
        // The result page reports back through this listener: a row opens the detail view, and
        // refresh(is) restarts a run with is as the forced-check flag.
        businessClearTenderItemResultComposite
                .addListener(new BusinessClearTenderItemResultComposite.ClickButtonListener() {
                    @Override
                    public void loadDetail(IChecker checker) {
                        loadCheckDetail(checker);
                    }

                    @Override
                    // 重新加载清标结果，并对相关数据进行重新获取
                    public void refresh(boolean is) {
                        startCleanTender(is, cacheListener);
                    }
                });
        showResultComposite();
    }

    public void refreshTableSize() {
        // Forwards only when a result page has been built and is still alive; before the first
        // load this does nothing.
        if (businessClearTenderItemResultComposite != null && !businessClearTenderItemResultComposite.isDisposed()) {
            businessClearTenderItemResultComposite.refreshTableSize();
        }
    }

    private void showResultComposite() {
        sl_staticComposite.topControl = cleanTenderResultComposite;
        cleanTenderResultComposite.layout();
        staticComposite.layout();
    }

    /**
     * External entry that opens the detail view straight from a stored result. The refresh and
     * view-result buttons are hidden because there may be no result page to return to. A cache
     * already held is kept, and the passed one is used only when none is set.
     */
    public void loadCheckDetail(final Supplier supplier, CheckResult checkResult, BillCheckerCache billCheckerCache) {
        if (cacheListener == null) {
            cacheListener = billCheckerCache;
        }
        WidgetUtils.setControlVisible(refreshBtn, false);
        WidgetUtils.setControlVisible(viewResultBtn, false);
        int index = 0;
        // The loop has no break, but supplier ids are compared for each entry, so the matching
        // index is what gets selected.
        for (Supplier s : supplierList) {
            if (supplier.getId().equals(s.getId())) {
                supplierCombo.select(index);
            }
            index++;
        }

        // Built from the stored result with no project data; the project is fetched only if the
        // detail check has to run.
        final IChecker checker = BaseChecker.getCleanTenderChecker(tenderProject, supplier, evaluationStep,
                dictionaryValue, checkResult, null, cacheListener);
        loadCheckDetail(checker);
    }

    /**
     * Shows one checker in the detail page. A null checker means "use the combo's current index",
     * and a given checker is located in supplierList by supplier id.
     */
    private void loadCheckDetail(IChecker checker) {
        // Without suppliers both navigation links are disabled and nothing is drawn.
        if (supplierList == null || supplierList.size() == 0) {// 供应商列表无供应商
            curSupplierIndex = 0;
            preSupplierBtn.setEnabled(false);
            nextSupplierBtn.setEnabled(false);
            return;
        }

        if (checker != null) {
            curSupplierIndex = 0;
            // If no supplier id matches, the index ends equal to the list size.
            for (Supplier s : supplierList) {
                if (s.getId().equals(checker.getSupplier().getId())) {
                    supplierCombo.select(curSupplierIndex);
                    break;
                }
                curSupplierIndex++;
            }
            supplierCombo.select(curSupplierIndex);
        } else {
            // A combo with nothing selected returns -1, which is treated as the first supplier.
            curSupplierIndex = supplierCombo.getSelectionIndex();
            if (curSupplierIndex < 0) {
                curSupplierIndex = 0;
            }
            checker = checkerList.get(curSupplierIndex);
        }
        // Navigation state: the first supplier disables "previous", and "next" is disabled when
        // there is one checker or the index is the last. For example, with 3 checkers and index 2,
        // next is off and previous is on.
        if (curSupplierIndex == 0) {
            if (checkerList.size() == 1) {
                nextSupplierBtn.setEnabled(false);
            } else {
                nextSupplierBtn.setEnabled(true);
            }
            preSupplierBtn.setEnabled(false);
        } else {
            if (curSupplierIndex == checkerList.size() - 1) {
                nextSupplierBtn.setEnabled(false);
            } else {
                nextSupplierBtn.setEnabled(true);
            }
            preSupplierBtn.setEnabled(true);
        }
        String errors = "";

        StringBuilder message = new StringBuilder();
        // The checkbox stays disabled until detail rows are known to exist; it is turned on again
        // below or by the background check.
        showErrorOnlyBtn.setEnabled(false);
        // The dictionary code picks both the detail widget and the rule text. Codes "05" and "06"
        // share one widget type. Because boqChecker is created only once, the first code seen
        // fixes its type.
        if ("01".equals(dictionaryValue.getDictValueCode())) {
            // 算术错误检查
            if (boqChecker == null) {
                boqChecker = new ArithmeticErrorItemListComposite(detailLoadComposite, SWT.NONE);
            }
            // The step parameter selects percentage mode or fixed-amount mode. A missing or zero
            // rate falls back to 5, giving "差额率超过[±5%]为算术错误。".
            String calculationError = (String) evaluationStep.getEvaluationParamByKey("calculationError");
            if (ObjectUtils.equals(calculationError, "calculationErrorRate")) {
                BigDecimal rate = (BigDecimal) evaluationStep.getEvaluationParamByKey("calculationErrorRate", BigDecimal.class);
                if (rate == null || rate.compareTo(BigDecimal.ZERO) == 0) {
                    rate = BigDecimal.valueOf(5);
                }

                message.append("差额率超过[");
                message.append("±").append(rate).append("%").append("]").append("为算术错误。");
            } else {
                BigDecimal value = (BigDecimal) evaluationStep.getEvaluationParamByKey("calculationErrorValue", BigDecimal.class);
                // A missing or zero amount falls back to 20, giving "差额超过[±20]元为算术错误。".
                if (value == null || value.compareTo(BigDecimal.ZERO) == 0) {
                    value = BigDecimal.valueOf(20);
                }
                message.append("差额超过[");
                message.append("±").append(value).append("]").append("元为算术错误。");
            }
            // 漏洞检查
        } else if ("00".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new ErrorLeakItemListComposite(detailLoadComposite, SWT.NONE);
            }
            // 固定费用对比
        } else if ("05".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new RatesCompeteItemListComposite(detailLoadComposite, SWT.NONE);
            }
            // 清单费率对比
        } else if ("06".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new RatesCompeteItemListComposite(detailLoadComposite, SWT.NONE);
            }
            // 材料规费费率对比
        } else if ("07".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new TaxFeesListComposite(detailLoadComposite, SWT.NONE);
            }
            // 查找无竞费用
        } else if ("04".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new UnCompeteItemListComposite(detailLoadComposite, SWT.NONE);
            }
            // 分析存货价格
        } else if ("02".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new InventoryPriceItemListComposite(detailLoadComposite, SWT.NONE);
            }

            BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep
                    .getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
            // The upper rate must be positive and the lower rate negative, otherwise 25 and -25
            // are used. For example, a configured maximum of 0 becomes 25.
            if (priceRateMaxRate == null || priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
                priceRateMaxRate = BigDecimal.valueOf(25);
            }

            BigDecimal priceRateMinRate = (BigDecimal) evaluationStep
                    .getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
            if (priceRateMinRate == null || priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {
                priceRateMinRate = BigDecimal.valueOf(-25);
            }

            message.append("差额率大于[").append(priceRateMaxRate).append("%").append("]为过高，小于[")
                    .append(priceRateMinRate).append("%").append("]为过低。");

            // 分析主要材料价格
        } else if ("03".equals(dictionaryValue.getDictValueCode())) {
            if (boqChecker == null) {
                boqChecker = new MaterialPriceItemListComposite(detailLoadComposite, SWT.NONE);
            }

            BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep
                    .getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
            if (priceRateMaxRate == null || priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
                priceRateMaxRate = BigDecimal.valueOf(25);
            }

            BigDecimal priceRateMinRate = (BigDecimal) evaluationStep
                    .getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
            if (priceRateMinRate == null || priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {
                priceRateMinRate = BigDecimal.valueOf(-25);
            }

            // Same defaults as code "02", but the text puts ± before the maximum and has no
            // brackets.
            message.append("差额率大于±").append(priceRateMaxRate).append("%").append("为过高，小于")
                    .append(priceRateMinRate).append("%").append("为过低。");
        }
        // The error text is built only when the checker holds a result; otherwise only the rule
        // message is shown.
        if (checker.getCheckResult() != null) {
            if (checker.getCheckResult().getErrorNum() > 0) {
                errors = "共[" + checker.getCheckResult().getErrorNum() + "]处错误。  ";
            } else {
                errors = "无错误。 ";
            }
        }

        // Shows whatever details already exist; a checker not yet run may show an empty list until
        // the background check below refreshes it.
        if (showErrorOnlyBtn.getSelection()) {
            boqChecker.listErrorOnlyCheckDetail(checker);
        } else {
            boqChecker.listCheckDetail(checker);
        }

        errorNumLabel.setText(message.toString() + "   " + errors);
        // Switches the stack to the detail page and re-lays out the host and the stack.
        sl_staticComposite.topControl = cleanTenderDetailComposite;
        detailLoadComposite.layout();
        staticComposite.layout();

        // 分类计算检测结果
        if (boqChecker != null) {
            // An empty detail tree means the checker has not run yet. The check runs on a new
            // thread while a progress dialog is opened, and the worker closes the dialog from the
            // UI thread when done.
            if (checker.getCheckResultDetailTreeList().size() == 0) {
                final IChecker newChecker = checker;
                final ProgressDialog synchShell = new ProgressDialog(getShell(),
                        "正在进行" + newChecker.getDictionaryValue().getDictValueName() + "...");
                Thread drawKTableThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ConstructProject constructProject = cacheListener
                                .getSupplierConstructProject(tenderProject.getId(), newChecker.getSupplier().getId());
                        try {
                            newChecker.startCheck(constructProject);
                        } catch (Exception e) {
                            LOG.error("", e);
                        }
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                // errorNumLabel being disposed means the composite was closed
                                // during the check, so nothing is updated.
                                if (!errorNumLabel.isDisposed()) {
                                    synchShell.close();
                                    showErrorOnlyBtn.setEnabled(true);
                                    // This count comes from getErrorCount, while the earlier text
                                    // used the CheckResult's error number.
                                    if (newChecker.getErrorCount() > 0) {
                                        showErrorOnlyBtn.setEnabled(true);
                                        errorNumLabel.setText(message.toString() + "   " + "共[" + newChecker.getErrorCount()
                                                + "]处错误。  ");
                                    } else {
                                        errorNumLabel.setText(message.toString() + "   " + "无错误。   ");
                                        // 无错误
                                        showErrorOnlyBtn.setEnabled(false);
                                    }
                                    if (showErrorOnlyBtn.getSelection()) {
                                        boqChecker.listErrorOnlyCheckDetail(newChecker);
                                    } else {
                                        boqChecker.listCheckDetail(newChecker);
                                    }
                                }
                            }
                        });
                    }
                });
                drawKTableThread.start();
                synchShell.open();
            } else {
                // Details already exist, so the filter checkbox is usable immediately.
                showErrorOnlyBtn.setEnabled(true);
            }
        }
    }

    // 选择供应商
    private void selectSupplierAction() {
        // The combo index is used directly as the checkerList index.
        curSupplierIndex = supplierCombo.getSelectionIndex();
        loadCheckDetail(checkerList.get(curSupplierIndex));
    }

    // 查看上一个或下一个供应商
    private void viewNextSupplier(int preOrNext) {
        // A step outside 0..size-1 does nothing. For example, index 0 with -1 gives -1 and is
        // ignored.
        if (curSupplierIndex + preOrNext < 0 || curSupplierIndex + preOrNext >= checkerList.size()) {
            // 点超前或向后查看超过了供应商数量与位置
        } else {
            // A forward step is taken when the next link is enabled; otherwise the step is taken
            // when the previous link is enabled.
            if (preOrNext > 0 && nextSupplierBtn.getEnabled()) {
                loadCheckDetail(checkerList.get((curSupplierIndex + preOrNext)));
            } else if (preSupplierBtn.getEnabled()) {
                loadCheckDetail(checkerList.get((curSupplierIndex + preOrNext)));
            }
        }
    }

    /**
     * Only one callback is held; a later call replaces the earlier one.
     */
    public void addCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts running workers, and stopCheck is sent to every checker built so
        // far. Iterating a copied array avoids iterating the synchronized list while workers may
        // still add to it.
        if (checkItemThreadPool != null) {
            checkItemThreadPool.shutdownNow();
        }
        if (checkerList != null && checkerList.size() > 0) {
            for (IChecker checker : checkerList.toArray(new IChecker[0])) {
                checker.stopCheck();
            }
        }
        // Set so a checkItemAction still running on another thread skips saving its results.
        isStop = true;
        super.dispose();
    }

    /**
     * Left empty so SWT's subclassing check performs no validation for this class.
     */
    @Override
    protected void checkSubclass() {
    }

}
