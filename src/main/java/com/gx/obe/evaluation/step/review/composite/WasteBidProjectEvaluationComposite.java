/*
 * Shows a bid-abandonment review for one tender project and, when the step's PARAM_WASTE_NEED_VOTE
 * parameter is true, lets the current expert cast one vote: code 02 from the 废标 button or 01 from
 * the 不废标 button. The constructor reads the project, step, expert and result from the parent's
 * data and builds the widgets. It then calls init, which decides which panels show and starts
 * refreshTenderInfo. That reload fills the project name, number, reason and status icon. For
 * voting steps it also calls refreshExpertVote, whose background thread polls every expert's
 * results once a second and hands the tallies to refreshVoteCount. A volatile refreshVote flag is
 * shared between that thread and disposal, which clears it through goBackAction.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.widget.thread.SyncRunnable;
import com.gx.obe.common.widget.thread.SyncThread;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 废标评审.
 *
 */
public class WasteBidProjectEvaluationComposite extends Composite {

    /**标段信息*/
    private TenderProjectEntity tenderProjectEntity;

    /**
     * 评审步骤
     */
    private EvaluationStep evaluationStep;


    /**
     * 当前Expert
     */
    private Expert CURRENT_EXPERT;
    /**
     * Saves the step's status once every expert has voted.
     */
    private EvaluationStepService evaluationStepService;

    /**
     * 评审完成监听
     */
    private ExpertEvaluationListener expertEvaluationListener;

    /**
     * 标段 服务
     */
    private TenderProjectService tenderProjectService;

    /**
     * 结果服务
     */
    private ExpertEvaluationResultService expertEvaluationResultService;
    /**
     * Root column that holds, in order, the scrolled info area, the vote buttons row and the
     * vote-result row. Rows are shown or removed by toggling GridData.exclude and visibility
     * together.
     */
    private Composite right_composite;
    private EButton voteYesBtn;
    private EButton voteNoBtn;
    /**
     * Content of the scrolled area; its computed size is passed to setMinSize after each text
     * change so the scrollbars match.
     */
    private Composite abandon_evaluation_table;
    private ExpertService expertService;
    private Composite composite;
    /**
     * Read-only text showing the project's effective memo as the abandonment reason.
     */
    private StyledText reasonText;
    /**
     * Row with the expert total and both vote tallies; it is excluded from layout when the step
     * needs no vote.
     */
    private Composite countComposite;
    private Label expertLabel;
    private Label wasteNoLable;
    private Label wasteYesLabel;
    /**
     * Info block with the project name and number; it is laid out again after refreshTenderInfo
     * changes their text, because the label sizes change.
     */
    private Composite composite_4;
    private Label tenderNameLabel;
    /**
     * Row holding the two vote buttons; it is hidden when voting is off, when this expert already
     * voted, or when a result was passed in.
     */
    private Composite voteOperatorComposite;
    /**需要投票*/
    private boolean needVote = false;
    /**废标票数*/
    private int wasteYesVoteCount = 0;
    /**不废标票数*/
    private int wasteNoVoteCount = 0;
    /**传入参数*/
    private Object result;
    /** 所有专家评审结果列表 */
    private List<ExpertEvaluationResult> expertEvaluationResultList = null;
    /**执行刷新*/
    private volatile boolean refreshVote;
    /**投票操作区是否可见*/
    private boolean voteOperatorVisible = true;
    /**计数显示的数字位数*/
    private int maxNum = 2;

	private Label tenderIdLabel;
	private ScrolledComposite scrolledComposite_1;
	/** 专家数 */
	private int expertCount = 0;
	/**
	 * Status image in the card's top-left corner: waste_no, waste_yes, or wasting while votes are
	 * being counted.
	 */
	private CLabel wasteStausBtn;
	private Composite wasteStausComposite;
	
	/**
	 * Both are created in init only when voting is on. Each copies its tally into the matching
	 * label's count data and redraws, and refreshVoteCount runs them through Display.syncExec.
	 */
	private Runnable wasteYesRunnable;
	private Runnable wasteNoRunnable;
	/**
	 * Row that takes the buttons' place after voting and shows which way the current expert voted.
	 */
	private Composite voteResultComposite;
	private Label voteResultLabel;
	/**
	 * Reads and writes the per-expert progress record for this step.
	 */
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
    /**
     * Create the composite.
     *
     * @param parent
     * @param style
     */
    public WasteBidProjectEvaluationComposite(Composite parent, int style) {
        super(parent, style);
        LogUtils.logClass(WasteBidProjectEvaluationComposite.class);
        // Two-column grid with no margins or spacing; right_composite is the only direct child, so
        // it fills the whole control.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        this.setLayout(gridLayout);
        this.tenderProjectService = new TenderProjectService();
        this.evaluationStepService = new EvaluationStepService();
        // On disposal, goBackAction clears refreshVote so the polling thread from
        // refreshExpertVote stops at its next check, and it notifies the listener.
        this.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                goBackAction();
            }
        });
        // The parent must carry these data entries before construction. init dereferences the
        // project and step, so a missing one fails there. A non-null result hides the vote
        // buttons. A null expert only skips the progress-record reads and writes.
        tenderProjectEntity = (TenderProjectEntity) parent.getData("tenderProject");
        evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
        CURRENT_EXPERT = (Expert) parent.getData("expert");
        result = parent.getData("result");

        right_composite = new Composite(this, SWT.NONE);
        right_composite.setBackground(SWTResourceManager.getColor(247, 247, 247));
        right_composite.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gl_right_composite = new GridLayout(1, true);
        gl_right_composite.marginHeight = 0;
        gl_right_composite.marginWidth = 0;
        right_composite.setLayout(gl_right_composite);
        right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Expands to fill the viewport, but setMinSize below keeps the content from shrinking past
        // its natural size, and that is when the scrollbars appear.
        scrolledComposite_1 = new ScrolledComposite(right_composite, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        scrolledComposite_1.setExpandHorizontal(true);
        scrolledComposite_1.setExpandVertical(true);

        abandon_evaluation_table = new Composite(scrolledComposite_1, SWT.NONE);
        GridLayout gl_abandon_evaluation_table = new GridLayout(1, false);
        gl_abandon_evaluation_table.marginHeight = 50;
        gl_abandon_evaluation_table.verticalSpacing = 0;
        gl_abandon_evaluation_table.horizontalSpacing = 0;
        gl_abandon_evaluation_table.marginWidth = 0;
        abandon_evaluation_table.setLayout(gl_abandon_evaluation_table);

        wasteStausComposite = new Composite(abandon_evaluation_table, SWT.NONE);
        wasteStausComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        wasteStausComposite.setLayout(new FormLayout());
        // Fixed 800-pixel-wide column, centred; the reason block and the count block use the same
        // width hint, so the three stack as one card.
        GridData gd_composite_1 = new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1);
        gd_composite_1.widthHint = 800;
        wasteStausComposite.setLayoutData(gd_composite_1);

        // A CLabel used only to hold an image. It is attached 3 pixels up and left of the form's
        // corner, so the status icon overlaps the info block's top-left edge.
        wasteStausBtn = new CLabel(wasteStausComposite, SWT.NONE);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.verticalSpacing = 0;
        gl_composite_2.horizontalSpacing = 0;
        gl_composite_2.marginHeight = 0;
        gl_composite_2.marginWidth = 0;
        wasteStausBtn.setLayout(gl_composite_2);
        FormData fd_composite_2 = new FormData();
        fd_composite_2.top = new FormAttachment(0, -3);
        fd_composite_2.left = new FormAttachment(0, -3);
        wasteStausBtn.setLayoutData(fd_composite_2);
        wasteStausBtn.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        wasteStausBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/waste_no.png"));

        // Stretches to all four form edges and fills the card, while the status image stays pinned
        // at the corner.
        composite_4 = new Composite(wasteStausComposite, SWT.NONE);
        FormData fd_composite_4 = new FormData();
        fd_composite_4.top = new FormAttachment(0);
        fd_composite_4.bottom = new FormAttachment(100);
        fd_composite_4.left = new FormAttachment(0);
        fd_composite_4.right = new FormAttachment(100);
        composite_4.setLayoutData(fd_composite_4);
        composite_4.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_composite_4 = new GridLayout(1, false);
        gl_composite_4.marginWidth = 50;
        gl_composite_4.marginHeight = 20;
        composite_4.setLayout(gl_composite_4);

        tenderNameLabel = new Label(composite_4, SWT.WRAP  );
        tenderNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
        tenderNameLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 1, 1));
        tenderNameLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
        // Placeholder text, replaced once refreshTenderInfo loads the project.
        tenderNameLabel.setText("项目名称");

        tenderIdLabel = new Label(composite_4, SWT.NONE);
        tenderIdLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));
        tenderIdLabel.setText("项目编号：");
        tenderIdLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        tenderIdLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);

        composite = new Composite(abandon_evaluation_table, SWT.NONE);
        composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 50;
        composite.setLayout(gl_composite);
        final GridData gd_composite = new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1);
        gd_composite.widthHint = 800;
        gd_composite.minimumHeight = 100;
        composite.setLayoutData(gd_composite);

        ESepator sep = new ESepator(composite, 0);
        sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        sep.setLineWidth(3);
        sep.setBackground(SWTResourceManager.getColor(240, 240, 240));

        Label label = new Label(composite, SWT.NONE);
        label.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        label.setForeground(ColorConstants.FONT_BLACK_COLOR);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        label.setText(Messages.WasteReason + ":");

        // Non-editable, wrapping display of the reason, indented 30 pixels with 10 pixels between
        // lines.
        reasonText = new StyledText(composite, SWT.WRAP | SWT.MULTI);
        reasonText.setLineSpacing(10);
        reasonText.setIndent(30);
        reasonText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        reasonText.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        reasonText.setForeground(ColorConstants.FONT_BLACK_COLOR);
        final GridData gd_reasonText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_reasonText.heightHint = 100;
        reasonText.setEditable(false);
        reasonText.setLayoutData(gd_reasonText);

        countComposite = new Composite(abandon_evaluation_table, SWT.NONE);
        countComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_countComposite = new GridLayout(1, false);
        gl_countComposite.marginWidth = 50;
        countComposite.setLayout(gl_countComposite);
        final GridData gd_countComposite = new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1);
        gd_countComposite.widthHint = 800;
        countComposite.setLayoutData(gd_countComposite);

        ESepator downsep = new ESepator(countComposite, 0);
        downsep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        downsep.setLineWidth(3);
        downsep.setLineStyle(3);
        downsep.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        // This overwrites the white background set just above, so the separator ends up light grey
        // like the top one.
        downsep.setBackground(SWTResourceManager.getColor(240, 240, 240));

        Composite expertComposite = new Composite(countComposite, SWT.NONE);
        // Six columns: a caption and a number label each for the expert total, the waste votes and
        // the keep votes.
        GridLayout gl_expertComposite = new GridLayout(6, false);

        expertComposite.setLayout(gl_expertComposite);
        GridData gd_expertComposite = new GridData(SWT.CENTER, SWT.FILL, false, true, 1, 1);
        expertComposite.setLayoutData(gd_expertComposite);

        Label label_1 = new Label(expertComposite, SWT.NONE);
        label_1.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_1.setText("专家总数:");

        // Its text is never set. The number is drawn as digit images by the paint listener from
        // init, which reads the label's count data; the same holds for the two tally labels.
        expertLabel = new Label(expertComposite, SWT.NONE);
        expertLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        expertLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
        expertLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        final GridData gd_espertCountText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_espertCountText.widthHint = 100;
        expertLabel.setLayoutData(gd_espertCountText);

        Label label_3 = new Label(expertComposite, SWT.NONE);
        label_3.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_3.setText("废标投票:");

        wasteYesLabel = new Label(expertComposite, SWT.NONE);
        wasteYesLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        wasteYesLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
        wasteYesLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        final GridData gd_text_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_text_3.widthHint = 100;
        wasteYesLabel.setLayoutData(gd_text_3);

        Label label_2 = new Label(expertComposite, SWT.NONE);
        label_2.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_2.setText("不废标投票:");

        wasteNoLable = new Label(expertComposite, SWT.NONE);
        wasteNoLable.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        wasteNoLable.setForeground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
        wasteNoLable.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        final GridData gd_text_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_text_2.widthHint = 100;
        wasteNoLable.setLayoutData(gd_text_2);
        scrolledComposite_1.setContent(abandon_evaluation_table);

        // Initial minimum size from the placeholder text; refreshTenderInfo recomputes it once the
        // real text arrives.
        scrolledComposite_1.setMinSize(abandon_evaluation_table.computeSize(-1, -1));

        voteOperatorComposite = new Composite(right_composite, SWT.NONE);
        voteOperatorComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        voteOperatorComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        voteOperatorComposite.setLayout(new GridLayout(3, false));

        voteYesBtn = new EButton(voteOperatorComposite, 32);
        voteYesBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        GridData gd_save_result_btn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        gd_save_result_btn.widthHint = 90;
        gd_save_result_btn.heightHint = 35;
        voteYesBtn.setLayoutData(gd_save_result_btn);
        // Sends code 02, the 废标 choice; the 不废标 button below sends 01. refreshExpertVote tallies
        // these same codes, and refreshVoteResult shows them.
        voteYesBtn.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                voteConfirmAction("02");
            }
        });
        voteYesBtn.setText("废标");

        voteNoBtn = new EButton(voteOperatorComposite, 32);
        voteNoBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        GridData gd_signBtn = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gd_signBtn.heightHint = 35;
        gd_signBtn.widthHint = 90;
        voteNoBtn.setLayoutData(gd_signBtn);
        voteNoBtn.setText("不废标");
        voteNoBtn.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                voteConfirmAction("01");
            }
        });
        
        // Created visible here, but init at once excludes and hides it; refreshVoteResult reveals
        // it.
        voteResultComposite = new Composite(right_composite, SWT.NONE);
        voteResultComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        voteResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        voteResultComposite.setLayout(new GridLayout(3, false));
        
        voteResultLabel = new Label(voteResultComposite, SWT.NONE);
        voteResultLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
        voteResultLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
        voteResultLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
        // Runs last because init toggles the layout data of voteResultComposite,
        // voteOperatorComposite and countComposite, so all three must already exist.
        init();
    }

    /**
     * A null or empty code leaves the row hidden. A code other than 02 or 01 reveals the row
     * without setting any text.
     */
    private void refreshVoteResult(String accessment) {
        if(accessment != null && accessment.length() > 0) {
            if ("02".equals(accessment)) {
                voteResultLabel.setText("您已投票：废标");
            } else if ("01".equals(accessment)) {
                voteResultLabel.setText("您已投票：不废标");
            }
            ((GridData) voteResultComposite.getLayoutData()).exclude = false;
            voteResultComposite.setVisible(true);
        }
    }
    /**
     * 根据评审流程与投票结果，判断是否能进行投票
     */
    private void init() {
        expertService = new ExpertService();
        expertEvaluationResultService = new ExpertEvaluationResultService();
        ((GridData) voteResultComposite.getLayoutData()).exclude = true;
        // Hidden by default; only the already-voted path below, or a fresh vote, shows it.
        voteResultComposite.setVisible(false);
        // The step parameter decides the whole mode. The cast unboxes the value, so a null
        // parameter value throws here.
        needVote = (Boolean) evaluationStep.getEvaluationParamByKey("PARAM_WASTE_NEED_VOTE", Boolean.class);
        // The buttons start hidden. They are shown only when voting is on, and hidden again if
        // this expert's step record says the vote is done.
        voteOperatorVisible = false;
        if (needVote) {
            voteOperatorVisible = true;
            // With no expert, nothing is read or logged, and the buttons stay visible unless a
            // result was passed.
            if (CURRENT_EXPERT != null) {
                ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(),
                        evaluationStep.getId(), CURRENT_EXPERT.getUserId());
                if (expertEvaluationStep != null) {
                    // Status 02 on the expert's record means this expert already voted, since
                    // voteConfirmAction writes 02 after inserting the vote. The first returned
                    // result supplies the code that is displayed.
                    if ("02".equals(expertEvaluationStep.getStepStatus())) {
                        voteOperatorVisible = false;
                        List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(),
                            evaluationStep.getId(), Constants.USER.getId());
                        if(expertEvaluationResultList != null && expertEvaluationResultList.size() > 0) {
                            refreshVoteResult(expertEvaluationResultList.get(0).getAccessment());
                        }
                    }
                } else {
                    // No record means a first visit: the entry is logged and a record is written
                    // with status 01. A later visit finds 01 and keeps the buttons shown.
                    ActionLogUtils.addServerLog(tenderProjectEntity.getId(), "进入" + evaluationStep.getStepName(), Constants.USER.getUserName());
                    expertEvaluationStepService.updateExpertEvaluationStatus("01",
                            tenderProjectEntity.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
                }
            }
        }

        // A non-null result hides the buttons whatever the voting state, so a screen opened with a
        // result only displays.
        if (!voteOperatorVisible || result != null) {
            ((GridData) voteOperatorComposite.getLayoutData()).exclude = true;
            voteOperatorComposite.setVisible(false);
        }

        if (needVote) {


            // One listener instance serves all three count labels. Its size fields and digit array
            // persist between paints and are reset from each label's own count, and it also
            // rewrites the shared maxNum field.
            PaintListener paintListener = new PaintListener() {
                int num_width = 30;
                int num_height = 35;
                int num_sep_width = 0;
                double widthHeightRate = 0.5;
                /*计数的各位数字*/
                String[] countTime = new String[maxNum];
                final Image blueEmptyImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/time/blue_e.png");
                final Image redEmptyImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/time/red_e.png");
                @Override
                public void paintControl(PaintEvent event) {
                    Label control = (Label) event.getSource();
                    // The count data is the decimal string set by refreshExpertVote or by the
                    // tally runnables; red data marks the waste-vote label, which gets red digits.
                    String curCountStr = (String) control.getData("count");
                    boolean isRedImage = control.getData("red") != null;
                    if (curCountStr == null) {
                        curCountStr = "0";
                    }
                    // The digit count is the string length, with a minimum of one slot, so an
                    // empty string still gets one blank slot.
                    maxNum = curCountStr.length() > 0 ? curCountStr.length() : 1;
                    // The array is reused across labels and paints, and is only reallocated when
                    // the digit count differs, for example going from "7" to "12".
                    if (countTime != null && countTime.length != curCountStr.length()) {
                        countTime = new String[maxNum];
                    }
                    // Fills digits from the right. For "12", i=0 takes substring(1,2)="2" into
                    // slot 1, and i=1 takes "1" into slot 0. An empty string leaves its slot
                    // empty, and that slot is drawn as the blank image.
                    for (int i = 0; i < maxNum; i++) {
                        if (i < curCountStr.length()) {
                            countTime[maxNum - 1 - i] = curCountStr.substring(curCountStr.length() - i - 1, curCountStr.length() - i);
                        } else {
                            countTime[maxNum - 1 - i] = "";
                        }

                    }
                    Image emptyImage = isRedImage ? redEmptyImage : blueEmptyImage;

                    // The blank image's aspect ratio and width set the digit size; without that
                    // image, the values from the previous paint remain.
                    if (emptyImage != null) {
                        widthHeightRate = (double) emptyImage.getBounds().width / emptyImage.getBounds().height;
                        num_width = emptyImage.getBounds().width;
                    }
                    Rectangle bounds = control.getBounds();
                    // Fits the digits into the label: width is capped at an equal share, height
                    // follows the ratio, and if that is too tall the height is capped and the
                    // width recomputed. Example: a 100x40 label, 2 digits, image 30 wide at ratio
                    // 0.5. Width is min(50,30)=30 and height 60, which exceeds 40, so height
                    // becomes 40 and width 20.
                    num_width = Math.min(bounds.width / maxNum, num_width);
                    num_height = (int) (num_width / widthHeightRate);
                    if (num_height > bounds.height) {
                        num_height = bounds.height;
                        num_width = (int) (bounds.height * widthHeightRate);
                    }
                    // Centres the row: with those numbers, x = (100 - 0 - 2*20)/2 = 30. y is
                    // centred, never negative, plus one pixel.
                    int x = (bounds.width  - (maxNum - 1) * num_sep_width - maxNum * num_width) / 2;
                    int y = Math.max((bounds.height - num_height) / 2, 0) + 1;
                    Image image;
                    for (int i = 0; i < countTime.length; i++) {
                        String num = countTime[i];
                        image = emptyImage;
                        // Each digit loads icons/time/red_N.png or blue_N.png, and empty slots
                        // keep the blank image. A null image is skipped, but x still advances.
                        if (num.length() > 0) {
                            image = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/time/" + (isRedImage ? "red_" : "blue_") + num + ".png");
                            event.gc.setAlpha(-1);
                        }
                        if (image != null) {
                            Rectangle rectangle = image.getBounds();
                            event.gc.drawImage(image, 0, 0, rectangle.width, rectangle.height, x, y, num_width, num_height);
                        }
                        x += num_width;
                        if (i > 0) {
                            x += num_sep_width;
                        }
                    }
                }
            };
            expertLabel.addPaintListener(paintListener);
            wasteNoLable.addPaintListener(paintListener);
            // Only the waste-yes label gets red data, so only its digits use the red image set.
            wasteYesLabel.setData("red", "red");
            wasteYesLabel.addPaintListener(paintListener);
            wasteYesRunnable = new Runnable() {

                @Override
                public void run() {
                    // Disposed labels are skipped because these run from the polling thread, which
                    // may outlive the screen by one poll. A tally of zero is not written, so the
                    // label keeps its previous count and shows 0 while it has none.
                    if (!wasteYesLabel.isDisposed() && wasteYesVoteCount > 0) {
                        wasteYesLabel.setData("count", wasteYesVoteCount + "");
                        wasteYesLabel.redraw();
                    }
                }
            };
            wasteNoRunnable = new Runnable() {

                @Override
                public void run() {
                    if (!wasteNoLable.isDisposed() && wasteNoVoteCount > 0) {
                        wasteNoLable.setData("count", wasteNoVoteCount + "");
                        wasteNoLable.redraw();
                    }
                }
            };
        } else {
            ((GridData) countComposite.getLayoutData()).exclude = true;
            countComposite.setVisible(false);
        }

        // Called last, after needVote is set, because the widget half of the reload reads it.
        this.refreshTenderInfo();
    }

    /**
     * threadRun reloads the project by id into the shared tenderProjectEntity; asyncExec then
     * applies the fresh values to the widgets.
     */
    private void refreshTenderInfo() {

        new SyncThread(new SyncRunnable(tenderNameLabel) {

            @Override
            public void threadRun() {
                tenderProjectEntity = tenderProjectService.getById(tenderProjectEntity.getId());
            }

            @Override
            public void asyncExec() {
                tenderNameLabel.setText(tenderProjectEntity.getTenderName());

                tenderIdLabel.setText("项目编号：" + tenderProjectEntity.getTenderNo());
                reasonText.setText(ObjectUtils.getObjString(tenderProjectEntity.getEffectiveMemo()));
                // Effective type 02, the code refreshVoteCount stores for a waste majority, shows
                // waste_yes; any other value shows waste_no.
                if (ObjectUtils.equals("02", tenderProjectEntity.getEffectiveType())) {
                    wasteStausBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/waste_yes.png"));
                } else {
                    wasteStausBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/waste_no.png"));
                }
                // The name and number text changed, so the block is laid out again to resize them.
                composite_4.layout();
                // Voting steps start the tally, which switches the icon to wasting until a
                // majority is found.
                if (needVote) {
                    refreshExpertVote();
                } else {
                    ((GridData) countComposite.getLayoutData()).exclude = true;
                    countComposite.setVisible(false);
                }
                // Recomputes the scrolled minimum size for the new text lengths.
                scrolledComposite_1.setMinSize(abandon_evaluation_table.computeSize(-1, -1));
            }

        }).start();

    }

	/**
	 * Runs from refreshTenderInfo's asyncExec. It fetches and shows the step's expert count, marks
	 * the status as wasting, resets both tallies and starts the poller. Because the tallies are
	 * reset to zero, the first poll pushes any non-zero tally to the labels.
	 */
	private void refreshExpertVote() {
		this.expertCount = expertService.getEvaluationStepExpertCount(
				this.tenderProjectEntity.getId(), evaluationStep);
		this.wasteStausBtn.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/wasting.png"));
		this.expertLabel.setData("count", expertCount + "");
		this.expertLabel.redraw();
		wasteYesVoteCount = 0;
		wasteNoVoteCount = 0;
		// Set before the thread starts; it is cleared by goBackAction, by the completion branch
		// and by any exception.
		refreshVote = true;
		// 等待投票结果
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Fetches every expert's results for the step once a second, until the flag clears
				// or all votes are in.
				while (refreshVote) {
					try {
						expertEvaluationResultList = expertEvaluationResultService
								.getStepAllExpertEvaluationResultList(
										tenderProjectEntity.getId(),
										evaluationStep.getId());
						if (expertEvaluationResultList != null) {
							int curWasteYesVoteCount = 0;
							int curWasteNoVoteCount = 0;
							// Counts 02 as a waste vote and 01 as a keep vote; any other code
							// counts toward neither, so it never helps finish the step.
							for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
								if ("02"
										.equals(expertEvaluationResult
												.getAccessment())) {
									curWasteYesVoteCount++;
								} else if ("01"
										.equals(expertEvaluationResult
												.getAccessment())) {
									curWasteNoVoteCount++;
								}
							}
							// Every poll passes its tallies to refreshVoteCount, which judges the
							// majority and updates the labels.
							refreshVoteCount(expertCount, curWasteYesVoteCount,
									curWasteNoVoteCount);
							// Ends once the counted votes reach the expert total. Example: 3
							// experts with 2 waste and 1 keep gives 3 >= 3, so the step is saved
							// with status 02. With an expert count of zero, only the flag stops
							// the loop.
							if (expertCount > 0
									&& curWasteYesVoteCount
											+ curWasteNoVoteCount >= expertCount) {
								refreshVote = false;
								evaluationStep
										.setStepStatus("02");
								evaluationStepService.updateAssignProperty(
										evaluationStep,
										new String[] { "stepStatus" });
								break;
							}
						}
						Thread.sleep(1000);
					} catch (Exception e) {
						// Any failure, whether a service error or an interrupted sleep, stops
						// polling and leaves the displayed tallies as they were.
						refreshVote = false;
					}
				}
			}
		}).start();

	}

    /**
     * 每步评审 投票结果
     * @param accessment
     */
	private void voteConfirmAction(String accessment) {
		// Each call inserts a new result with a fresh id, holding this expert's code for the step.
		ExpertEvaluationResult expertEvaluationResult = new ExpertEvaluationResult();
		expertEvaluationResult.setId(UuidUtils.getUUID());
		expertEvaluationResult.setStepId(evaluationStep.getId());
		expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
		// Requires CURRENT_EXPERT to be set; a null expert throws here.
		expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
		expertEvaluationResult.setAccessment(accessment);
		expertEvaluationResultService.insert(expertEvaluationResult);
		// Marks the expert's record 02 after the insert; init checks this status to hide the
		// buttons on a later visit.
		expertEvaluationStepService.updateExpertEvaluationStatus("02", tenderProjectEntity.getId(),
			evaluationStep, CURRENT_EXPERT.getUserId());
		// Hiding and excluding the buttons at once blocks a second vote on this screen.
		// right_composite is then laid out again so the result row takes their place.
		voteOperatorComposite.setVisible(false);
		((GridData) voteOperatorComposite.getLayoutData()).exclude = true;
		refreshVoteResult(accessment);
		right_composite.layout();
	}

    /**
     *
     * 刷新投票个数，过半数时判定废标结果
     * @param curExpertCount
     * @param curWasteYesVoteCount
     * @param curWasteNoVoteCount
     */
    private void refreshVoteCount(int curExpertCount, int curWasteYesVoteCount, int curWasteNoVoteCount) {
        // Runs on the polling thread. A majority means strictly more than expertCount/2 in integer
        // division. With 5 experts, 5/2=2, so 3 waste votes decide 02. 4 experts also need 3, and
        // a 2-2 split decides nothing. Waste is checked first, so it wins if both counts exceed
        // half.
        boolean hasResult = false;
        if (curWasteYesVoteCount > expertCount / 2) {
            // Sets the entity's effective type, which is saved below; refreshTenderInfo maps 02 to
            // the waste_yes icon.
            tenderProjectEntity.setEffectiveType("02");
            hasResult = true;
            // syncExec blocks the poller until the icon is set on the UI thread; the disposed
            // check covers a screen closed in the meantime.
            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    if (!wasteStausBtn.isDisposed()) {
                        wasteStausBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/waste_yes.png"));
                    }
                }

            });
        } else if (curWasteNoVoteCount > expertCount / 2) {
            tenderProjectEntity.setEffectiveType("01");
            hasResult = true;

            Display.getDefault().syncExec(new Runnable() {

                @Override
                public void run() {
                    if (!wasteStausBtn.isDisposed()) {
                        wasteStausBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/waste_no.png"));
                    }
                }

            });
        }
        // Only a changed tally is pushed to its label, so redraws happen only on polls where a
        // count moved.
        if (curWasteYesVoteCount != wasteYesVoteCount) {
            wasteYesVoteCount = curWasteYesVoteCount;
            Display.getDefault().syncExec(wasteYesRunnable);
        }
        if (curWasteNoVoteCount != wasteNoVoteCount) {
            wasteNoVoteCount = curWasteNoVoteCount;
            Display.getDefault().syncExec(wasteNoRunnable);
        }
        // Saves id and effectiveType on every poll that finds a majority, so the write repeats
        // each second until the loop stops.
        if (hasResult) {
            tenderProjectService.updateAssignProperty(tenderProjectEntity, new String[] { "id", "effectiveType" });
        }
    }

    /**
     * 回退动作，停止刷新并通知监听器
     */
    private void goBackAction() {
        // The polling thread reads this volatile flag at the top of each loop, so a poll already
        // under way still completes.
        refreshVote = false;
        // The listener is told complete whenever the control is disposed, whether or not a vote
        // was cast.
        if (expertEvaluationListener != null) {
            expertEvaluationListener.complete();
        }
    }
    /**
     * 设置评审完成监听器
     * @param expertEvaluationListener
     */
    public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
        // Only one listener is kept; a later call replaces it.
        this.expertEvaluationListener = expertEvaluationListener;
    }

    /**
     * Empty override so SWT allows this Composite subclass.
     */
    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
