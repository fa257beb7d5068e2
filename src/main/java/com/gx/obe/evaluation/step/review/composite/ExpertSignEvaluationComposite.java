/*
 * Builds the expert sign-in screen for one tender project: a left column with back and refresh
 * buttons, a grid of suppliers whose bid opening succeeded, an expert details form filled from
 * Constants.USER, a commitment link with a confirmation checkbox, and sign-in and avoid buttons. A
 * background thread looks up the commitment signature file on the server, syncs the local copy by
 * MD5, checks whether the current user has signed it, and then enables the checkbox and the
 * sign-in button on the UI thread. Signing in sends type "01" and avoiding sends type "02" with a
 * reason; on success the form values go back to the user record and the registered listener is
 * told to complete. The flag signatureSelftCommitment is recomputed at each check and steers both
 * file lookups, PDF creation and checkbox handling. The parent must carry the
 * "tenderProjectEntity" and "evaluationStep" data before construction.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SignatureFile;
import com.gx.obe.business.entity.SignatureUser;
import com.gx.obe.business.http.HttpResponse;
import com.gx.obe.business.http.HttpUrl;
import com.gx.obe.business.http.HttpUtils;
import com.gx.obe.common.file.download.DownloadFileUtill;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.service.SignatureFileService;
import com.gx.obe.common.file.service.SignatureUserService;
import com.gx.obe.common.file.utils.FileMd5Util;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.common.widget.composite.TipsComposite;
import com.gx.obe.common.widget.dialog.ProgressDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.ExpertAvoidDialog;
import com.gx.obe.evaluation.step.dialog.ShowSignNodeDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.report.DisciplineDataSet;
import com.gx.obe.http.json.JsonUtil;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.ReportFileService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.UserService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.pdf.utils.transfer.TransferUtils;
import com.gx.security.CertValidator;
import com.gx.security.CertificateException;
import com.gx.security.SecurityRuntimeException;
import com.gx.utils.ActionLogUtils;
import com.gx.utils.NowTimeUtils;
import com.report.word.WordDataSet;
import com.report.word.WordGenerateAdapter;
import com.report.word.WordTemplate;
import com.report.word.WordTemplateReportUtil;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.BorderLineListener;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.listener.VerifyCardIdListener;
import org.eclipse.swt.core.listener.VerifyPhoneListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * 专家签到节点
 *
 */
public class ExpertSignEvaluationComposite extends Composite {
	/**
	 * Read from the parent's data in the constructor; its id keys every server call, supplier
	 * query and local report path in this class.
	 */
	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;
	private ExpertEvaluationListener expertEvaluationListener;
	private Composite left_tool_composite;
	private SupplierService supplierService = new SupplierService();
	/**
	 * Created in init rather than at declaration, so it is null until the constructor has reached
	 * init.
	 */
	private ExpertEvaluationStepService expertEvaluationStepService;
	private Grid grid;
	private Text userNameText;
	private Text idCardText;
	private Text professionalTitleText;
	private Text specialtyText;
	private Text companyText;
	private Text phoneText;
	private EvaluationButton saveBtn;
	private Button read_btn;
	private EvaluationButton avoid_btn;
	private ELink evaluavtion_note_label;
	private UserService userService;
	private CLabel supplier_title;
	/**
	 * Progress dialog created on the UI thread in creatExpertNodePdf and closed from the
	 * generation callback once the PDF work ends.
	 */
	private ProgressDialog synchShellInfo;
	private Composite composite_4;
	private Composite button_composite;
	private SignatureFileService signatureFileService = new SignatureFileService();
	private SignatureUserService signatureUserService = new SignatureUserService();
	// 专家是否需要签署承诺书
	boolean signatureSelftCommitment = false;
	// 是否已经签署承诺书
	boolean hasSignatrueCommitment = false;
	private TipsComposite tipsComposite;
	private ExpertService expertService = new ExpertService();
	static {
		// Runs once at class load: if authorization validation throws, the exception is rethrown
		// unchecked, class initialization fails and no instance of this composite can be created.
		try {
			CertValidator.getInstance().validateAuthorization();
		} catch (CertificateException e) {
			throw new SecurityRuntimeException(e);
		}
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public ExpertSignEvaluationComposite(Composite parent, int style) {
		// Lays the widgets out in two columns, a fixed-width tool strip and a content area that
		// fills the rest, then calls init, which needs every widget below to exist already.
		super(parent, style);
		LogUtils.logClass(ExpertSignEvaluationComposite.class);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {

			}
		});
		// Both values must be set on the parent before construction; init and all later actions
		// dereference them without null checks.
		tenderProject = (TenderProjectEntity) parent
				.getData("tenderProjectEntity");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");

		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		left_tool_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,
				false, true, 1, 1));
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		left_tool_composite.setLayout(gl_left_tool_composite);

		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite,
				SWT.NONE);
		goto_back.setLayoutData(new GridData(SWT.CENTER,
				SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});

		EvalLeftButton refresh_evaluation = new EvalLeftButton(
				left_tool_composite, SWT.NONE);
		refresh_evaluation.setLayoutData(new GridData(SWT.CENTER,
				SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setImage(ResourceManager
				.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				refreshTenderInfo();
			}
		});

		Composite right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.marginHeight = 10;
		gl_right_composite.marginWidth = 80;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));

		Composite supplier_composite = new Composite(right_composite, SWT.NONE);
		GridLayout gl_supplier_composite = new GridLayout(1, false);
		gl_supplier_composite.marginHeight = 1;
		gl_supplier_composite.marginWidth = 1;
		supplier_composite.setLayout(gl_supplier_composite);
		GridData gd_supplier_composite = new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1);
		gd_supplier_composite.heightHint = 100;
		supplier_composite.setLayoutData(gd_supplier_composite);

		supplier_title = new CLabel(supplier_composite, SWT.NONE);
		supplier_title.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true,
				false, 1, 1));
		supplier_title.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_DARK_GRAY));
		supplier_title.setFont(SWTResourceManager.getFont(
				"微软雅黑", 15, SWT.NORMAL));
		supplier_title.setText(Messages.Supplier);

		Composite composite_3 = new Composite(supplier_composite, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		composite_3.setBackground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		composite_3.addPaintListener(new RoundBorderLineListener(
				ColorConstants.BORDER_LINE_COLOR));
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.marginHeight = 1;
		gl_composite_3.marginWidth = 1;
		composite_3.setLayout(gl_composite_3);

		// Two columns, sequence number and supplier name, filled by listSupplier and refilled by
		// the refresh button.
		grid = new Grid(composite_3, SWT.V_SCROLL);
		grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grid.setHeaderVisible(true);

		GridColumn gridColumn_1 = new GridColumn(grid, SWT.CENTER);
		gridColumn_1.setText(Messages.Num);
		gridColumn_1.setWidth(50);
		gridColumn_1.setMaxmumWidth(80);

		GridColumn gridColumn_2 = new GridColumn(grid, SWT.NONE);
		gridColumn_2.setText(Messages.Name);
		gridColumn_2.setWidth(250);

		Composite composite_2 = new Composite(right_composite, SWT.NONE);
		composite_2.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_2.setBackground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		GridData gd_composite_2 = new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1);
		gd_composite_2.heightHint = 100;
		composite_2.setLayoutData(gd_composite_2);
		composite_2.setLayout(new GridLayout(1, false));
		composite_2.addPaintListener(new RoundBorderLineListener(
				ColorConstants.BORDER_LINE_COLOR));

		CLabel expert_info = new CLabel(composite_2, SWT.NONE);
		expert_info.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false,
				1, 1));
		expert_info.setForeground(SWTResourceManager
				.getColor(SWT.COLOR_DARK_GRAY));
		expert_info.setFont(SWTResourceManager.getFont(
				"微软雅黑", 15, SWT.NORMAL));
		expert_info.setText(Messages.Title_expertInfo);

		Composite expert_info_composite = new Composite(composite_2, SWT.NONE);
		expert_info_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		// Four columns hold two label and field pairs per row: name with ID card, title with
		// specialty, company with phone.
		GridLayout gl_expert_info_composite = new GridLayout(4, false);
		gl_expert_info_composite.marginWidth = 30;
		gl_expert_info_composite.verticalSpacing = 5;
		gl_expert_info_composite.marginHeight = 5;
		expert_info_composite.setLayout(gl_expert_info_composite);

		CLabel label_3 = new CLabel(expert_info_composite, SWT.NONE);
		label_3.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_3.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		label_3.setLeftMargin(50);
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true,
				1, 1));
		label_3.setText(Messages.FullName + "：");

		userNameText = new Text(expert_info_composite, SWT.NONE);
		userNameText.setTopIndex(2);
		userNameText.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		GridData gd_userNameText = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		gd_userNameText.heightHint = 25;
		gd_userNameText.widthHint = 200;
		userNameText.setLayoutData(gd_userNameText);
		userNameText.addPaintListener(new BorderLineListener(
				ColorConstants.BORDER_LINE_COLOR, false, true, false, false));
		// signAction and avoidAction validate this whole form through userNameText.getParent()
		// before submitting, so the verify listeners on these fields gate both actions.
		userNameText.addVerifyListener(new VerifyRequiredListener(userNameText,
				new String[] { MessageFormat.format(Messages.Tips_required,
						Messages.FullName) }));
		userNameText.setTextLimit(20);

		CLabel label_4 = new CLabel(expert_info_composite, SWT.NONE);
		label_4.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_4.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		label_4.setLeftMargin(50);
		label_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		label_4.setText(Messages.IDCard + "：");

		idCardText = new Text(expert_info_composite, SWT.NONE);
		idCardText.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		GridData gd_idCardText = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		gd_idCardText.heightHint = 25;
		gd_idCardText.widthHint = 200;
		idCardText.setLayoutData(gd_idCardText);
		idCardText.addPaintListener(new BorderLineListener(
				ColorConstants.BORDER_LINE_COLOR, false, true, false, false));
		idCardText.addVerifyListener(new VerifyRequiredListener(idCardText,
				new String[] { MessageFormat.format(Messages.Tips_required,
						Messages.IDCard) }));
		idCardText.addVerifyListener(new VerifyCardIdListener(MessageFormat
				.format(Messages.Tips_pleaseEnterTheCorrect, Messages.IDCard)));

		CLabel label_5 = new CLabel(expert_info_composite, SWT.NONE);
		label_5.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_5.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true,
				1, 1));
		label_5.setText(Messages.ProfessionalTitle + "：");

		professionalTitleText = new Text(expert_info_composite, SWT.NONE);
		professionalTitleText.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		GridData gd_professionalTitleText = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		gd_professionalTitleText.heightHint = 25;
		professionalTitleText.setLayoutData(gd_professionalTitleText);
		professionalTitleText.addPaintListener(new BorderLineListener(
				ColorConstants.BORDER_LINE_COLOR, false, true, false, false));
		professionalTitleText.setTextLimit(50);

		CLabel label_6 = new CLabel(expert_info_composite, SWT.NONE);
		label_6.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_6.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		label_6.setText(Messages.Specialty + "：");

		specialtyText = new Text(expert_info_composite, SWT.NONE);
		specialtyText.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		GridData gd_specialtyText = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		gd_specialtyText.heightHint = 25;
		specialtyText.setLayoutData(gd_specialtyText);
		specialtyText.setTextLimit(100);
		specialtyText.addPaintListener(new BorderLineListener(
				ColorConstants.BORDER_LINE_COLOR, false, true, false, false));

		CLabel label_7 = new CLabel(expert_info_composite, SWT.NONE);
		label_7.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		label_7.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_7.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true,
				1, 1));
		label_7.setText(Messages.WorkCompany + "：");

		companyText = new Text(expert_info_composite, SWT.NONE);
		companyText.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		GridData gd_companyText = new GridData(SWT.FILL,
				SWT.CENTER, true, false, 1, 1);
		gd_companyText.heightHint = 25;
		companyText.setLayoutData(gd_companyText);
		companyText.setTextLimit(100);
		companyText.addPaintListener(new BorderLineListener(
				ColorConstants.BORDER_LINE_COLOR, false, true, false, false));

		CLabel label_8 = new CLabel(expert_info_composite, SWT.NONE);
		label_8.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_8.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		label_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		label_8.setText(Messages.LinkerTel + "：");

		phoneText = new Text(expert_info_composite, SWT.NONE);
		phoneText.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		GridData gd_phoneText = new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1);
		gd_phoneText.heightHint = 25;
		phoneText.setLayoutData(gd_phoneText);
		phoneText.addVerifyListener(new VerifyPhoneListener(new String[] { MessageFormat
				.format(Messages.Tips_pleaseEnterTheValid, Messages.LinkerTel) }));
		phoneText.addPaintListener(new BorderLineListener(
				ColorConstants.BORDER_LINE_COLOR, false, true, false, false));
		phoneText.setTextLimit(20);
		
		tipsComposite = new TipsComposite(right_composite, SWT.NONE);
		tipsComposite.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		tipsComposite.setFont(SWTResourceManager.getFont(
				"微软雅黑", 12, SWT.NORMAL));
		tipsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));

		composite_4 = new Composite(right_composite, SWT.NONE);
		GridLayout gl_composite_4 = new GridLayout(2, false);
		gl_composite_4.horizontalSpacing = 25;
		composite_4.setLayout(gl_composite_4);
		composite_4.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
				false, 1, 1));

		// Opens or creates the commitment document; evaluavtionNote ignores clicks while the link
		// is disabled.
		evaluavtion_note_label = new ELink(composite_4, SWT.NONE);
		evaluavtion_note_label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				evaluavtionNote();
			}
		});
		evaluavtion_note_label.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation",
				"icons/book_24.png"));
		evaluavtion_note_label.setText(Messages.Button_evaluationCommitment);

		read_btn = new Button(composite_4, SWT.CHECK);
		// Any toggle starts a fresh background check with prompts on; in self-commitment mode the
		// result then overwrites the user's tick, so it cannot be checked without a real
		// signature.
		read_btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				checkHasSignatrueCommitment(true);
			}
		});
		read_btn.setFont(SWTResourceManager.getFont(
				"微软雅黑", 10, SWT.NORMAL));
		read_btn.setText(Messages.Tips_evaluationCommitment);

		button_composite = new Composite(right_composite, SWT.NONE);
		GridLayout gl_button_composite = new GridLayout(2, false);
		gl_button_composite.marginHeight = 1;
		gl_button_composite.marginWidth = 1;
		button_composite.setLayout(gl_button_composite);
		button_composite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL,
				true, false, 1, 1));

		// Enabled only while read_btn is selected; the commitment check and the PDF callback both
		// recompute this.
		saveBtn = new EvaluationButton(button_composite, SWT.NONE);
		saveBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				signAction();
			}
		});
		saveBtn.setText(Messages.Button_expertSignIn);

		// Unlike sign-in, avoiding is not tied to the commitment checkbox; only form validation
		// and the dialog's confirmation gate it.
		avoid_btn = new EvaluationButton(button_composite, SWT.NONE);
		avoid_btn.setBackgroundColor(SWTResourceManager
				.getColor(SWT.COLOR_RED));
		avoid_btn.setText(Messages.Button_expertAvoid);
		avoid_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				avoidAction();
			}
		});

		init();
	}
	
	/**
	 * Copies the typed name and ID card into Constants.USER first, because file matching and the
	 * generated PDF name both read the user name from there. In self-commitment mode an empty ID
	 * card stops here with a prompt; otherwise the document opens anyway.
	 */
	private void evaluavtionNote() {
		if (!evaluavtion_note_label.getEnabled()) {
			return;
		}
		if(userNameText.getText().trim().length() >0){
			Constants.USER.setUserName(userNameText.getText().trim());
		}
		if(idCardText.getText().trim().length() >0){
			Constants.USER.setUserIdcard(idCardText.getText().trim());
		}else{
			if(signatureSelftCommitment){
				MessageDialog.openShortMessage(Messages.Tips_inputExpertInfoFirst);
				return;
			}
		}
		openFile();
	}

	/**
	 * Generates the commitment PDF only when no matching local file exists, then shows it for
	 * signing and rechecks the signature state silently after the dialog closes.
	 */
	private void openFile(){
		File myCommitmentFile = getMyCommitment();
		if(myCommitmentFile ==null || !myCommitmentFile.exists()){
			creatExpertNodePdf();
		}
		// 签名PDF文件
		ShowSignNodeDialog dialog = new ShowSignNodeDialog(this.getShell(),tenderProject,signatureSelftCommitment);
		dialog.setTitle(Messages.Button_evaluationCommitment);
		dialog.open();
		checkHasSignatrueCommitment(false);
	}
	
	private SignatureFile getMySignatureFile(){
		// Called from the worker thread in checkHasSignatrueCommitment; it lists the files the
		// server holds for this project's report folder.
		List<SignatureFile> signatureFileList = signatureFileService.getSignatureFileList(tenderProject.getId(), FileConstants.REPORT_FILE_FOLDER);
		SignatureFile mySignatureFile = null;
		if(signatureFileList !=null && signatureFileList.size() > 0){
			for(SignatureFile signatureFile : signatureFileList){
				// Names match by substring, either "承诺书" or "ommitment". In self-commitment mode
				// the first entry whose name also holds the current user name as a whole word wins. Otherwise
				// the last matching entry wins, since there is no break. A null or empty list
				// yields null.
				if(signatureFile.getFileName().contains("承诺书") || signatureFile.getFileName().contains("ommitment")){
					if(signatureSelftCommitment){
						if(ShowSignNodeDialog.containsUserName(signatureFile.getFileName(), Constants.USER.getUserName())){
							mySignatureFile = signatureFile;
							break;
						}
					}else{
						mySignatureFile = signatureFile;
					}
				}
			}
		}
		return mySignatureFile;
	}

	/**
	 * checkHasSignatrueCommitment runs before the form is filled; it sets signatureSelftCommitment
	 * on this thread before starting its worker, so the flag is ready for any later click.
	 */
	private void init() {
		supplier_title.setText(I18N.getString("supplierName",
				tenderProject.getTenderType()));
		expertEvaluationStepService = new ExpertEvaluationStepService();
		userService = new UserService();
		grid.setItemHeight(30);
		checkHasSignatrueCommitment(false);
		listSupplier();
		initExpertInfo();
	}
	
	/**
	 * 承诺书文件路径
	 * 
	 * @return
	 */
	private File getMyCommitment() {
		File myCommentFile = null;
		File myCommitmentDir = new File(FileConstants
				.getReportFilePath(tenderProject.getId()).concat(File.separator)
				.concat("commitment"));
		if (myCommitmentDir.exists()) {
			File[] myCommentFiles = myCommitmentDir.listFiles();
			if (myCommentFiles != null) {
				for(File _myCommentFile : myCommentFiles){
					if (_myCommentFile.isFile()
							&& _myCommentFile.getName().endsWith("pdf")) {
						if (signatureSelftCommitment) {
							if ((_myCommentFile.getName().contains("承诺书") || _myCommentFile
									.getName().contains("ommitment")) 
									&& ShowSignNodeDialog.containsUserName(_myCommentFile.getName(),
											Constants.USER
													.getUserName())) {
								myCommentFile = _myCommentFile;
								break;
							}
						} else {
							if (_myCommentFile.getName().contains("承诺书")
									|| _myCommentFile.getName()
											.contains("ommitment")) {
								myCommentFile = _myCommentFile;
							}
						}
					}
				}

			}
		}
		return myCommentFile;
	}
	
	/**
	 * 异步检查是否签署承诺书
	 */
	private void checkHasSignatrueCommitment(final boolean showTips) {
		read_btn.setEnabled(false);
		// 时候需要专家承诺书
		signatureSelftCommitment = "01".equals(evaluationStep.getEvaluationParamByKey("signatureSelftCommitment"));
		Thread signatureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Reset first so that a run finding no server file reports unsigned instead of
				// keeping the previous result.
				hasSignatrueCommitment = false;
				SignatureFile mySignatureFile = getMySignatureFile();
				if(mySignatureFile !=null){
					// Server path and local path share the file name: for project "p1" and file
					// name "x.pdf", the URL is "/p1/" + REPORT_FILE_FOLDER + "/x.pdf" and the
					// local file is <report path of p1>/commitment/x.pdf.
					String fileURL = "/".concat(tenderProject.getId())
							.concat("/")
							.concat(FileConstants.REPORT_FILE_FOLDER)
							.concat("/")
							.concat(mySignatureFile.getFileName());
					File signaturePdfFile = new File(FileConstants
							.getReportFilePath(tenderProject.getId())
							.concat(File.separator).concat("commitment")
							.concat(File.separator)
							.concat(mySignatureFile.getFileName()));
					boolean downloadNewFile = false;
					// A local copy whose MD5 differs from the server's is deleted and downloaded
					// again; a matching copy is kept and not downloaded.
					if(signaturePdfFile.exists()){//本地已有文件
						ReportFileService reportFileService = new ReportFileService();
						String localFileMD5 = FileMd5Util.getFileMD5(signaturePdfFile);
						String serverFileMD5 = reportFileService.getFileMD5(fileURL);
						if(!localFileMD5.equals(serverFileMD5)){//比较MD5
							signaturePdfFile.delete();
							downloadNewFile = true;
						}
					}else{
						downloadNewFile = true;
					}
					if(downloadNewFile){//下载文件
						// The download runs inside syncExec, so the worker waits until it ends; it
						// is skipped once the composite is disposed.
						Display.getDefault().syncExec(new Runnable()
						{
							public void run() {
								if(read_btn.isDisposed()){
									return;
								}
								DownloadFileUtill.startDownloadFileSync(
										fileURL, mySignatureFile.getFileName(),
										signaturePdfFile.getParentFile()
												.getAbsolutePath(),
										"正在获取承诺书");
							}});
					}
					// The signed state comes from the server's signer records for the file, not
					// from the downloaded content.
					hasSignatrueCommitment = hasSignatrueCommitment(mySignatureFile);
				}
				Display.getDefault().syncExec(new Runnable()
				{
					public void run() {
						if(read_btn.isDisposed()){
							return;
						}
						// In self-commitment mode the checkbox always mirrors the signature state;
						// otherwise a found signature can tick it but never clears a manual tick.
						read_btn.setEnabled(true);
						// 时候需要专家承诺书
						if (signatureSelftCommitment) {
							read_btn.setSelection(hasSignatrueCommitment);
							if(showTips && !hasSignatrueCommitment ){
								MessageDialog.openShortMessage(Messages.Tips_noSignCommitment);
							}
						} else {
							if (hasSignatrueCommitment) {
								read_btn.setSelection(true);
							}
						}
						saveBtn.setEnabled(read_btn.getSelection());
					}});
			}
		});
		signatureThread.start();
	}
	
	/**
	 * Does nothing when the EXPERT_COMMITMENT.docx resource is missing. Otherwise it creates a
	 * progress dialog on the UI thread, fills the Word template on a new thread, converts it to
	 * PDF, and in self-commitment mode registers that PDF on the server for signing.
	 */
	private void creatExpertNodePdf() {
		final File templateFile = FileConstants
				.getResourceFile("EXPERT_COMMITMENT.docx");
		if (templateFile.exists()) {
			Display.getDefault().syncExec(new Runnable()
			{
				public void run() {
					synchShellInfo = new ProgressDialog(
							ExpertSignEvaluationComposite.this.getShell(),
							MessageFormat.format(
									Messages.Tips_generatingFormat,
									Messages.Button_evaluationCommitment));
				}});
			
			Thread creatPdf = new Thread(new Runnable() {
				@Override
				public void run() {
					// doc转pdf
					String filePath = templateFile.getAbsolutePath();
					// The name is the commitment label, "_", the user name, plus the template's
					// extension taken from its first dot: "EXPERT_COMMITMENT.docx" has its dot at
					// index 17, giving ".docx". For user "A" that is <label>_A.docx in the
					// commitment folder.
					File reportFile = new File(FileConstants
							.getReportFilePath(tenderProject.getId())
							.concat(File.separator)
							.concat("commitment")
							.concat(File.separator)
							.concat(Messages.Button_evaluationCommitment
									+ "_" + Constants.USER.getUserName())
							.concat(templateFile
									.getName()
									.substring(
											templateFile.getName()
													.indexOf("."))));
					// A file from an earlier run is removed so that the template output is written
					// fresh.
					if (reportFile.exists()) {
						reportFile.delete();
					}
					DisciplineDataSet reportDataSet = new DisciplineDataSet();
					reportDataSet.init(tenderProject, null);
					final WordDataSet disciplineDataSet = reportDataSet.getWordDataSet();
					WordTemplateReportUtil.generate(filePath,
							reportFile.getAbsolutePath(),
							new WordGenerateAdapter() {
								@Override
								public WordDataSet initDataSet(
										WordTemplate wordTemplate) {
									return disciplineDataSet;
								}

								@Override
								public void onGenerate(String reportPath) {
								}

								@Override
								public void afterGenerate(
										boolean generate, String reportPath) {
									// The .docx is deleted only after a PDF was produced, so a
									// failed conversion leaves the Word file in place.
									if (generate) {
										File myDocFile = new File(reportPath);
										if (myDocFile.exists()) {
											File pdfFile = TransferUtils.convert2PDF(myDocFile.getAbsolutePath());
											if (pdfFile != null && pdfFile.exists()) {
												myDocFile.delete();
												// 是否需要创建签名
												if (signatureSelftCommitment) {
													createSignatrueCommitment(pdfFile);
												}
											}
										}
									}
									// Runs whether or not generation succeeded, so the progress
									// dialog is always closed and the checkbox enabled again
									// unless the composite is already disposed.
									Display.getDefault().syncExec(new Runnable()
									{
										public void run() {
											if(read_btn.isDisposed()){
												return;
											}
											if(synchShellInfo !=null){
												synchShellInfo.close();
											}
											read_btn.setEnabled(true);
											saveBtn.setEnabled(read_btn.getSelection());
										}});
								}
							});
				}
			});
			creatPdf.start();
			// The dialog is opened after the worker has started, through syncExec on the UI
			// thread.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run() {
					synchShellInfo.open();
				}});
		}
	}
	
	/**
	 * 创建签名
	 * 
	 * @param pdfFile
	 */
	private void createSignatrueCommitment(File pdfFile) {
		List<File> fileList = new ArrayList<File>();
		fileList.add(pdfFile);
		List<AuthUser> userList = new ArrayList<AuthUser>();
		userList.add(Constants.USER);
		signatureFileService
				.saveBatchSignatureFile(tenderProject.getId(),
						FileConstants.REPORT_FILE_FOLDER, fileList, userList).size();
	}
	
	/**
	 * Used by the back button and after a successful sign-in or avoid; it does nothing if no
	 * listener was registered.
	 */
	private void goBackAction() {
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
	}

	/**
	 * Reloads the supplier grid and resets the form from Constants.USER, discarding unsaved edits;
	 * it does not recheck the commitment.
	 */
	private void refreshTenderInfo() {
		listSupplier();
		initExpertInfo();
	}

	/**
	 * True if any signer record of the file has the current user's id and signature type "01"; the
	 * loop scans every record without stopping early. A null file or a null list gives false.
	 */
	private boolean hasSignatrueCommitment(SignatureFile nodeSignatureFile) {
		boolean hasSignatrueCommitment = false;
		if (nodeSignatureFile != null) {
			List<SignatureUser> signatureUserList = signatureUserService
					.getSignatureUserBySignatureId(nodeSignatureFile.getId());
			if (signatureUserList != null) {
				for (SignatureUser signatureUser : signatureUserList) {
					if (signatureUser.getUserId().equals(Constants.USER.getId())
							&& "01".equals(signatureUser.getSignatureType())) {
						hasSignatrueCommitment = true;
					}
				}
			}
		}
		return hasSignatrueCommitment;
	}

	/**
	 * 列出开标成功的供应商
	 */
	private void listSupplier(){
		// Cleared first so a refresh replaces the rows instead of adding to them; numbering starts
		// at 1, so three suppliers appear as rows 1, 2 and 3, and a null or empty list leaves the
		// grid empty.
		grid.removeAll();
		List<Supplier> supplierList = supplierService
				.getOpenBidSuccessSupplier(tenderProject.getId());
		int supplierCount = 1;
		if (supplierList != null && supplierList.size() > 0) {
			for (Supplier supplier : supplierList) {
				GridItem item = new GridItem(grid, SWT.NONE);
				item.setText(0, supplierCount + "");
				item.setText(1, supplier.getSupplierName());
				supplierCount++;
			}
		}
	}

	private void initExpertInfo() {
		// Fills every field from the shared session user, so edits saved to that object in
		// submitExpertSignEvaluationn show again after a refresh.
		AuthUser user = Constants.USER;
		userNameText.setText(ObjectUtils.getObjString(user.getUserName()));
		idCardText.setText(ObjectUtils.getObjString(user.getUserIdcard()));
		phoneText.setText(ObjectUtils.getObjString(user.getPhone()));
		professionalTitleText.setText(ObjectUtils
				.getObjString(user.getProfessionalTitle()));
		specialtyText.setText(ObjectUtils.getObjString(user.getSpecialty()));
		companyText.setText(ObjectUtils.getObjString(user.getCompany()));
		tipsComposite.addTips(ObjectUtils.getObjString(
				evaluationStep.getStepMemo(), Messages.Tips_expertSignStep));
	}

	// 签到 事件
	private void signAction() {
		// Clicks do nothing while the button is disabled, which happens while the commitment check
		// runs or while the checkbox is clear.
		if (saveBtn.getEnabled()) {
			if(!ValidateUtils.checkInput(userNameText.getParent())){
				return;
			}
			// Sign times are counted before the submission. The push to the URL configured under
			// pushDateToVedioPlatForm is sent only when the submission succeeded and no expert of
			// the project had a sign time before it. The response status is read but not acted on.
			List<Expert> expertList = expertService.getExpertListByTenderId(tenderProject.getId());
			// i counts the project's experts who already have a sign time; 0 means this is the
			// first sign-in of the project.
			int i = 0;
			for(Expert expert:expertList){
				if(expert.getSignTime()!=null){
					i++;
				}
			}
			boolean signed = submitExpertSignEvaluationn("01",null);
			if (signed) {
				// On success the screen hands control back before the push below is sent.
				goBackAction();
			}else{
				MessageDialog.openError(getShell(),Messages.Tips_operateFail);
			}
			
			if(signed && i==0){
				HttpUrl httpUrl = HttpUtils.getProjectHttpUrl(tenderProject, PropertiesUtils
								.getWebserviceProperty("pushDateToVedioPlatForm",""));
			        httpUrl.setName("上传第一个专家签到时间");
			        httpUrl.setAttribute("pushType", "01");//01表示第一个专家签到时间
			        httpUrl.setAttribute("tenderNo",tenderProject.getTenderNo());
			        httpUrl.setAttribute("stageType", "");
			        httpUrl.setAttribute("stageId", tenderProject.getStageId());
			        httpUrl.setAttribute("tenderNoNumber", tenderProject.getTenderNumber());
			        httpUrl.setAttribute("dateTime", NowTimeUtils.getDateTime());
			        HttpResponse httpResponse = HttpUtils.doPost(httpUrl);
			        httpResponse.getStatus();
			}
		
		}
	}

	// 回避事件
	private void avoidAction() {
		// Nothing is submitted unless the avoid dialog confirms; the reason it collects is sent
		// with type "02".
		if (avoid_btn.getEnabled()) {
			if(!ValidateUtils.checkInput(userNameText.getParent())){
				return;
			}
			ExpertAvoidDialog dialog = new ExpertAvoidDialog(getShell(),
					Constants.USER);
			dialog.setTitle(Messages.Button_expertAvoid);
			dialog.open();
			if (dialog.isAvoidYes()) {
				if (submitExpertSignEvaluationn("02",dialog.getAvoidReason())) {
					goBackAction();
				}else{
					MessageDialog.openError(getShell(),Messages.Tips_operateFail);
				}
			}
		}
	}
	
	/**
	 * Sends the sign record first; the user record changes only if that succeeds, and a failure
	 * returns false with nothing changed locally.
	 */
	private boolean submitExpertSignEvaluationn(String signType,String signResult){
		boolean signFlag = expertEvaluationStepService
				.submitExpertSignEvaluation(tenderProject.getId(),
						Constants.USER.getId(), evaluationStep, signType,signResult);
		if (signFlag){
			List<String> updatePropertyList = new ArrayList<String>();
			// user is the same object as Constants.USER, so every set here changes the session
			// user.
			AuthUser user= Constants.USER;
			// Since "id" is always added, the list is never empty and the log entry and property
			// update below run after every successful submit. Blank fields are left out, so
			// clearing a field does not erase the stored value: with only name and phone filled
			// the list is ["id", "userName", "phone"].
			updatePropertyList.add("id");
			if(userNameText.getText().trim().length() >0){
				user.setUserName(userNameText.getText().trim());
				Constants.USER.setUserName(userNameText.getText().trim());
				updatePropertyList.add("userName");
			}
			if(idCardText.getText().trim().length() >0){
				user.setUserIdcard(idCardText.getText().trim());
				Constants.USER.setUserIdcard(idCardText.getText().trim());
				updatePropertyList.add("userIdcard");
			}
			if(phoneText.getText().trim().length() >0){
				user.setPhone(phoneText.getText().trim());
				Constants.USER.setPhone(phoneText.getText().trim());
				updatePropertyList.add("phone");
			}
			if(professionalTitleText.getText().trim().length() >0){
				user.setProfessionalTitle(professionalTitleText.getText().trim());
				updatePropertyList.add("professionalTitle");
			}
			if(specialtyText.getText().trim().length() >0){
				user.setSpecialty(specialtyText.getText().trim());
				updatePropertyList.add("specialty");
			}
			if(companyText.getText().trim().length() >0){
				user.setCompany(companyText.getText().trim());
				updatePropertyList.add("company");
			}
			if(updatePropertyList.size() > 0){
				ActionLogUtils.addServerLog(tenderProject.getId(),
						"专家签到", JsonUtil.jsonObjectToStr(user));
				userService.updateAssignProperty(user, updatePropertyList.toArray(new String[updatePropertyList.size()]));
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Stores a single listener; a second call replaces the first instead of adding to it.
	 */
	public void addExpertEvaluationListener(
			ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
