/*
 * Shows one expert's compliance review of the suppliers as an editable KTable grid: a pass ("01")
 * or fail ("02") for each leaf evaluation factor, plus a conclusion per supplier. refresh loads
 * the step's factors and this expert's saved results into two maps keyed by supplier id, decides
 * which suppliers are reviewed, and draws the grid in one of two orientations chosen by
 * Constants.FACTOR_IS_HORIZONTAL. Cell edits, the detail dialog, quick fill and the import dialogs
 * all write into those same maps and recompute the conclusion. Saving, auto-save, the submit
 * checks and submission then read the maps. refresh must run before any other public method,
 * because it sets the project, step, user, maps and table that the other methods use.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.dialog.InputDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationFactorEnum;
import com.gx.obe.evaluation.step.dialog.ComplianceEvaluationDialog;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.evaluation.step.dialog.ImportHistoryScoreResultDialog;
import com.gx.obe.evaluation.step.dialog.ImportOtherExpertEvaluationResultDialog;
import com.gx.obe.evaluation.step.inter.IEvaluationTable;
import com.gx.obe.evaluation.step.listener.EvaluationSupplierFactorListener;
import com.gx.obe.evaluation.step.listener.ImportEvaluationResultListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.Keys;
import com.gx.obe.util.utils.ListSortUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.security.Cert;
import com.gx.security.CertEnum;
import com.gx.security.CertUtil;
import com.gx.security.CertValidator;
import com.gx.security.NowTimeUtils;
import com.gx.security.SecurityRuntimeException;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellMouseRightAdapter;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CellTooltipRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EMenu;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 资格性评估步骤页面
 */
public class ComplianceEvaluationTableComposite extends Composite implements
		IEvaluationTable {
	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;// 评审环节
	private TenderProjectRuleEntity projectRule;// 招标项目规则
	/**
	 * Loads the popup-menu icons; dispose releases them through disposite.
	 */
	private ImageResolver imageResolver = new ImageResolver();

	private Composite evaluationComposite;
	private Composite composite_5;
	private Composite evaluationTableComposite;
	private Composite composite_9;
	/**
	 * Opinion box for the factor cell last clicked; showFactorEvaluationOpinion binds the result
	 * object to it with setData, and mouseExit writes the text back into that object.
	 */
	private Text factor_evaluation_opinion;
	/**
	 * Read-only style panel showing the selected factor's name and explanation, built with style
	 * ranges in resultClickEventAction.
	 */
	private StyledText evaluation_factor_memo;
	/** 因子列表 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	/** 因子树代，最大级别 */
	private int maxLevel = 1;
	/** 参与评审的评审供应商列表 */
	private List<Supplier> evalSupplierList = new ArrayList<Supplier>();
	/** 未参与评审的评审供应商列表 */
	private List<Supplier> notEvalSupplierList = new ArrayList<Supplier>();
	
	/**
	 * Recreated by each draw method; the previous table is disposed first, so listeners and the
	 * model never outlive one orientation or redraw.
	 */
	private KTable resultKTable;
	/**
	 * Replaced together with resultKTable; every renderer reads fixed row and column counts from
	 * it to map a cell to a supplier or factor index.
	 */
	private CommonKtableCModel commKTableModel;
	/**
	 * Last cell clicked or right-clicked, stored as table coordinates including header cells; menu
	 * actions use it to lock a row and to redraw a single cell. refresh resets both to 0.
	 */
	private int curRow = 0;// 选择行
	private int curCol = 0;// 选择列

	/** 是否有数据发生变更 */
	private boolean resultChanged = false;
	/** 自动保存分钟 */
	private Integer autoSaveMinTime = 0;
	/** 自动保存线程实例 */
	private Thread autoSaveThread;
	private Logger LOG = Logger.getLogger(ComplianceEvaluationTableComposite.class);//记录日志;
	/**
	 * Header text for the supplier column or row, looked up by tender type so the label can differ
	 * between tender types.
	 */
	private String supplierName;//供应商名称;
	/** 导入的结果设置为蓝色 */
    private Color importColor = SWTResourceManager.getColor(SWT.COLOR_BLUE);//导入的结果设置为蓝色
    /** 一致性评审项与其他专家结果一致时的背景色 */
    private Color rightBgColor = SWTResourceManager.getColor(194, 236, 150);
    /** 一致性评审项与其他专家结果不一致时的背景色 */
    private Color errorBgColor = SWTResourceManager.getColor(255, 153, 153);
    /** 内容字体颜色map */
    private Map<String, Color> contentForegroundMap = new HashMap<String, Color>();

    // 供应商评审因子结果Map
 	private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;
 	// 供应商评审结果Map
 	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
 	// 认证登录人员
 	private AuthUser curUser;
 	// 评审点击操作监听
 	private EvaluationSupplierFactorListener evaluationSupplierFactorListener;
 	
	/** 审查的结论“通过”的文字 */
 	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
 	/** 审查的结论“不通过”的文字 */
 	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;
 	/** 字体大小 */
 	private int fontSize = 9;
 	/** 是否以投标编号作为序号显示 */
 	private boolean indexIsBidNumber = false;
 	/** 因子名称最长显示长度 */
 	private int maxFactorNameLength = -1;
 	/** 是否可以手动调整结论(通过/不通过) */
 	private boolean allowEditConclusion = false;
 	/** 是否已点击“我已知悉”关闭提示 */
 	private boolean iKnowTips = false;
 	/**
 	 * Red tip banner, created lazily by openOrCloseEvaluationTips and disposed when another factor
 	 * is selected or the user dismisses it.
 	 */
 	private Composite tipsComposite;
 	/** 判定不合格所需的偏离条款数量 */
	private int unqualifiedDeviateClauseCount = 1;

	/**
	 * Created lazily in checkSubmit, the only place it is used.
	 */
	private ExpertService expertService;
	private ExpertEvaluationStepService expertEvaluationStepService;
	/**
	 * Created in initEvaluationResult if absent; refreshObjectiveBackgroundMap and checkSubmit
	 * rely on it, so refresh must have run first.
	 */
	private EvaluationFactorResultService evaluationFactorResultService;
	private EvaluationFactorService evaluationFactorService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	// 供应商开标结果 服务类
	private SupplierOpeningResultService supplierOpeningResultService;

	/** 一致性评审项因子ID */
	private Map<String, String> objectiveFactorIdMap = new HashMap<String, String>();
	/**
	 * Keyed by (supplierId, factorId) and filled on the UI thread from the colours computed in
	 * refreshObjectiveBackgroundMap.
	 */
	private final Map<Keys, Color> objectiveBackgroundMap = new HashMap<Keys, Color>();
	/**是否对一致性评审项进行检查 */
	private boolean sameScoreCheck = true;
	/**必须合格的供应商数量 */
	private int mustConformSupplierCount;

	/** 自动保存线程 */
	Runnable autoSave = new Runnable() {
		// Auto-save loop: while the interval is positive it sleeps that many minutes, then saves
		// on the UI thread if anything changed. For example, an interval of 5 sleeps 5*1000*60 =
		// 300000 ms between checks. An interrupt only cuts the sleep short. The loop ends once
		// autoSaveMinTime is no longer positive, which is checked after each wake-up.
		public void run() {
			while (autoSaveMinTime > 0) {
				try {
					Thread.sleep(autoSaveMinTime * 1000 * 60);// 每n分钟启动一次保存
				} catch (InterruptedException e) {
				}

				// syncExec blocks this thread until the UI thread has run the block, so the save
				// and the dispose check touch widgets and the shared maps only on the UI thread.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if(resultKTable == null || resultKTable.isDisposed()){
							// Setting the interval to -1 makes the while condition fail, so the
							// thread ends once the table is gone instead of looping against a
							// disposed composite.
							ComplianceEvaluationTableComposite.this.autoSaveMinTime = -1;
							return;
						}
						
						// 判断是否有修改数据
						if (resultChanged) {
							LOG.debug(new Date() + "自动保存");//记录日志;
							saveEvaluationFactorResult();
						}
					}
				});
			}

		}
	};

	static {
		// Runs once when the class is loaded. It verifies the signature of a license certificate
		// file against an embedded public key, then checks the expiry date and, unless the
		// certificate is a trial one, the motherboard serial and MAC address. Every failure,
		// including a missing or unreadable file, ends as a SecurityRuntimeException. That makes
		// class initialization fail, so this composite cannot be created.
		try {
			// Hex-encoded public key; decodeHex turns it into the bytes for the X.509 key spec
			// below.
			String publicKey = "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a0381850002818100def368b8757ce205e46b76640e4886cbd1604753a90cb07527b834a65e83b4f21b97ef443097e882e7c18dea3daea499e31201fa8e4df0f36b0cc00a64a01ccdd831f2856b7549f0eae5d7150fe5800e40bb3b25e3b2a38c51b3f07edd6c90b6f3db70ac12bc11d480cbcaa23a9f30f4db77c0928f3faf477f5e672f43a42a73";
			byte[] pub = CertUtil.decodeHex(publicKey);
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pub);
			KeyFactory keyFactory = KeyFactory
					.getInstance(CertEnum.KEY_INIT_CODE);
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			Signature sig = Signature.getInstance(CertEnum.SIGN_RNG_NAME);
			sig.initVerify(pubKey);

			// 获取授权证书
			File licenseFile = new File(FileConstants.PRODUCT_ROOT
					+ CertValidator.getInstance().getSequence() + ".cer");
			// The certificate file is named after CertValidator's sequence under the product root;
			// only its first line is read and Base64-decoded into XML.
			BufferedReader in = new BufferedReader(
					new FileReader(licenseFile));
			String certificateXml = CertUtil.decodeBase64(in.readLine());
			in.close();
			Cert certificate = CertUtil.fromXML(certificateXml);

			// The signature is checked over the certificate's signed data field, with the stored
			// signature hex-decoded before verify.
			sig.update(certificate.getSignnatureData());

			boolean flag = sig.verify(CertUtil
					.decodeHex(certificate.getSignature()));

			if (!flag) {
				throw new SecurityRuntimeException("您的授权证书无效 ，请与" + certificate.getIssuer() + "联系。");
			}

			// 时效性验证
			if (certificate.getExpiresDate().before(NowTimeUtils.getNowDate())) {
				throw new SecurityRuntimeException("您的授权证书已过期，请与" + certificate.getIssuer() + "联系。");
			}

			// valMac stays true unless the certificate type contains the trial type, in which case
			// both device checks below are skipped.
			boolean valMac = true;
			// 试用版不验证
			if (certificate.getCertType().getType()
					.contains(Cert.CertType.TRIAL.getType())) {
				valMac = false;
			}

			// 主板SN验证
			if (valMac && certificate.getMotherBoardSN() != null
					&& !certificate.getMotherBoardSN().contains(CertValidator.getInstance().getMotherBoardSN())) {
				throw new SecurityRuntimeException("不是当前设备SN的授权文件，请与" + certificate.getIssuer() + "联系。");
			}

			// MAC地址验证
			if (valMac && certificate.getMac() != null
					&& !certificate.getMac().contains(CertValidator.getInstance().getMac())) {
				throw new SecurityRuntimeException("不是当前设备的授权文件，请与" + certificate.getIssuer() + "联系。");
			}
		} catch (Exception e) {
			// Wraps every exception, including the SecurityRuntimeExceptions thrown above, so the
			// caller always sees this one exception type.
			throw new SecurityRuntimeException(e);// 您的授权证书无效
		}
	}

	/**
	 * Builds only the fixed frame: a table area on top, a separator, then a strip holding the
	 * factor memo panel and the opinion box. The KTable itself is created later by the draw
	 * methods inside evaluationTableComposite. The services that do not depend on refresh are
	 * created here.
	 */
	public ComplianceEvaluationTableComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		evaluationComposite = new Composite(this, SWT.NULL);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);

		evaluationTableComposite = new Composite(evaluationComposite,
				SWT.NONE);
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 1, 1));

		ESepator factor_sep = new ESepator(evaluationComposite, SWT.NONE);
		factor_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		factor_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		GridLayout gl_composite_5 = new GridLayout(3, false);
		gl_composite_5.marginHeight = 1;
		gl_composite_5.marginWidth = 1;
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.horizontalSpacing = 0;
		composite_5.setLayout(gl_composite_5);
		composite_5.setBackgroundMode(SWT.INHERIT_FORCE);

		evaluation_factor_memo = new StyledText(composite_5, SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);
		evaluation_factor_memo.setFont(SWTResourceManager.getFont(
				"微软雅黑", 10, SWT.NONE));
		evaluation_factor_memo.setText("");
		GridData gd_evaluation_factor_memo = new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1);
		gd_evaluation_factor_memo.heightHint = 58;
		gd_evaluation_factor_memo.widthHint = 500;
		evaluation_factor_memo.setLayoutData(gd_evaluation_factor_memo);

		composite_9 = new Composite(composite_5, SWT.BORDER);
		composite_9.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false,
				true, 1, 1));
		GridLayout gl_composite_9 = new GridLayout(1, false);
		gl_composite_9.marginWidth = 0;
		gl_composite_9.verticalSpacing = 0;
		gl_composite_9.horizontalSpacing = 0;
		gl_composite_9.marginHeight = 0;
		composite_9.setLayout(gl_composite_9);

		factor_evaluation_opinion = new Text(composite_9, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The opinion is copied into the bound result only when the pointer leaves the box, not on
		// each keystroke, so text typed is stored once the mouse moves out.
		factor_evaluation_opinion.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				setFactorEvaluationOpinion();
			}
		});
		factor_evaluation_opinion.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		factor_evaluation_opinion.setTextLimit(500);
		factor_evaluation_opinion.setText("");
		GridData gd_evaluationOpinionText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluationOpinionText.heightHint = 24;
		gd_evaluationOpinionText.widthHint = 200;
		factor_evaluation_opinion.setLayoutData(gd_evaluationOpinionText);
		// Paints an icon and a prompt over the box while its trimmed text is empty; the prompt
		// starts 3 pixels right of the icon's width.
		factor_evaluation_opinion.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (factor_evaluation_opinion.getText().trim().length() == 0) {
					Image image = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/edit_input.png");
					e.gc.setForeground(SWTResourceManager.getColor(80, 80, 80));
					e.gc.drawText(Messages.Tips_enterOpinioForCurFactor, image.getBounds().width + 3, 1);
					e.gc.drawImage(image, 1, 1);
				}
			}
		});
		// expertEvaluationStepService, evaluationFactorResultService and expertService are created
		// lazily elsewhere instead of here.
		evaluationFactorService = new EvaluationFactorService();
		this.expertEvaluationResultService = new ExpertEvaluationResultService();
		// 供应商开标结果 Service
		this.supplierOpeningResultService = new SupplierOpeningResultService();
	}

	/**
	 * Loads a step for one expert and redraws everything. The order matters: context fields and
	 * step parameters are set first, because initEvaluationResult reads
	 * unqualifiedDeviateClauseCount, mustConformSupplierCount and indexIsBidNumber. The table is
	 * drawn only after the maps and evalSupplierList exist. Auto-save and the background
	 * consistency check start last, since they read the maps.
	 */
	public void refresh(TenderProjectEntity tenderProject,
			TenderProjectRuleEntity projectRule, AuthUser user,
			EvaluationStep evaluationStep, List<Supplier> supplierList,
			EvaluationSupplierFactorListener evaluationSupplierFactorListener) {
		this.tenderProject = tenderProject;
		this.projectRule = projectRule;
		this.curUser = user;
		this.evaluationStep = evaluationStep;
		this.evaluationSupplierFactorListener = evaluationSupplierFactorListener;
		this.supplierName = I18N.getString("supplierName", this.tenderProject.getTenderType());
		// Marks data as changed so the next save after entering the step writes, even if the user
		// edits nothing.
		resultChanged = true;
		// 当前选择置0
		curRow = 0;
		curCol = 0;
		
		if (this.expertEvaluationStepService == null) {
			this.expertEvaluationStepService = new ExpertEvaluationStepService();
		}

		// 添加日志
		ActionLogUtils.addServerLog(tenderProject.getId(), "进入" + evaluationStep.getStepName(), curUser.getUserName());
		// Records status code "01" for this expert and step through the step service each time the
		// step is entered.
		this.expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep, curUser.getId());
		
		// Bid numbers are used as row or column numbers only when the parameter is the string
		// "01"; initEvaluationResult turns this back off if any supplier lacks a bid number.
		Object indexIsBidNumberObj = this.evaluationStep.getEvaluationParamByKey("PARAM_INDEX_IS_BIDNUMBER");
		this.indexIsBidNumber = false;
		if (indexIsBidNumberObj != null
				&& indexIsBidNumberObj.equals("01")) {
			this.indexIsBidNumber = true;
		}
		
		// 是否可以编辑结论
		allowEditConclusion = (Boolean)this.evaluationStep.getEvaluationParamByKey("PARAM_ALLOW_EDIT_CONCLUSION", Boolean.class, false);
		// When manual conclusions are allowed, both the displayed conclusion and the conclusion
		// radio items switch to fixed pass/fail wording instead of the Messages texts.
		if(allowEditConclusion){
			allowEditConclusion = true;
			EVAL_ACCESSMENT_YES = "通过";
			EVAL_ACCESSMENT_NO = "不通过";
		}
		
		// 不合格的偏离条款数量
		unqualifiedDeviateClauseCount = (Integer) this.evaluationStep.getEvaluationParamByKey("UNQUALIFIED_DEVIATE_CLAUSE_COUNT", Integer.class, 1);

		// N for early elimination by evaluation price; 0 or less means every supplier is reviewed
		// (see initSupplierList).
		mustConformSupplierCount = ObjectUtils.getIntValue(this.evaluationStep.getEvaluationParamByKey("PARAM_FILTER_PRICE_SORT"), 0);
		sameScoreCheck = (Boolean)this.evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class, true);
		
		// 初始化评分结果
		initEvaluationResult(supplierList);

		if (Constants.FACTOR_IS_HORIZONTAL) {
			drawLeftFactorEvaluationTable();
		} else {
			drawLeftSupplierEvaluationTable();
		}

		// 读取自动保存设置
		this.autoSaveMinTime = projectRule.getAutoSaveTime();
		// An autosave thread is started when the project rule sets a positive interval and none is running.
		if (this.autoSaveMinTime != null && this.autoSaveMinTime > 0
				&& (autoSaveThread == null || !autoSaveThread.isAlive())) {
			autoSaveThread = new Thread(autoSave);
			autoSaveThread.start();
		}

		// Starts the background colouring of consistency-checked cells and redraws the freshly
		// drawn table.
		refreshObjectiveBackgroundMap();
	}
	
	/**
	 * Splits suppliers into evalSupplierList (reviewed) and notEvalSupplierList (set aside early).
	 * With no N, all are reviewed. Otherwise suppliers already concluded "02" go straight to the
	 * reviewed list, and the rest are taken by price rank, one sortNo group at a time. Groups are
	 * added while fewer than N are picked; later groups are set aside and their factor results
	 * cleared. The incoming list is a copy, because filterUnQualifiedSupplier removes items from
	 * it.
	 */
	private void initSupplierList(List<Supplier> supplierList) {
		evalSupplierList.clear();
		notEvalSupplierList.clear();
		if(mustConformSupplierCount < 1){
			evalSupplierList.addAll(supplierList);
			return;
		}
		
		// 已判定不合格的供应商不参与评标价排序
		filterUnQualifiedSupplier(supplierList);
		
		Comparator<Supplier> supplierComparator = getSupplierComparator();
		if(supplierComparator == null){
			evalSupplierList.addAll(supplierList);
		}else{
			List<Supplier> list = new ArrayList<Supplier>();
			ListSortUtils<Supplier> listSortUtils = new ListSortUtils<Supplier>(supplierList, supplierComparator);
			int sortNo = 1;
			// Example with N=2 and rank groups of sizes 1,2,1,1. Rank 1: 0<2, add, size 1. Rank 2:
			// 1<2, add both, size 3. Rank 3: 3>2, set aside, N becomes 3. Rank 4: 3==3, set aside.
			// So a tied group that overshoots is kept whole, and N grows to match it.
			while(sortNo <= listSortUtils.getSortCount()){
				int evalSupplierCount = list.size();
				if(evalSupplierCount < mustConformSupplierCount){// 现在挑选的供应商数量不足N家时，将他们全部加入待评审供应商列表中
					list.addAll(listSortUtils.getList(sortNo));
				}else if(evalSupplierCount == mustConformSupplierCount){// 现在挑选的供应商数量与N家相同时，将他们全部加入待提前淘汰供应商列表中
					// 添加到优先不参与评审供应商列表
					addNotEvalSupplier(listSortUtils.getList(sortNo));
				}else if(evalSupplierCount > mustConformSupplierCount){// 现在挑选的供应商数量超过N家时，将他们全部加入待提前淘汰供应商列表中，并替补下一个供应商加入为N家供应商
					//添加到优先不参与评审供应商列表
					addNotEvalSupplier(listSortUtils.getList(sortNo));
					// Raising the field itself means later ranks are compared against the larger
					// N, and checkRefresh later uses it too; it climbs until it equals the picked
					// count, so every later rank is set aside.
					mustConformSupplierCount += 1;
				}
				
				sortNo += 1;
			}
			
			evalSupplierList.addAll(list);
			// The final list, including suppliers added earlier as already failed, is ordered by
			// evaluation price for display.
			Collections.sort(evalSupplierList, supplierComparator);
		}
	}

	/**
	 * Moves suppliers to the not-reviewed list and wipes their work so far. Their conclusions are
	 * not changed here; submitEvaluationFactorResult later sets them to "02".
	 */
	private void addNotEvalSupplier(List<Supplier> list) {
		// 添加到优先不参与评审供应商列表
		notEvalSupplierList.addAll(list);
		
		// 清空本供应商的所有已评审因子评审结果
		for(Supplier supplier: list){
			Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
			if(supplierFactorResultMap != null){
				// The keys of this map are factor ids; every factor result of the supplier gets a
				// null result, so its cells show as unevaluated.
				for(String supplierId: supplierFactorResultMap.keySet()){
					EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(supplierId);
					evaluationFactorResult.setEvaluationResult(null);
				}
			}
		}
	}

	/**
	 * Colours consistency-checked cells by comparing this expert's current answers with the other
	 * experts' saved answers. It runs only when the step has factors marked objective "01" and the
	 * check parameter is on. The work runs on a new thread, started by each call, and the colours
	 * are handed back to the UI thread.
	 */
	private void refreshObjectiveBackgroundMap(){
		if(objectiveFactorIdMap.size() > 0 && sameScoreCheck){
			// 线程检测
			new Thread(new Runnable() {
				public void run() {
					// 所有专家评审结果
					List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService.getEvaluationFactorResultList(tenderProject.getId(), evaluationStep.getId(), null);
					Map<Keys, List<EvaluationFactorResult>> evaluationFactorResultListMap = CollectionUtils.toArrayListHashMap(evaluationFactorResultList, new CollectionUtils.NewMap<Keys, EvaluationFactorResult>() {
						public Keys getKey(EvaluationFactorResult t) {
							return new Keys(new Object[]{t.getSupplierId(),t.getFactorId()});
						}
					}, new HashMap<Keys, List<EvaluationFactorResult>>());
					
					final Map<Keys, Color> backgroundMap = new HashMap<Keys, Color>();
					// For each group, the other experts' non-null results must all match, and this
					// expert's in-memory value, when set, must match them too. Example: others
					// "01","01", mine "02" gives red; others "01", mine unset gives green. A group
					// holding only this expert's row also gives green. Groups for every factor are
					// coloured, but only objective factor cells read the map.
					for(Keys key: evaluationFactorResultListMap.keySet()){
						List<EvaluationFactorResult> factorResultList = evaluationFactorResultListMap.get(key);
						boolean isEqual = true;
						String evaluationResult = null;
						for(EvaluationFactorResult evaluationFactorResult: factorResultList){
							// This expert's stored row is skipped because the comparison below
							// uses the in-memory value, which may hold unsaved edits.
							if(curUser.getId().equals(evaluationFactorResult.getUserId())){
								continue;
							}
							
							String result = evaluationFactorResult.getEvaluationResult();
							if(evaluationResult == null){
								evaluationResult = result;
								continue;
							}else if(result == null){
								continue;
							}else if(!evaluationResult.equals(result)){
								isEqual = false;
								break;
							}
						}
						
						if(isEqual && evaluationResult!=null){
							Map<String, EvaluationFactorResult> evaluationFactorResultMap = supplierEvaluationFactorResultMap.get(key.get(0));
							if(evaluationFactorResultMap != null){
								EvaluationFactorResult supplierEvaluationFactorResult = evaluationFactorResultMap.get(key.get(1));
								if(supplierEvaluationFactorResult != null){
									String supplierEvaluationResult = supplierEvaluationFactorResult.getEvaluationResult();
									if(supplierEvaluationResult != null && !evaluationResult.equals(supplierEvaluationResult)){
										isEqual = false;
									}
								}
							}
						}
						
						backgroundMap.put(key, (isEqual?rightBgColor:errorBgColor));
					}		
					
					// The colours are computed off the UI thread, so the map update and the redraw
					// are posted back with syncExec; the redraw is skipped once the table is disposed.
					if(!Display.getDefault().isDisposed()){
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								objectiveBackgroundMap.clear();
								objectiveBackgroundMap.putAll(backgroundMap);
								if(resultKTable == null || resultKTable.isDisposed()){
									return;
								}
								resultKTable.redraw();
							}
						});
					}
				}
			}).start();
		}
		
		// Immediate redraw with the previous colours while the thread computes new ones.
		if(resultKTable!=null){
			resultKTable.redraw();
		}
	}

	/**
	 * 评审结论为不合格的供应商直接列入评审列表，并从待排序列表中移除
	 */
	private void filterUnQualifiedSupplier(List<Supplier> supplierList) {
		// A supplier whose stored conclusion is "02" is added to the reviewed list and the
		// predicate returns false for it, so it does not take one of the N price-ranked slots. The
		// conclusion may have been derived in initEvaluationResult just before.
		CollectionUtils.filter(supplierList, item -> {
			Supplier supplier = (Supplier) item;
			String accessment = null;
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			if(expertEvaluationResult != null){
				accessment = expertEvaluationResult.getAccessment();
			}

			if("02".equals(accessment)){
				evalSupplierList.add(supplier);
				return false;
			}
			return true;
		});
	}

	/**
	 * Orders suppliers by the evaluation price from their opening results, looked up by supplier
	 * id. A supplier without an opening result is compared with a null price.
	 * BigDecimalUtils.compareTo decides how the null is ordered.
	 */
	private Comparator<Supplier> getSupplierComparator() {
		// 供应商开标结果 List
		List<SupplierOpeningResult> openingResultList = this.supplierOpeningResultService.getSupplierOpeningResultList(this.tenderProject.getId());
		final Map<String, SupplierOpeningResult> openingResultLMap = CollectionUtils.toHashMap(openingResultList, 
				item -> ((SupplierOpeningResult) item).getSupplierId());
		
        // With no opening results, initSupplierList reviews every supplier in the order given,
        // with no early elimination.
        if(openingResultLMap == null || openingResultLMap.isEmpty()){
        	// 没有价格时按供应商排队顺序排列
			return null;
		}
        
		return new Comparator<Supplier>() {
			@Override
			public int compare(Supplier supplier1, Supplier supplier2) {
				BigDecimal evaluationPrice1 = null;
		        SupplierOpeningResult openingResult1 = openingResultLMap.get(supplier1.getId());
		        if(openingResult1 != null){
		        	evaluationPrice1 = openingResult1.getEvaluationPrice();
		        }

		        BigDecimal evaluationPrice2 = null;
		        SupplierOpeningResult openingResult2 = openingResultLMap.get(supplier2.getId());
		        if(openingResult2 != null){
		        	evaluationPrice2 = openingResult2.getEvaluationPrice();
		        }
		        
		        return BigDecimalUtils.compareTo(evaluationPrice1, evaluationPrice2);
			}
		};
	}

	/**
	 * Needs a drawn table. The renderers read fontSize on every paint, so a redraw applies the new
	 * size; shrinking also resets every row to height 25.
	 */
	public void setTableFontSize(int fontSize) {
		if (this.fontSize > fontSize) { // 字体变小时，重设行高，以便修正整齐度
			for (int row = 0; row < commKTableModel.getRowCount(); row++) {
				commKTableModel.setRowHeight(row, 25);
			}
		}
		this.fontSize = fontSize;

		resultKTable.redraw();
	}

	/**
	 * Rebuilds the flat leaf-factor list, maxLevel and the objective-factor map from the service's
	 * factor tree. maxLevel restarts at 1 because it sets how many header rows or columns the
	 * table reserves.
	 */
	private void initEvaluationStepFactor() {
		objectiveFactorIdMap.clear();
		evaluationFactorList.clear();
		maxLevel = 1;
		// 获取因子树列表
		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService
				.getEvaluationStepFactorTreeList(tenderProject.getId(),
						evaluationStep);
		if (evaluationTopFactorList != null
				&& evaluationTopFactorList.size() > 0) {
			for (EvaluationFactor topFactor : evaluationTopFactorList) {
				initAddChildEvaluationFactor(topFactor);
			}
		}
	}

	/**
	 * Depth-first walk: each child's level is its parent's plus one, and only leaves are added, in
	 * tree order. A top factor with a child that has a child gives a leaf at level 3, so maxLevel
	 * becomes 3. Parent factors appear only as spanned header cells.
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		if (evalFactor.getChildFactorList() != null
				&& evalFactor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : evalFactor.getChildFactorList()) {
				childFactor.setLevel(evalFactor.getLevel() + 1);
				initAddChildEvaluationFactor(childFactor);
			}
		} else {
			maxLevel = Math.max(maxLevel, evalFactor.getLevel());
			evaluationFactorList.add(evalFactor);
			
			if("01".equals(evalFactor.getObjective())){
				objectiveFactorIdMap.put(evalFactor.getId(), "01");
			}
		}
	}

	public void closeCellEditor() {
		if(this.resultKTable!=null){
			this.resultKTable.closeCellEditor();
		}
	}

	/**
	 * Flips the static Constants flag, so the choice is shared by everything that reads it, then
	 * rebuilds the table in the other orientation with the same data.
	 */
	public void switchCoordinateAction() {
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}

		Constants.FACTOR_IS_HORIZONTAL = !Constants.FACTOR_IS_HORIZONTAL;
		if (Constants.FACTOR_IS_HORIZONTAL) {
			drawLeftFactorEvaluationTable();
		} else {
			drawLeftSupplierEvaluationTable();
		}

		evaluationTableComposite.layout();
	}

	/**
	 * Fills the memo panel for a factor, binds or disables the opinion box, and tells the listener
	 * about the click when a supplier is known. Ranges are measured in characters. If EvalFactor
	 * has 4 characters, the blue title covers 0..4 including the full-width colon, and the name
	 * starts at 5. The explanation block starts after the "\r\n", with offsets taken from the
	 * builder length at that point.
	 */
	private void resultClickEventAction(final Supplier supplier,
			final EvaluationFactor evaluationFactor,
			final EvaluationFactorResult evalFactorResult) {
		if (evaluationFactor != null) {// 显示评审因子相关内容
			StringBuilder evaluationFactorMemo = new StringBuilder();

			StyleRange factorNameTitleStyleRange = getTitleStyleRange(0,
					Messages.EvalFactor.length() + 1);
			StyleRange styleFactorNameRange = new StyleRange();
			styleFactorNameRange.start = Messages.EvalFactor.length() + 1;
			styleFactorNameRange.length = evaluationFactor.getFactorName()
					.length();
			styleFactorNameRange.foreground = SWTResourceManager.getColor(20,
					20, 20);
			styleFactorNameRange.fontStyle = SWT.NORMAL;
			evaluationFactorMemo
					.append(Messages.EvalFactor + "：").append(
							evaluationFactor.getFactorName());

			StyleRange factorMemoTitleStyleRange = null;
			StyleRange styleFactorMemoRange = null;
			if (evaluationFactor.getMemo() != null
					&& evaluationFactor.getMemo().length() > 0) {
				// 换行
				evaluationFactorMemo.append("\r\n");
				int startIndex = evaluationFactorMemo.length();
				factorMemoTitleStyleRange = getTitleStyleRange(startIndex,
						Messages.EvalExplain.length() + 1);
				evaluationFactorMemo.append(Messages.EvalExplain + "：").append(
						evaluationFactor.getMemo());
				styleFactorMemoRange = new StyleRange();
				styleFactorMemoRange.start = startIndex
						+ Messages.EvalExplain.length() + 1;
				styleFactorMemoRange.length = evaluationFactor.getMemo()
						.length();
				styleFactorMemoRange.foreground = SWTResourceManager.getColor(
						100, 100, 100);
				styleFactorMemoRange.fontStyle = SWT.NORMAL;
			}

			evaluation_factor_memo.setText(evaluationFactorMemo.toString());

			evaluation_factor_memo.setStyleRange(factorNameTitleStyleRange);
			evaluation_factor_memo.setStyleRange(styleFactorNameRange);
			if (factorMemoTitleStyleRange != null) {
				evaluation_factor_memo.setStyleRange(factorMemoTitleStyleRange);
				evaluation_factor_memo.setStyleRange(styleFactorMemoRange);
			}
		}

		// Only a supplier-and-factor cell has a result; header clicks disable the opinion box
		// instead of clearing it.
		if (evalFactorResult != null) {
			showFactorEvaluationOpinion(evalFactorResult);
			factor_evaluation_opinion.setEnabled(true);
		} else {
			factor_evaluation_opinion.setEnabled(false);
		}

		evaluationComposite.layout();

		if (evaluationSupplierFactorListener != null && supplier != null) {
			evaluationSupplierFactorListener.clickSupplierFactor(
					supplier,
					evaluationFactor,
					expertEvaluationResultMap.get(supplier.getId()));
		}
	}

	/**
	 * Bold blue title style shared by the name and explanation labels.
	 */
	private StyleRange getTitleStyleRange(int start, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		styleRange.fontStyle = SWT.BOLD;
		return styleRange;
	}

	/**
	 * Builds and opens the right-click menu for the cell just stored in curRow and curCol.
	 * Supplier-specific items appear only on supplier rows or columns. The detail panel item
	 * appears only when a factor result exists, that is, on a supplier-and-factor cell. Afterwards
	 * the conclusion is recomputed and its cell redrawn.
	 */
	private void resultMouseRightClickEventAction(final Supplier supplier,
			final EvaluationFactor evaluationFactor,
			final ExpertEvaluationResult expertEvaluationResult,
			final EvaluationFactorResult evalFactorResult) {

		EMenu gmenu = new EMenu(this.getShell());

		// Header rows cannot be locked; the lock toggles on the row number and redraws its size.
		if(curRow >= commKTableModel.getFixedRowCount()){// 不点击列头
			gmenu.addMenuItem(resultKTable.isLockedRow(curRow)?Messages.Button_unlockRow:Messages.Button_lockRow, imageResolver.loadImage("com.gx.obe.common.icons", "icons/my-account.png"), supplier != null, new EMenu.ClickListener() {
				public void click() {
					if (resultKTable.isLockedRow(curRow)) {
						resultKTable.releaseLockRow(curRow);
					} else {
						resultKTable.addLockedRow(curRow);
					}

					resultKTable.refreshRowResize(curRow);
				}
			});
		}
		
		if (supplier!=null) {
			// 按钮：本地文件
			gmenu.addMenuItem(Messages.Button_viewLocalFiles, imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/location.png"), supplier != null, new EMenu.ClickListener() {
				public void click() {
					evaluationSupplierFactorListener.openLocalFile(tenderProject, supplier);
				}
			});
		
			// 按钮：释放资源
			gmenu.addMenuItem(Messages.Button_releaseBidFileCache, imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/clear.png"), true, new EMenu.ClickListener() {
				public void click() {
					evaluationSupplierFactorListener.releaseResource(supplier);
				}
			});
		}
		
		// 按钮：设置本地缓存数量
		gmenu.addMenuItem(Messages.Button_setBidFileLoadCache, imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/config.png"), true, new EMenu.ClickListener() {
			public void click() {
				evaluationSupplierFactorListener.configLoadFileCacheCount();
			}
		});

		// 详细评审信息面板
		if(evalFactorResult != null){
			gmenu.addMenuItem(Messages.Button_enterDetailedEvaluationPanel, imageResolver.loadImage("com.gx.obe.common.icons", "icons/edit_input.png"),
				evaluationFactor != null, new EMenu.ClickListener() {
					public void click() {
						// The dialog's callback refreshes the opinion box and the clicked cell;
						// the conclusion is recomputed from all factors through setConclusion.
						ComplianceEvaluationDialog dialog = new ComplianceEvaluationDialog(getShell(), tenderProject,
								supplier, evaluationFactor, expertEvaluationResult, evalFactorResult, new CallBack() {
									@Override
									public void callBack() {
										showFactorEvaluationOpinion(evalFactorResult);
										resultKTable.redraw(curCol, curRow, 1, 1);
									}
								});
						resultKTable.closeCellEditor();
						dialog.open();
						ComplianceEvaluationTableComposite.this.resultChanged = true;
						setConclusion(supplier.getId());
						
						// The conclusion sits in the last row when factors run down the side and
						// in the last column otherwise.
						if (Constants.FACTOR_IS_HORIZONTAL) {// 刷新结论单元格
							resultKTable.redraw(curCol, commKTableModel.getRowCount()-1, 1, 1);
				        } else {
				        	resultKTable.redraw(commKTableModel.getColCount()-1, curRow, 1, 1);
				        }
					}
				});
		}

		gmenu.addSeparator();
		
		// 按钮：配置因子名称最大显示长度
		gmenu.addMenuItem(Messages.Button_setMaxFactorNameLength, null, true, new EMenu.ClickListener() {
			public void click() {
				// Empty or non-numeric input gives -1, meaning no truncation; numbers below 5 are
				// raised to 5. Example: "3" gives 5, "12" gives 12, "abc" gives -1. The finally
				// block rebuilds the table in the current orientation either way.
				InputDialog dialog = new InputDialog(getShell(), Messages.Button_setMaxFactorNameLength, (maxFactorNameLength>0?maxFactorNameLength+"":""));
				dialog.open();
				String pageSizeStr = dialog.getInputValue();
				try {
					int length = Integer.parseInt(pageSizeStr);
					maxFactorNameLength = Math.max(5, length);
				} catch(NumberFormatException e) {
					maxFactorNameLength = -1;
				} finally {
					if(Constants.FACTOR_IS_HORIZONTAL) {
						drawLeftFactorEvaluationTable();
					} else {
						drawLeftSupplierEvaluationTable();
					}
				}
			}
		});
		
		// 按钮：加大列宽
		gmenu.addMenuItem(Messages.Button_enlargeColumnWidth, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/enlarge_width.png"), true, new EMenu.ClickListener() {
			public void click() {
				// Header rows are reset to height 25 before the widths are stretched to fit the
				// content.
				for (int i = 0; i < commKTableModel.getFixedRowCount(); i++) {
					commKTableModel.setRowHeight(i, 25);
				}
				// 加大列宽展示完整
				resultKTable.fillColumnWidth();
			}
		});

		// 按钮：缩小列宽
		gmenu.addMenuItem(Messages.Button_reducedColumnWidth, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/reduce_width.png"), true, new EMenu.ClickListener() {
			public void click() {
				resizeColumn(110);
			}
		});
		gmenu.open();
	}

	/**
	 * Walks up to the ancestor at the given level. Example with a level-3 leaf under parents at
	 * levels 2 and 1: level 1 returns the level-1 ancestor, level 2 returns the level-2 parent,
	 * level 3 returns the leaf itself because its parent is shallower. A factor with no parent
	 * returns null for any level, which the header code treats as the leaf's own name.
	 */
	private EvaluationFactor getParentFactor(EvaluationFactor evaluationFactor, int level) {
		EvaluationFactor parent = evaluationFactor.getParentFactor();
		if (parent != null) {
			if(parent.getLevel() == level){
				return parent;
			} else if(parent.getLevel() > level){
				return getParentFactor(parent, level);
			}else{
				return evaluationFactor;
			}
		} else {
			return parent;
		}
	}

	/**
	 * Counts leaf descendants, used as a header span. Example: children A (leaf) and B (with two
	 * leaves) start at 2, then B is replaced by its 2 leaves: 2-1+2 = 3. A leaf returns 0.
	 */
	private int getChildCount(EvaluationFactor evaluationFactor) {
		List<EvaluationFactor> childrenList = evaluationFactor.getChildFactorList();
		int childCount = (childrenList!=null?childrenList.size():0);
		if(childCount > 0){
			for(EvaluationFactor childrenFactor: childrenList){
				List<EvaluationFactor> subChildrenList = childrenFactor.getChildFactorList();
				if(subChildrenList!=null&&subChildrenList.size()>0){
					childCount -= 1;
					childCount += getChildCount(childrenFactor);
				}
			}
			return childCount;
		}else{
			return childCount;
		}
	}
	
	/**
	 * 初始化各供应商的评审因子结果及评审结论
	 * @param supplierList
	 */
	private void initEvaluationResult(List<Supplier> supplierList) {
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}

		// 初始化评审因子
		initEvaluationStepFactor();
		supplierEvaluationFactorResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		// 评审步骤因子评审结果
		if (evaluationFactorResultService == null) {
			evaluationFactorResultService = new EvaluationFactorResultService();
		}
		List<EvaluationFactorResult> memberEvaluateFactorResultList = evaluationFactorResultService
				.getExpertEvaluationFactorResult(tenderProject.getId(),
						evaluationStep.getId(), curUser.getId(), null);
		// 供应商评审结果
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(
						tenderProject.getId(), evaluationStep.getId(),
						curUser.getId());// 全部的评审供应商

		contentForegroundMap.clear();
		Supplier firstSupplier = null;
		EvaluationFactor firstEvaluationFactor = null;
		EvaluationFactorResult firstEvaluationFactorResult = null;
		for (Supplier supplier : supplierList) {
			ExpertEvaluationResult expertEvaluationResult = null;//专家评审结果;
			// 查找与当前供应商对应的评审结果
			if (queryExpertEvaluationResultList != null
					&& queryExpertEvaluationResultList.size() > 0) {
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(
							queryExpertEvaluationResult.getSupplierId(),
							supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
						break;
					}
				}
			}
			
			if (expertEvaluationResult == null) {//即如果没有找到与供应商评审结果相匹配的对象，那么新增新增供应商评审结果对象;
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProject.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(curUser.getId());
				expertEvaluationResult.setSupplierId(supplier.getId());
			}

			Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();
			int evalPassNoCount = 0;
			int evalPassYesCount = 0;
			// 不通过的偏离条款数量
			int deviateClauseCount = 0;
			
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactorResult evalFactorResult = null;
				// 查找与当前供应商及因子对应的因子评审结果
				if (memberEvaluateFactorResultList != null
						&& memberEvaluateFactorResultList.size() > 0) {
					for (EvaluationFactorResult memberEvaluationResult : memberEvaluateFactorResultList) {
						if (ObjectUtils.equals(supplier.getId(),
								memberEvaluationResult.getSupplierId())
								&& ObjectUtils.equals(evaluationFactor.getId(),
										memberEvaluationResult.getFactorId())) {//memberEvaluationResult中的供应商id与供应商id一致，并且因子id与因子id一致
							evalFactorResult = memberEvaluationResult;//供应商评审因子
							break;
						}
					}
				}
				//如果没有找到与因子评审结果相匹配的对象，那么将新增因子评审结果
				if (evalFactorResult == null) {
					evalFactorResult = new EvaluationFactorResult();
					evalFactorResult.setTenderId(tenderProject.getId());
					evalFactorResult.setStepId(evaluationStep.getId());
					evalFactorResult.setUserId(curUser.getId());
					evalFactorResult.setSupplierId(supplier.getId());
					evalFactorResult.setFactorId(evaluationFactor.getId());
					evalFactorResult.setFactorName(evaluationFactor
							.getFactorName());
					evalFactorResult.setId(UuidUtils.getUUID());
				}
				
				// Failures on deviation clauses (clause type "02") are counted apart from other
				// failures, because only the other kind disqualifies on its own.
				if (evalFactorResult.getEvaluationResult() != null
						&& evalFactorResult.getEvaluationResult().equals("02")) {// 不合格
					if ("02".equals(evaluationFactor.getClauseType())) {
						deviateClauseCount += 1;
					} else {
						evalPassNoCount += 1;
					}
				} else if (evalFactorResult.getEvaluationResult() != null
						&& evalFactorResult.getEvaluationResult().equals("01")) {// 合格
					evalPassYesCount += 1;
				}

				evaluationFactorResultMap.put(evaluationFactor.getId(),//key因子Id,对象为因子评审结果
						evalFactorResult);

				// 默认选择内容 - 供应商评审表的选择一个格
				if (firstEvaluationFactor == null) {
					firstEvaluationFactor = evaluationFactor;
				}

				// 默认选择内容 - 供应商评审表的选择一个格
				if (firstEvaluationFactorResult == null) {
					firstEvaluationFactorResult = evalFactorResult;
				}
			}

			// A stored conclusion, including a manual one, is kept. Otherwise any non-deviation
			// failure gives "02", else any pass gives "01", and the deviation rule can still force
			// "02". Example with threshold 2: 0 other failures, 5 passes and 2 deviation failures
			// gives "01", then "02". With no results at all the conclusion stays empty.
			if (expertEvaluationResult.getAccessment() == null
					|| expertEvaluationResult.getAccessment().length() == 0) {
				resultChanged = true;
				if (evalPassNoCount > 0) {
					expertEvaluationResult.setAccessment("02");
				} else if (evalPassYesCount > 0) {
					expertEvaluationResult.setAccessment("01");
				}
				
				// 判断是否需要设置为不合格的供应商
				if (unqualifiedDeviateClauseCount > 0 && deviateClauseCount >= unqualifiedDeviateClauseCount) {
					expertEvaluationResult.setAccessment("02");
				}
			}

			if (firstSupplier == null) {
				firstSupplier = supplier;
			}

			expertEvaluationResultMap
					.put(supplier.getId(), expertEvaluationResult);//key供应商id,对象为供应商评审结果
			supplierEvaluationFactorResultMap.put(supplier.getId(),//key供应商id,对象是（key因子ID，对象因子评审结果）,即一个供应商所有的评审因子结果
					evaluationFactorResultMap);
			
			// 检查是否设置供应商序号为编号
			if(indexIsBidNumber && (supplier.getBidNumber() == null || "".equals(supplier.getBidNumber()))){
				indexIsBidNumber = false;
			}
		}

		// A copy is passed because filterUnQualifiedSupplier removes items from the list it gets.
		initSupplierList(new ArrayList<Supplier>(supplierList));
		// 默认选择第一个评审因子评审结果
		final Supplier _firstSupplier = firstSupplier;
		final EvaluationFactor _firstEvaluationFactor = firstEvaluationFactor;
		final EvaluationFactorResult _firstEvaluationFactorResult = firstEvaluationFactorResult;
		// The first supplier and factor are auto-selected on the UI thread after a 500 ms delay;
		// the disposed check skips this if the view has already closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (!evaluation_factor_memo.isDisposed()) {// 确保窗口未关闭
							resultClickEventAction(_firstSupplier,
									_firstEvaluationFactor,
									_firstEvaluationFactorResult);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Draws suppliers as rows and leaf factors as columns. The first getFixedRowCount rows hold
	 * the factor tree levels and column 0 the supplier names. The last column holds the
	 * conclusion. Each renderer maps a data cell to an index by subtracting the fixed row or
	 * column count. All renderers read the shared maps live, so a redraw shows the current state.
	 */
	private void drawLeftSupplierEvaluationTable() {
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}

		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));

		commKTableModel = new CommonKtableCModel(resultKTable, maxLevel,1, evalSupplierList.size(),
				evaluationFactorList.size()+1);

		// 第一列行合并
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.addRowSpan(0, commKTableModel.getColCount()-1, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnMinWidth(0, 150);// 供应名称
		commKTableModel.setColumnWidth(commKTableModel.getColCount()-1, allowEditConclusion?110:50);// 结论
		Map<String, String> tableTitleMap = new HashMap<String, String>();
		// 设定表格标题的行合并和列合并
		for (int row = 0; row < maxLevel; row++) {
			int childCount = 0;
			String parentId = "";
			// 第一列标题为供应商名称，最后一列为结论
			tableTitleMap.put(row + "_" + 0, supplierName);
			tableTitleMap.put(row + "_" + (commKTableModel.getColCount()-1), Messages.Conclusion);
			int col = commKTableModel.getFixedColumnCount();
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactor parentFactor = getParentFactor(evaluationFactor, row + 1);
				if (parentFactor != null
						&& StringUtils.isNotEmpty(parentFactor.getId())) {
					if (!parentId.equals(parentFactor.getId())) {
						childCount = 0;
					}

					if (childCount++ == 0) {
						commKTableModel.addColSpan(row, col,
								getChildCount(parentFactor));
					}

					// Names are cut to maxFactorNameLength characters when it is positive, and
					// shown whole otherwise.
					tableTitleMap.put(row + "_" + col, (maxFactorNameLength > 0 ? parentFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, parentFactor.getFactorName().length())):parentFactor.getFactorName()));

					parentId = parentFactor.getId();
				} else {
					childCount = 0;
					tableTitleMap.put(row + "_" + col, maxFactorNameLength > 0 ? evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())):evaluationFactor.getFactorName());
				}

				if ((row + 1) == evaluationFactor.getLevel()) {
					commKTableModel.addRowSpan(row, col,
							commKTableModel.getFixedRowCount() - row);
				}
				commKTableModel.setColumnWidth(col, 150);// 名称
				commKTableModel.setColumnMinWidth(col, 150);
				col += 1;
			}
		}

		CellContentRender contentRender = new CellContentRender() {
			public Object receiveContent(int row, int col) {
				if (row < commKTableModel.getHeadRow()) {// 设定表头文字
					if (tableTitleMap.get(row + "_" + col) != null)
						return tableTitleMap.get(row + "_" + col);
					else
						return "";
				} else {// 设定其余表格内容
					// Data rows map straight to evalSupplierList, so the row order is the order
					// initSupplierList produced.
					int supplierIndex = (row - commKTableModel
							.getFixedRowCount());
					final Supplier supplier = evalSupplierList
							.get(supplierIndex);
					if (col < commKTableModel.getFixedColumnCount()) {
						if (col == 0) {
							if(resultKTable.isLockedRow(row)){
								// Shows the bid number or the 1-based position, then the name,
								// with a locked marker for rows pinned from the menu.
								return (indexIsBidNumber?supplier.getBidNumber():(supplierIndex + 1)) + "、"
										+ supplier.getSupplierName()+"[已锁定]";
							}else{
								return (indexIsBidNumber?supplier.getBidNumber():(supplierIndex + 1)) + "、"
										+ supplier.getSupplierName();
							}
						}
					} else if (col < commKTableModel.getFixedColumnCount()
							+ evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(col - commKTableModel.getFixedColumnCount());// 评审因子
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(
										evaluationFactor.getId());//根据因子id得到因子评审结果
						// The result text uses the factor's custom pass/fail wording when it has
						// one.
						return evalFactorResult.getEvalPassTypeCN(evaluationFactor.getEvalContent());
					}else if(col == commKTableModel.getColCount()-1){
						// 专家评审结果
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
								.get(supplier.getId());
						// Only "01" and "02" have text; an empty conclusion shows a blank cell.
						if (expertEvaluationResult!=null && expertEvaluationResult.getAccessment() != null) {// 评审结果是否通过字段
							if (expertEvaluationResult
									.getAccessment().equals("01")) {
								return EVAL_ACCESSMENT_YES;
							} else if (expertEvaluationResult
									.getAccessment().equals("02")) {
								return EVAL_ACCESSMENT_NO;
							}
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		// The font is set on each call, so a changed fontSize takes effect on the next redraw.
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					/** the renderer to use in the fixed cells */
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont(
							"微软雅黑", fontSize, SWT.NONE));
					return fixedWrapCellRenderer;
				}

				textWrapCellRenderer.setFont(SWTResourceManager.getFont(
						"微软雅黑", fontSize, SWT.NONE));
				return textWrapCellRenderer;
			}
		};
		commKTableModel.setCellRender(cellRender);

		// One radio editor is shared by all cells and relabelled on every request; the stored
		// values stay "01" and "02".
		final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.setSingleClickEdit(true);
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("01"), "01");
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("02"), "02");

		CellEditorRender cellEditorRender = new CellEditorRender() {
			public Object receiveCellEditor(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) {
					if (col >= commKTableModel.getFixedColumnCount()
							&& col < commKTableModel.getFixedColumnCount()
									+ evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
						if (evaluationFactor != null && evaluationFactor.getEvalContent() != null) {
							// Custom labels apply only when evalContent splits into exactly two
							// parts. Example: "Yes,No" labels "01" as Yes and "02" as No, while
							// "a,b,c" falls back to the default labels.
							String[] evalContent = evaluationFactor.getEvalContent().split(",");
							if( evalContent.length == 2){
								radio.setItem(0, evalContent[0], "01");
								radio.setItem(1, evalContent[1], "02");
								return radio;
							}
						}
						
						radio.setItem(0,
								EvaluationFactorEnum.getEvalPassTypeCN("01"),
								"01");
						radio.setItem(1,
								EvaluationFactorEnum.getEvalPassTypeCN("02"),
								"02");
						return radio;
					}else if(allowEditConclusion){
						if(col == commKTableModel.getColCount()-1){
							radio.setItem(0,
									EVAL_ACCESSMENT_YES, "01");
							radio.setItem(1,
									 EVAL_ACCESSMENT_NO, "02");
							return radio;
						}
					}
				}
				return null;
			}
		};

		commKTableModel.setCellEditorRender(cellEditorRender);
		// Handles a committed edit. For a factor cell it stores the value, then recomputes the
		// supplier's conclusion from all factors, overwriting any manual conclusion. The rule: any
		// non-deviation failure gives "02"; otherwise deviation failures reaching the threshold
		// give "02"; else "01". Example with threshold 2: a second deviation failure makes the
		// supplier "02". A failure that leaves the supplier disqualified opens the opinion dialog.
		CellEditContentRender editContentRender = new CellEditContentRender() {
			public void receiveContent(int row, int col, Object content) {
				if (row >= commKTableModel.getFixedRowCount()) {
					if(content == null){
						return;
					}
					resultChanged = true;
					if (col >= commKTableModel.getFixedColumnCount()
							&& col < commKTableModel.getFixedColumnCount()
									+ evaluationFactorList.size()) {
						Supplier supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
						boolean isDeviateClause = false;
						if ("02".equals(evaluationFactor.getClauseType())) {
							isDeviateClause = true;
						}
						
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
						EvaluationFactorResult evalFactorResult = supplierFactorResultMap.get(evaluationFactor.getId());
						evalFactorResult.setEvaluationResult(content.toString());//设置为通过或者不通过
						// Removing the import colour lets the cell take the normal green or red of
						// its new value.
						contentForegroundMap.put(evalFactorResult.getId(),null);//因子id 

						boolean isUnqualified = false;
						// 判断是否需要设置为不合格的供应商
						int deviateClauseCount = 0;
						for(EvaluationFactor factor: evaluationFactorList){
							EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(factor.getId());
							if(evaluationFactorResult != null && "02".equals(evaluationFactorResult.getEvaluationResult())){
								if(!"02".equals(factor.getClauseType())){
									isUnqualified = true;
									break;
								}else{
									deviateClauseCount += 1;
								}
							}
						}
						
						if(!isUnqualified){
							// 判断是否需要设置为不合格的供应商
							if (unqualifiedDeviateClauseCount > 0 && deviateClauseCount >= unqualifiedDeviateClauseCount) { 
								isUnqualified = true;
							}
						}
						
						expertEvaluationResult.setAccessment(isUnqualified?"02":"01");// 设置资格性评审结果	

						// 否决投标时填写评审意见
						if ("02".equals(evalFactorResult.getEvaluationResult()) && isUnqualified) {
							
							EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProject, supplier, Constants.USER, expertEvaluationResult);
							// The title mentions the deviation count only when it exceeds the
							// threshold. With threshold 2, a third deviation failure adds it,
							// while the second, which already disqualifies, does not.
							dialog.setTitle(supplier.getSupplierName() + " - " + (deviateClauseCount > unqualifiedDeviateClauseCount && unqualifiedDeviateClauseCount > 0? "偏离条款超过"+unqualifiedDeviateClauseCount+Messages.Number_2:"") + "否决投标");
							dialog.open();
						}

						// Deviation and objective factors can change the consistency colours, so
						// they go through the background refresh, which also redraws; other
						// factors just redraw.
						if (isDeviateClause || "01".equals(evaluationFactor.getObjective())) {
							refreshObjectiveBackgroundMap();
						} else {
							resultKTable.redraw();// 刷新表格
						}
					}else if(allowEditConclusion){
						// A manual conclusion edit sets "02", and opens the opinion dialog, or
						// sets "01", without touching any factor results.
						if(col == commKTableModel.getColCount()-1){
							Supplier supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
							ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
							if (expertEvaluationResult!=null) {
								if (content.toString().equals("02")) {
									expertEvaluationResult.setAccessment("02");// 设置资格性评审结果	
									EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProject, supplier, Constants.USER, expertEvaluationResult);
									dialog.open();
								}else
								if (content.toString().equals("01")) {
									expertEvaluationResult.setAccessment("01");// 设置资格性评审结果	
								}
							}
						}
					}
				}
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount()
						&& row >= commKTableModel.getFixedRowCount()) {
					if (col == 0) {
						return 49;// 居左
					} else {
						return 55;// 居中
					}
				} else {
					return 55;// 居中
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// An entry in contentForegroundMap, blue for imported or quick-filled values, wins;
		// otherwise passes show dark green and failures red. The same colours apply to the
		// conclusion column.
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			public Color receiveCellForeground(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) {
					final Supplier supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					if (col >= commKTableModel.getFixedColumnCount()
							&& col < commKTableModel.getFixedColumnCount()
									+ evaluationFactorList.size()) {
						
						// 评审列内容
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(
										evaluationFactor.getId());
						Color foreColor = contentForegroundMap
								.get(evalFactorResult.getId());
						if (foreColor != null) {
							return foreColor;
						} else if (ObjectUtils.equals(
								evalFactorResult.getEvaluationResult(), "01")) {
							return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						} else if (ObjectUtils.equals(
								evalFactorResult.getEvaluationResult(), "02")) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						}
					}else if(col == commKTableModel.getColCount()-1){
						if (expertEvaluationResult!=null && expertEvaluationResult.getAccessment() != null) {// 评审结果是否通过字段
							if (expertEvaluationResult
									.getAccessment().equals("01")) {
								return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							} else if (expertEvaluationResult
									.getAccessment().equals("02")) {
								return SWTResourceManager.getColor(SWT.COLOR_RED);
							}
						}               					
					}
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		// Only objective factor cells take a colour, from objectiveBackgroundMap, looked up with a
		// Keys built from the same (supplierId, factorId) pair the background thread used. Every
		// other cell returns null and keeps the default background.
		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {
			public Color receiveCellBackground(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount() 
						&& col >= commKTableModel.getFixedColumnCount() 
						&& col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
					
					final Supplier supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
					if("01".equals(evaluationFactor.getObjective())){
						Color bgColor = objectiveBackgroundMap.get(new Keys(new Object[]{supplier.getId(),evaluationFactor.getId()}));
						if(bgColor != null){
							return bgColor;
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);

		// The priority is the expert's opinion for the cell, then the factor explanation, then the
		// generic more-actions hint. Header rows have no supplier, so a factor header shows the
		// explanation.
		CellTooltipRender cellTooltipRender = new CellTooltipRender() {
			public String receiveCellTooltip(int row, int col) {
				Supplier supplier = null;
				if (row >= commKTableModel.getFixedRowCount()) {
					supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
				}

				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount()
								+ evaluationFactorList.size()) {
					EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
					
					if(supplier != null){
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(
										evaluationFactor.getId());
						// 评分因子评审意见
						if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null) {
							return evalFactorResult.getEvaluationOpinion();
						}
					}
					
					// 评分因子说明
					if (evaluationFactor != null && evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() > 0) {
						return Messages.EvalExplain + "：\r\n" + evaluationFactor.getMemo();
					}
				}
				return Messages.Tips_selectMoreActions;// 更多操作...
			}
		};
		commKTableModel.setCellTooltipRender(cellTooltipRender);

		resultKTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			public void cellSelected(int col, int row, int statemask) {
				// Clicking the same cell again changes nothing, so the panels are not rebuilt
				// needlessly.
				if (curCol == col && curRow == row) {// 选择相同单元格时，不刷新界面
					return;
				}

				curCol = col;
				curRow = row;
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				EvaluationFactorResult evalFactorResult = null;
				if (row >= commKTableModel.getFixedRowCount()) {
					supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
				}
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount()
								+ evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
				}

				// The red tip appears only for a factor named exactly as the given text.
				openOrCloseEvaluationTips(evaluationFactor, "实质性要求",
						" 提示：技术规范书中标记‘*’的项目为重要参数，不允许有偏差，否则否决其投标，请专家仔细核对。！");

				evaluationTableComposite.layout();

				if (supplier != null && evaluationFactor != null) {
					evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
				}

				resultClickEventAction(supplier, evaluationFactor,evalFactorResult);
			}
			
			// A header click moves the selection to the same row, keeping curCol if it is past the
			// first data column; a factor header also shows that factor's memo.
			public void fixedCellSelected(int col, int row, int statemask) {
				resultKTable.setSelection(curCol > commKTableModel.getFixedColumnCount()?curCol:commKTableModel.getFixedColumnCount(), row, true);
				
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount()
								+ evaluationFactorList.size()) {
					EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
					resultClickEventAction(null, evaluationFactor, null);
				}
			}
		});
		
		resultKTable.addCellMouseRightListener(new KTableCellMouseRightAdapter() {
			// Right-click always updates the stored cell, even when it is the same one, because
			// the menu actions read it.
			public void cellMouseRightClick(int col, int row, Rectangle rectangle) {
				curCol = col;
				curRow = row;
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				EvaluationFactorResult evalFactorResult = null;
				ExpertEvaluationResult expertEvaluationResult = null;
				if (row >= commKTableModel.getFixedRowCount()) {
					supplier = evalSupplierList.get(row - commKTableModel.getFixedRowCount());
					expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
				}
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount()
								+ evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());// 评审因子
				}

				if (supplier != null && evaluationFactor != null) {
					evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
				}

				resultMouseRightClickEventAction(supplier, evaluationFactor, expertEvaluationResult, evalFactorResult);
			}
		});

		resultKTable.setModel(commKTableModel);
		evaluationTableComposite.layout();
	}

	/**
	 * Shows the tip banner when the selected factor's name matches factorName and the user has not
	 * dismissed it, creating it only once. Any other selection disposes it. Dismissing it sets
	 * iKnowTips, which nothing resets, so the banner stays hidden for the life of this composite.
	 */
	private void openOrCloseEvaluationTips(
			EvaluationFactor evaluationFactor, String factorName, String content) {
		if (evaluationFactor != null
				&& evaluationFactor.getFactorName().equals(factorName)) {
			if(!iKnowTips){
				if (tipsComposite == null || tipsComposite.isDisposed()) {
					tipsComposite = new Composite(evaluationTableComposite,SWT.NONE);
					tipsComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
					GridLayout gl_tipsComposite = new GridLayout(2, false);
					gl_tipsComposite.marginHeight = 0;
					gl_tipsComposite.marginWidth = 0;
					tipsComposite.setLayout(gl_tipsComposite);
					tipsComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, false, 1, 1));
		
					Label evaluationTipsLabel = new Label(tipsComposite,SWT.NONE);
					evaluationTipsLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.BOLD));
					evaluationTipsLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					evaluationTipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
					evaluationTipsLabel.setText(content);
		
					CLabel label_1 = new CLabel(tipsComposite, SWT.NONE);
					label_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL,false, false, 1, 1));
					label_1.setText(Messages.Button_iKnown);//我已知悉
					label_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					label_1.setCursor(SWTResourceManager.getCursor(SWT.CURSOR_HAND));
					label_1.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/close.png"));
					label_1.addMouseListener(new MouseAdapter() {
						public void mouseUp(MouseEvent e) {
							tipsComposite.dispose();
							evaluationTableComposite.layout();
							
							iKnowTips = true;
						}
					});
				}
			}
		} else {
			if (tipsComposite != null) {
				tipsComposite.dispose();
			}
		}
	}

	/**
	 * 左侧列表展示因子纵向列树
	 * */
	private void drawLeftFactorEvaluationTable() {
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}

		final Map<String, String> tableTitleMap = new HashMap<String, String>();// key:行+"_"+列

		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		commKTableModel = new CommonKtableCModel(resultKTable, 1, maxLevel, evaluationFactorList.size() + 1, evalSupplierList.size());
		
		// 左上角，行列合并
		tableTitleMap.put(0 + "_" + 0, Messages.EvalFactor);
		// The "factor" header and the conclusion label each span every fixed column.
		commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount()); // 表头
		commKTableModel.addColSpan(commKTableModel.getRowCount()-1, 0, commKTableModel.getFixedColumnCount()); // 结论
		int col = commKTableModel.getFixedColumnCount();
		for (Supplier supplier : evalSupplierList) {
			tableTitleMap.put(0 + "_" + col, supplier.getSupplierName());
			commKTableModel.setColumnWidth(col, 110);
			col += 1;
		}

		// 设定表格标题的行合并和列合并
		String parentId = "";
		int childCount = 0;
		// For level column c, each leaf row shows its ancestor at level c+1. Consecutive leaves
		// with the same ancestor get one row span of its leaf count, at the first such row. A leaf
		// whose level is c+1 spans right to the last fixed column. Level columns are capped at 200
		// pixels wide, and the last at 250.
		for (col = 0; col < maxLevel; col++) {
			commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());

			if (col == maxLevel - 1) {
				commKTableModel.setColumnMaxWidth(col, 250);
			} else {
				commKTableModel.setColumnMaxWidth(col, 200);
			}

			int row = commKTableModel.getFixedRowCount();

			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactor parentFactor = getParentFactor(evaluationFactor, col + 1);
				if (parentFactor != null
						&& StringUtils.isNotEmpty(parentFactor.getId())) {
					if (!parentId.equals(parentFactor.getId())) {
						childCount = 0;
					}

					if (childCount++ == 0) {
						commKTableModel.addRowSpan(row, col, getChildCount(parentFactor));
					}

					parentId = parentFactor.getId();
					tableTitleMap.put(row + "_" + col, (maxFactorNameLength > 0 ? parentFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, parentFactor.getFactorName().length())):parentFactor.getFactorName()));
				} else {
					childCount = 0;
					tableTitleMap.put(row + "_" + col, (maxFactorNameLength > 0 ? evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())):evaluationFactor.getFactorName()));
				}

				if ((col + 1) == evaluationFactor.getLevel()) {
					commKTableModel.addColSpan(row, col, commKTableModel.getFixedColumnCount() - col);
				}

				if (col < commKTableModel.getFixedColumnCount()
						&& evaluationFactor != null) {
					tableTitleMap.put(row + "_" + (maxLevel - 1),
							(maxFactorNameLength > 0 ? evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())):evaluationFactor.getFactorName()));
				}
				row += 1;
			}
		}

		CellContentRender contentRender = new CellContentRender() {
			public Object receiveContent(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount()) {
					if (row < commKTableModel.getFixedRowCount()) {
						return Messages.EvalFactor;
					} else // 评审因子
					if (row >= commKTableModel.getFixedRowCount()
							&& row < commKTableModel.getFixedRowCount()
									+ evaluationFactorList.size()) {
						// The last fixed column takes the leaf's name straight from the factor,
						// adding the locked marker for pinned rows; other fixed columns read the
						// title map.
						if(col==commKTableModel.getFixedColumnCount()-1){
							EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
							if(resultKTable.isLockedRow(row)){
								return (maxFactorNameLength > 0 ? evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())):evaluationFactor.getFactorName()) + "\r\n[已锁定]";
							}else{
								return (maxFactorNameLength > 0 ? evaluationFactor.getFactorName().substring(0, Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length())):evaluationFactor.getFactorName());
							}
						}else if (tableTitleMap.get(row + "_" + col) != null){
							return tableTitleMap.get(row + "_" + col);
						}
					} else if(row == commKTableModel.getRowCount()-1){// 结论
						return Messages.Conclusion;
					}
				}else if (col < commKTableModel.getFixedColumnCount()+ evalSupplierList.size()) {
					Supplier supplier = evalSupplierList.get(col
							- commKTableModel.getFixedColumnCount());
					if (row < commKTableModel.getFixedRowCount()) {
						if(indexIsBidNumber){
							return supplier.getBidNumber()+"、"+supplier.getSupplierName();
						}
						
						// Supplier numbers are 1-based column positions unless bid numbers are in
						// use.
						return (col - commKTableModel
								.getFixedColumnCount() + 1) + "、"
								+ supplier.getSupplierName();
					} else if (row >= commKTableModel.getFixedRowCount()
							&& row < commKTableModel.getFixedRowCount()
									+ evaluationFactorList.size()) {
						// 展示供应商评估因子的状态
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(row - commKTableModel.getFixedRowCount());// 评审因子
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(
										evaluationFactor.getId());
						if (evalFactorResult != null) {
							return evalFactorResult
									.getEvalPassTypeCN(evaluationFactor != null?evaluationFactor.getEvalContent():null);
						}
					} else if(row == commKTableModel.getRowCount()-1){
						// 专家评审结果
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if (expertEvaluationResult != null && expertEvaluationResult.getAccessment() != null) {// 评审结果是否通过字段
							if (expertEvaluationResult.getAccessment().equals("01")) {
								return EVAL_ACCESSMENT_YES;
							} else if (expertEvaluationResult.getAccessment().equals("02")) {
								return EVAL_ACCESSMENT_NO;
							}
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					/** the renderer to use in the fixed cells */
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont(
							"微软雅黑", fontSize, SWT.NONE));
					return fixedWrapCellRenderer;
				}

				textWrapCellRenderer.setFont(SWTResourceManager.getFont(
						"微软雅黑", fontSize, SWT.NONE));
				return textWrapCellRenderer;
			}
		};
		commKTableModel.setCellRender(cellRender);

		final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("01"), "01");
		radio.addItem(EvaluationFactorEnum.getEvalPassTypeCN("02"), "02");
		radio.setSingleClickEdit(true);
		CellEditorRender cellEditorRender = new CellEditorRender() {
			public Object receiveCellEditor(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount()) {
					if (row >= commKTableModel.getFixedRowCount()
							&& row < commKTableModel.getFixedRowCount()
									+ evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());// 评审因子
						if (evaluationFactor != null && evaluationFactor.getEvalContent() != null) {
							String[] evalContent = evaluationFactor.getEvalContent().split(",");
							if( evalContent.length == 2){
								radio.setItem(0, evalContent[0], "01");
								radio.setItem(1, evalContent[1], "02");
								return radio;
							}
						}

						radio.setItem(0,
								EvaluationFactorEnum.getEvalPassTypeCN("01"),
								"01");
						radio.setItem(1,
								EvaluationFactorEnum.getEvalPassTypeCN("02"),
								"02");
						return radio;
					}else if(allowEditConclusion){
						if(row == commKTableModel.getRowCount()-1){
							radio.setItem(0,
									EVAL_ACCESSMENT_YES, "01");
							radio.setItem(1,
									 EVAL_ACCESSMENT_NO, "02");
							return radio;
						}
					}
				}
				return null;
			}
		};

		commKTableModel.setCellEditorRender(cellEditorRender);
		// Same recomputation as the other orientation, with the supplier taken from the column.
		// The opinion dialog also opens when the edited factor now passes and has no opinion yet,
		// as well as when a failure disqualifies the supplier.
		CellEditContentRender editContentRender = new CellEditContentRender() {
			public void receiveContent(int row, int col, Object content) {
				if (col >= commKTableModel.getFixedColumnCount()) {
					if(content == null){
						return;
					}
					resultChanged = true;
					Supplier supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
					if (row >= commKTableModel.getFixedRowCount()
							&& row < commKTableModel.getFixedRowCount()
									+ evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(row - commKTableModel.getFixedRowCount());// 评审因子
						
						boolean isDeviateClause = false;
						if ("02".equals(evaluationFactor.getClauseType())) {
							isDeviateClause = true;
						}
						
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
						EvaluationFactorResult evalFactorResult = supplierFactorResultMap.get(evaluationFactor.getId());
						evalFactorResult.setEvaluationResult(content.toString());
						contentForegroundMap
								.put(evalFactorResult.getId(), null);

						boolean isUnqualified = false;
						// 判断是否需要设置为不合格的供应商
						
						int deviateClauseCount = 0;
						for(EvaluationFactor factor: evaluationFactorList){
							EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(factor.getId());
							if(evaluationFactorResult != null && "02".equals(evaluationFactorResult.getEvaluationResult())){
								if(!"02".equals(factor.getClauseType())){
									isUnqualified = true;
									break;
								}else{
									deviateClauseCount += 1;
								}
							}
						}
						
						if(!isUnqualified){
							// 判断是否需要设置为不合格的供应商
							if (unqualifiedDeviateClauseCount > 0 && deviateClauseCount >= unqualifiedDeviateClauseCount) { 
								isUnqualified = true;
							}
						}
						
						expertEvaluationResult.setAccessment(isUnqualified?"02":"01");// 设置资格性评审结果	

						// 检查是否需要填写响应或偏离情况
						boolean changeOpinion = false;
						if(!StringUtils.isNotEmpty(evalFactorResult.getEvaluationOpinion()) && "01".equals(evalFactorResult.getEvaluationResult())){
							changeOpinion = true;
						}
						if (("02".equals(evalFactorResult.getEvaluationResult()) && isUnqualified) || changeOpinion) {
							
							EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProject, supplier, Constants.USER, expertEvaluationResult);
							dialog.setTitle(supplier.getSupplierName() + " - " + (deviateClauseCount > unqualifiedDeviateClauseCount && unqualifiedDeviateClauseCount > 0? "偏离条款超过"+unqualifiedDeviateClauseCount+Messages.Number_2:"") + "否决投标");
							dialog.open();
						}
						
						if (isDeviateClause || "01".equals(evaluationFactor.getObjective())) {
							refreshObjectiveBackgroundMap();
						} else {
							resultKTable.redraw();// 刷新表格
						}
					}else if(allowEditConclusion){
						if(row == commKTableModel.getRowCount()-1){
							ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
							if (expertEvaluationResult!=null) {
								if (content.toString().equals("02")) {
									expertEvaluationResult.setAccessment("02");// 设置资格性评审结果	
									EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProject, supplier, Constants.USER, expertEvaluationResult);
		                    		dialog.open();
								}else
								if (content.toString().equals("01")) {
									expertEvaluationResult.setAccessment("01");// 设置资格性评审结果	
								}
							}
						}
					}
					
				}
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount()
						&& row >= commKTableModel.getFixedRowCount()) {
					if (row == commKTableModel.getRowCount()-1) {// 居中
						return 55;
					} else {// 居左
						return 49;
					}
				} else {
					return 55;// 居中
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			public Color receiveCellForeground(int row, int col) {
				// Only data cells under a supplier column are coloured; factor rows use the import
				// colour or the pass/fail colour, and the last row uses the conclusion colour.
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount()
								+ evalSupplierList.size()
						&& row >= commKTableModel.getFixedRowCount()) {
					Supplier supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
					if (row < commKTableModel.getFixedRowCount()
							+ evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());// 评审因子
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						Color foreColor = contentForegroundMap.get(evalFactorResult.getId());
						if (foreColor != null) {
							return foreColor;
						} else if (ObjectUtils.equals( evalFactorResult.getEvaluationResult(), "01")) {
							return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						} else if (ObjectUtils.equals( evalFactorResult.getEvaluationResult(), "02")) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						}
					}else if(row == commKTableModel.getRowCount()-1){
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if (expertEvaluationResult!=null && expertEvaluationResult.getAccessment() != null) {// 评审结果是否通过字段
							if (expertEvaluationResult.getAccessment().equals("01")) {
								return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							} else if (expertEvaluationResult.getAccessment().equals("02")) {
								return SWTResourceManager.getColor(SWT.COLOR_RED);
							}               	
					   }
				   }
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {
			public Color receiveCellBackground(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount() 
						&& row >= commKTableModel.getFixedRowCount() 
						&& row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
					
					final Supplier supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());// 评审因子
					if("01".equals(evaluationFactor.getObjective())){
						Color bgColor = objectiveBackgroundMap.get(new Keys(new Object[]{supplier.getId(),evaluationFactor.getId()}));
						if(bgColor != null){
							return bgColor;
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);

		CellTooltipRender cellTooltipRender = new CellTooltipRender() {
			// Any column past the fixed ones gives a supplier, so header row cells show the factor
			// explanation and data cells show the opinion first.
			public String receiveCellTooltip(int row, int col) {
				Supplier supplier = null;
				if (col >= commKTableModel.getFixedColumnCount()) {
					supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
				}

				if (row >= commKTableModel.getFixedRowCount()
						&& row < commKTableModel.getFixedRowCount()
								+ evaluationFactorList.size()) {
					EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());// 评审因子
					
					if(supplier != null){
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(
										evaluationFactor.getId());
						// 评分因子评审意见
						if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null) {
							return evalFactorResult.getEvaluationOpinion();
						}
					}
					
					// 评分因子说明
					if (evaluationFactor != null && evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() > 0) {
						return Messages.EvalExplain + "：\r\n" + evaluationFactor.getMemo();
					}
				}

				return Messages.Tips_selectMoreActions;// 更多操作...
			}
		};
		commKTableModel.setCellTooltipRender(cellTooltipRender);

		resultKTable
				.addCellSelectionListener(new KTableCellSelectionAdapter() {
					public void cellSelected(int col, int row, int statemask) {
						Supplier supplier = null;
						EvaluationFactor evaluationFactor = null;
						EvaluationFactorResult evalFactorResult = null;
						if (col >= commKTableModel.getFixedColumnCount()) {
							supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
						}

						if (row >= commKTableModel.getFixedRowCount()
								&& row < commKTableModel.getFixedRowCount()
										+ evaluationFactorList.size()) {
							evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());// 评审因子
						}

						openOrCloseEvaluationTips(evaluationFactor, "实质性要求",
								" 提示：技术规范书中标记‘*’的项目为重要参数，不允许有偏差，否则否决其投标，请专家仔细核对。！");

						evaluationTableComposite.layout();

						if (supplier != null && evaluationFactor != null) {
							evalFactorResult = supplierEvaluationFactorResultMap
									.get(supplier.getId()).get(
											evaluationFactor.getId());
						}

						resultClickEventAction(supplier, evaluationFactor,
								evalFactorResult);
					}
					
					// A header click selects the same row in a data column and reports only the
					// supplier, when the click was on a supplier header.
					public void fixedCellSelected(int col, int row, int statemask) {
						resultKTable.setSelection(curCol>commKTableModel.getFixedColumnCount()?curCol:commKTableModel.getFixedColumnCount(), row, true);
						Supplier supplier = null;
						if (col >= commKTableModel.getFixedColumnCount()) {
							supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
						}
						
						resultClickEventAction(supplier, null, null);
					}
				});
		
		resultKTable.addCellMouseRightListener(new KTableCellMouseRightAdapter() {
					public void cellMouseRightClick(int col, int row, Rectangle rectangle) {
						curCol = col;
						curRow = row;
						Supplier supplier = null;
						EvaluationFactor evaluationFactor = null;
						EvaluationFactorResult evalFactorResult = null;
						ExpertEvaluationResult expertEvaluationResult = null;
						if (col >= commKTableModel.getFixedColumnCount()) {
							supplier = evalSupplierList.get(col - commKTableModel.getFixedColumnCount());
							expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						}

						if (row >= commKTableModel.getFixedRowCount()
								&& row < commKTableModel.getFixedRowCount()
										+ evaluationFactorList.size()) {
							evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());// 评审因子
						}

						if (supplier != null && evaluationFactor != null) {
							evalFactorResult = supplierEvaluationFactorResultMap
									.get(supplier.getId()).get(
											evaluationFactor.getId());
						}
						
						resultMouseRightClickEventAction(supplier, evaluationFactor, expertEvaluationResult, evalFactorResult);
					}
				});

		resultKTable.setModel(commKTableModel);
		evaluationTableComposite.layout();
	}

	/**
	 * Sets every non-fixed column to the given width, then lets the table recompute the widths.
	 */
	public void resizeColumn(int width){
		for (int i = commKTableModel.getFixedColumnCount(); i < commKTableModel.getColCount(); i++) {
			commKTableModel.setColumnWidth(i, width);
		}
		resultKTable.autoComputerColumnWidth();
	}

	/**
	 * Binds the result object to the opinion box so setFactorEvaluationOpinion later writes into
	 * that same object; a null result leaves the box unchanged.
	 */
	private void showFactorEvaluationOpinion(EvaluationFactorResult evalFactorResult) {
		if(evalFactorResult != null){
			String factorEvaluationOpinion = ObjectUtils.getObjString(evalFactorResult
					.getEvaluationOpinion());
			factor_evaluation_opinion.setText(factorEvaluationOpinion);
			factor_evaluation_opinion.setToolTipText(ObjectUtils.getObjString(factor_evaluation_opinion.getText()));
			factor_evaluation_opinion.setData("evalFactorResult", evalFactorResult);
		}
	}

	/**
	 * Stores the trimmed text on the bound result; an empty box stores an empty string.
	 */
	private void setFactorEvaluationOpinion() {
		EvaluationFactorResult evalFactorResult = (EvaluationFactorResult) factor_evaluation_opinion
				.getData("evalFactorResult");
		if (evalFactorResult != null) {
			evalFactorResult.setEvaluationOpinion(factor_evaluation_opinion
					.getText().trim());
		}
	}
	
	/**
	 * After confirmation, every unevaluated factor of the reviewed suppliers becomes "01" and is
	 * marked blue. Each conclusion is then recomputed from all factors. Example with threshold 1:
	 * one earlier deviation failure still makes the supplier "02", while no failures gives "01".
	 * Suppliers set aside are not touched.
	 */
	public void initDefaultFactorResult(){
		if(!MessageDialog.openConfirm(getShell(), MessageFormat.format(Messages.Tips_setQuickEvaluation, EvaluationFactorEnum.getEvalPassTypeCN("01")))){
			return;
		}
		
		// Closes any open cell editor before the results are rewritten underneath it.
		resultKTable.closeCellEditor();
		
		for(Supplier supplier: evalSupplierList){
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());

			int evalPassNoCount = 0, deviateClauseCount = 0;
			for(EvaluationFactor evaluationFactor: evaluationFactorList){
				EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(evaluationFactor.getId());
				
				if(evaluationFactorResult.getEvaluationResult() == null){
					evaluationFactorResult.setEvaluationResult("01");
					contentForegroundMap.put(evaluationFactorResult.getId(), importColor);
					resultChanged = true;
				}
				
				if (evaluationFactorResult.getEvaluationResult() != null
						&& evaluationFactorResult.getEvaluationResult()
								.equals("02")) {// 不合格
					if ("02".equals(evaluationFactor.getClauseType())) {
						deviateClauseCount += 1;
					} else {
						evalPassNoCount += 1;
					}
				}
			}
			
			if(evalPassNoCount > 0){
				expertEvaluationResult.setAccessment("02");
			}else{
				expertEvaluationResult.setAccessment("01");
				// 判断是否需要设置为不合格的供应商
				if (unqualifiedDeviateClauseCount > 0 && deviateClauseCount >= unqualifiedDeviateClauseCount) {
					expertEvaluationResult.setAccessment("02");
				}
			}
		}

		resultKTable.redraw();
		refreshObjectiveBackgroundMap();
	}

	/**
	 * Builds the listener the import dialogs call with imported results keyed by supplier id, then
	 * by factor id. For each reviewed supplier, an imported non-null result replaces the current
	 * result and opinion and is marked blue; missing imports leave the current value. Conclusions
	 * are then recomputed, and the table recoloured and redrawn.
	 */
	private ImportEvaluationResultListener createImportEvaluationResultListener(){
		return new ImportEvaluationResultListener(){
			@Override
			public void importEvalResult(
					Map<String, Map<String, EvaluationFactorResult>> importSupplierResult) {
				for(Supplier supplier: evalSupplierList){
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
					Map<String, EvaluationFactorResult> supplierSupplierResultMap = importSupplierResult.get(supplier.getId());
					
					// importCount counts factor results found in the supplier's own map, whether
					// or not one was imported, so any supplier with results gets a conclusion.
					int importCount = 0,evalPassNoCount = 0, deviateClauseCount = 0;
					for(EvaluationFactor evaluationFactor: evaluationFactorList){
						EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(evaluationFactor.getId());
						if(evaluationFactorResult != null){
							if(supplierSupplierResultMap != null){
								EvaluationFactorResult importEvaluationResult = supplierSupplierResultMap.get(evaluationFactor.getId());
								if(importEvaluationResult != null && importEvaluationResult.getEvaluationResult()!= null){
									evaluationFactorResult.setEvaluationResult(importEvaluationResult.getEvaluationResult());
									evaluationFactorResult.setEvaluationOpinion(importEvaluationResult.getEvaluationOpinion());

									contentForegroundMap.put(evaluationFactorResult.getId(), importColor);
									resultChanged = true;
								}
							}
							
							if(evaluationFactorResult.getEvaluationResult() != null && evaluationFactorResult.getEvaluationResult().equals("02")){// 不合格
								if ("02".equals(evaluationFactor.getClauseType())) {
									deviateClauseCount += 1;
								} else {
									evalPassNoCount += 1;
								}
							}
							
							importCount += 1;
						}
					}
					
					// 供应商结论
					if(evalPassNoCount > 0){
						expertEvaluationResult.setAccessment("02");
					}else{
						// Without a non-deviation failure, "01" is set, unless the deviation count
						// reaches the threshold. A supplier whose map has no factor results keeps
						// its old conclusion.
						if(importCount > 0){
							expertEvaluationResult.setAccessment("01");
							// 判断是否需要设置为不合格的供应商
							if (unqualifiedDeviateClauseCount > 0 && deviateClauseCount >= unqualifiedDeviateClauseCount) {
								expertEvaluationResult.setAccessment("02");
							}
						}
					}
				}
				
				resultChanged = true;
				refreshObjectiveBackgroundMap();
			}
			
		};
	}
	
	/**
	 * Opens the dialog for copying another expert's results; the dialog gets the reviewed
	 * suppliers and the leaf factors.
	 */
	public void importOtherExpertResult(){
		resultKTable.closeCellEditor();
		ImportOtherExpertEvaluationResultDialog dialog = new ImportOtherExpertEvaluationResultDialog(getShell(), tenderProject, evaluationStep, evalSupplierList, evaluationFactorList, createImportEvaluationResultListener());
		dialog.setTitle("导入其他专家的评审结果");
		dialog.open();
	}

	/**
	 * Same flow as the other-expert import, with the dialog for earlier results; both share
	 * createImportEvaluationResultListener.
	 */
	public void importHistoryResult(){
		resultKTable.closeCellEditor();
		ImportHistoryScoreResultDialog dialog = new ImportHistoryScoreResultDialog(getShell(), tenderProject, evaluationStep, evalSupplierList, evaluationFactorList, createImportEvaluationResultListener());
		dialog.setTitle("导入历史评审结果");
		dialog.open();
	}

	/**
	 * Saves both maps, for all suppliers including those set aside, only when something changed.
	 * The flag clears only on success, so auto-save retries after a failure. The consistency
	 * colours are refreshed even when nothing was saved, picking up other experts' newer results.
	 * Returns true when there was nothing to save.
	 */
	public boolean saveEvaluationFactorResult() {
		boolean saveSuccess = true;
		if (resultChanged) {
			if (this.expertEvaluationStepService == null) {
				this.expertEvaluationStepService = new ExpertEvaluationStepService();
			}
			saveSuccess = this.expertEvaluationStepService
					.saveEvaluationResult(tenderProject.getId(),curUser.getId(),
							evaluationStep, expertEvaluationResultMap,
							supplierEvaluationFactorResultMap);
			if (saveSuccess) {
				resultChanged = false;
			} else {
				resultChanged = true;
			}
		}
		
		refreshObjectiveBackgroundMap();
		
		return saveSuccess;
	}
	
	/**
	 * Returns null when submission may go on, or a message naming the first problem. Every factor
	 * of every reviewed supplier must have a result; suppliers set aside are skipped. When
	 * consistency filtering applies, each expert counted for the step must have saved results, and
	 * each objective factor's saved results must be non-null and equal across all experts, this
	 * one included.
	 */
	public String checkSubmit() {
		for(Supplier supplier: evalSupplierList){
			Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
			for(EvaluationFactor evaluationFactor: evaluationFactorList){
				EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(evaluationFactor.getId());
				if(evaluationFactorResult.getEvaluationResult() == null){
					return MessageFormat.format(Messages.Tips_existNoEvaluationFactor, supplier.getSupplierName());
				}
			}
		}

		// 检查一致性评审项
		boolean sameScoreFilter = (Boolean)this.evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION_FILTER", Boolean.class, true);
		if(objectiveFactorIdMap.size() > 0 && sameScoreFilter){
			if(expertService == null){
				expertService = new ExpertService();
			}

			int expertCount = expertService.getEvaluationStepExpertCount(tenderProject.getId(), evaluationStep);
			List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService.getEvaluationFactorResultList(tenderProject.getId(), evaluationStep.getId(), null);
			
			Map<String, List<EvaluationFactorResult>> useridMap = CollectionUtils.toArrayListHashMap(evaluationFactorResultList, new CollectionUtils.NewMap<String, EvaluationFactorResult>() {
				public String getKey(EvaluationFactorResult t) {
					return t.getUserId();
				}
			},new HashMap<String, List<EvaluationFactorResult>>());	
			
			// Experts are counted by distinct user ids among the saved results; if fewer users
			// than the step's expert count have saved anything, submission waits.
			if(expertCount > useridMap.size()){
				return "还有专家未进行评审，请等待其他专家保存评审结果，并验证一致性评审项的评审结果一致时才能进行此操作！";
			}
			
			Map<Keys, List<EvaluationFactorResult>> evaluationFactorResultListMap = CollectionUtils.toArrayListHashMap(evaluationFactorResultList, new CollectionUtils.NewMap<Keys, EvaluationFactorResult>() {
				public Keys getKey(EvaluationFactorResult t) {
					return new Keys(new Object[]{t.getSupplierId(),t.getFactorId()});
				}
			}, new HashMap<Keys, List<EvaluationFactorResult>>());
			
			// Only saved results are compared here, so this expert's unsaved edits do not count.
			// Example: saved "01","01","02" for one supplier and factor returns the mismatch
			// message.
			for(Keys key: evaluationFactorResultListMap.keySet()){
				List<EvaluationFactorResult> factorResultList = evaluationFactorResultListMap.get(key);
				String evaluationResult = null;
				for(EvaluationFactorResult evaluationFactorResult: factorResultList){
					if(!objectiveFactorIdMap.containsKey(evaluationFactorResult.getFactorId())){
                        continue;
					}
					
					String result = evaluationFactorResult.getEvaluationResult();
					if(result == null){
						return "还有专家未对一致性评审项进行评审，请等待其他专家保存评审结果，并验证一致性评审项的评审结果一致时才能进行此操作！";
					}else if(evaluationResult == null){
						evaluationResult = result;
						continue;
					}else if(!evaluationResult.equals(result)){
						return "您与其他专家存在一致性评审项的评审结果不一致，待所有专家对一致性评审项的评审结果一致时才能进行此操作！";
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Applies only when suppliers were set aside. It counts reviewed suppliers concluded "01" and
	 * compares that with N; failed suppliers in the reviewed list are not counted. Example with
	 * N=3: 2 passes warns that 1 replacement will be added and returns true. 3 passes returns
	 * false, and 4 warns that only the top 3 may be reviewed.
	 */
	public boolean checkRefresh() {
		if(notEvalSupplierList.isEmpty()){
			return false;
		}
		
		int conformSupplierCount = 0;
		for(Supplier supplier: evalSupplierList){
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			if("01".equals(expertEvaluationResult.getAccessment())){
				conformSupplierCount += 1;
			}
		}
		
		if(conformSupplierCount == mustConformSupplierCount){
			return false;
		}else if(conformSupplierCount < mustConformSupplierCount){
			int addSupplierCount = mustConformSupplierCount - conformSupplierCount;
			MessageDialog.openWarning(getShell(), "您当前评审合格的供应商数不足"+mustConformSupplierCount+"家，"
					+ "将从评标价排名前"+mustConformSupplierCount+"家中自动替补"+addSupplierCount+"家进行评审！");
		}else if(conformSupplierCount > mustConformSupplierCount){
			MessageDialog.openWarning(getShell(), "您仅能对评标价排名前"+mustConformSupplierCount+"家的供应商进行评审！");
		}

		return true;
	}
	
	/**
	 * Concludes every supplier set aside as "02" and saves that before submitting, then submits
	 * the reviewed suppliers followed by those set aside. Submission uses the step service created
	 * in refresh.
	 */
	public boolean submitEvaluationFactorResult() {
		List<Supplier> submitSupplierList = new ArrayList<Supplier>(evalSupplierList);
		if(!notEvalSupplierList.isEmpty()){
			for(Supplier supplier: notEvalSupplierList){
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
				if(expertEvaluationResult!=null){
					expertEvaluationResult.setAccessment("02");
					resultChanged = true;
				}
			}
			
			saveEvaluationFactorResult();
			submitSupplierList.addAll(notEvalSupplierList);
		}
		
		// 提交评审结果
		return this.expertEvaluationStepService.submitEvaluationResult(
				tenderProject.getId(),projectRule, curUser.getId(),
				evaluationStep, submitSupplierList);
	}

	/**
	 * Releases the icon images and drops the factor list before the normal widget dispose; a
	 * running auto-save thread stops once it finds the table disposed.
	 */
	public void dispose() {
		imageResolver.disposite();
		evaluationFactorList.clear();
		evaluationFactorList = null;
		super.dispose();
	}

	/**
	 * Empty override so SWT's subclass check does not reject this class.
	 */
	protected void checkSubclass() {
	}
	
	/**
	 * Recomputes one supplier's conclusion from all its factor results, overwriting the previous
	 * one. Any non-deviation failure gives "02". Otherwise the result is "01", unless the
	 * deviation failures reach a positive threshold. Example with threshold 2: one deviation
	 * failure gives "01" and two give "02"; with threshold 0, deviation failures never disqualify.
	 */
	private void setConclusion(String supplierId) {
		ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplierId);
		Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap.get(supplierId);

		int evalPassNoCount = 0, deviateClauseCount = 0;
		for(EvaluationFactor evaluationFactor: evaluationFactorList){
			EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap.get(evaluationFactor.getId());
			if (evaluationFactorResult.getEvaluationResult() != null
					&& evaluationFactorResult.getEvaluationResult()
							.equals("02")) {// 不合格
				if ("02".equals(evaluationFactor.getClauseType())) {
					deviateClauseCount += 1;
				} else {
					evalPassNoCount += 1;
				}
			}
		}
		
		if(evalPassNoCount > 0){
			expertEvaluationResult.setAccessment("02");
		}else{
			expertEvaluationResult.setAccessment("01");
			// 判断是否需要设置为不合格的供应商
			if (unqualifiedDeviateClauseCount > 0 && deviateClauseCount >= unqualifiedDeviateClauseCount) {
				expertEvaluationResult.setAccessment("02");
			}
		}
	}
}
