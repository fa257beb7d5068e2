/*
 * Builds an evaluation page with a narrow vertical toolbar on the left and an empty content area,
 * parentComposite, on the right for subclasses to fill. Each toolbar button forwards a mouse-up to
 * one action method: go back, refresh, download bid files, view bid prices, send an inquiry
 * notice, or CA or hand signature. Five of the buttons are registered with function codes, and the
 * menu taken from the parent's data is applied to them once all of them are built. The action
 * methods read the current tender, step, expert and user inherited from EvaluationView. Images
 * loaded through imageResolver are released when this composite is disposed.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.action.bean.EAction;
import com.gx.obe.action.utils.ActionUtil;
import com.gx.obe.answer.dialog.InquireEnvelopDialog;
import com.gx.obe.business.entity.TorrentFile;
import com.gx.obe.common.file.dialog.DownloadDecBidFileDialog;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.shell.ToolsShell;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.config.utils.InputStreamUtil;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.action.ViewBidPriceEvaluationResultAction;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.tools.dialog.BatchSignatureDialog;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.utils.SwtUtils;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class EvaluationComposite extends EvaluationView {
	/**
	 * Owns the images loaded for the download popup; they are released by the dispose listener
	 * added in the constructor.
	 */
	protected ImageResolver imageResolver = new ImageResolver();
	/**
	 * Right-hand content area; protected so subclasses can add their widgets into it.
	 */
	protected Composite parentComposite;
	private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();

	/**
	 * Read from the parent composite's data under the key menu and used only for the function
	 * authority setup.
	 */
	private Menu menu;

	public EvaluationComposite(Composite parent, int style) {
		super(parent,style);
		// Two columns, toolbar on the left and content on the right, with no spacing or margins
		// between them.
		GridLayout gridLayout = new GridLayout(2,false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Children inherit the white background unless they set their own, as the left toolbar
		// does.
		setBackgroundMode(SWT.INHERIT_FORCE);

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});

		// The parent must carry this data before construction, because initFunctionAuthority at
		// the end of the constructor receives it.
		menu = (Menu)parent.getData("menu");
		
		Composite left_tool_composite = new Composite(this, SWT.NONE);
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		gl_left_tool_composite.verticalSpacing = 2;
		left_tool_composite.setLayout(gl_left_tool_composite);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		// Fills the full height but takes only the width its buttons need.
		left_tool_composite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1,1));

		
		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite, SWT.NONE);
		goto_back.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});
		goto_back.setToolTipText(com.gx.obe.message.Messages.Button_return);
		goto_back.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		goto_back.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/back.png"));
		
		EvalLeftButton refresh_evaluation = new EvalLeftButton(left_tool_composite, SWT.NONE);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				refreshAction();
			}
		});
		refresh_evaluation.setToolTipText(com.gx.obe.message.Messages.Button_refresh);
		refresh_evaluation.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/refresh.png"));
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		EvalLeftButton download_bidfile = new EvalLeftButton(left_tool_composite, SWT.NONE);
		download_bidfile.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				downloadBidFileAction();
			}
		});
		download_bidfile.setToolTipText(com.gx.obe.message.Messages.Button_downloadBidFile);
		download_bidfile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		download_bidfile.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/download.png"));
		// The code string links this button to a menu function; back and refresh are not
		// registered, so the authority setup does not receive them.
		menuFunctionUtils.addFunction(download_bidfile,"EVALUATION_VIEW_DOWNLOADBIDFILE");

		ESepator sep = new ESepator(left_tool_composite, SWT.NONE);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1,1));

		EvalLeftButton bidPrice = new EvalLeftButton(left_tool_composite, SWT.NONE);
		bidPrice.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				viewBidPice();
			}
		});
		bidPrice.setToolTipText("查看报价（得分）");
		bidPrice.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bidPrice.png"));
		menuFunctionUtils.addFunction(bidPrice,"EVALUATION_VIEW_SHOWBIDPRICE");

		EvalLeftButton inquireEnvelop = new EvalLeftButton(left_tool_composite, SWT.NONE);
		inquireEnvelop.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
					createInquireEnvelopAction();
			}
		});
		inquireEnvelop.setToolTipText("发起询标、澄清通知");
		inquireEnvelop.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/inquireEnvelop.png"));
		menuFunctionUtils.addFunction(inquireEnvelop,"EVALUATION_VIEW_INQUIREENVELOP");

		EvalLeftButton signature = new EvalLeftButton(left_tool_composite, SWT.NONE);
		signature.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// false selects the CA variant; the hand-signature button below passes true.
				signatureAction(false);
			}
		});
		signature.setToolTipText(com.gx.obe.message.Messages.Button_caSignature);
		signature.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/signature.png"));
		menuFunctionUtils.addFunction(signature,"EVALUATION_VIEW_CASIGNATURE");

		EvalLeftButton handSignature = new EvalLeftButton(left_tool_composite, SWT.NONE);
		handSignature.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				signatureAction(true);
			}
		});
		handSignature.setToolTipText(com.gx.obe.message.Messages.Button_handSignature);
		handSignature.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation.step", "icons/pen_white.png"));
		menuFunctionUtils.addFunction(handSignature,"EVALUATION_VIEW_HANDSIGNATURE");


		parentComposite = new Composite(this, SWT.NONE);
		GridLayout gl_parentComposite = new GridLayout(1, false);
		gl_parentComposite.marginHeight = 0;
		gl_parentComposite.marginWidth = 0;
		parentComposite.setLayout(gl_parentComposite);
		parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Runs after every addFunction call above, so all five registered buttons are known when
		// the menu is applied.
		menuFunctionUtils.initFunctionAuthority(menu);
	}

	protected void checkSubclass() {
	}

	/**
	 * Sends status code 01 for the current tender, step and user.
	 */
	protected void init() {
		expertEvaluationStepService.updateExpertEvaluationStatus("01",curTender.getId(),curStep,curUser.getId());
	}

	protected void goBackAction() {
		// Without a listener the back button does nothing.
		if(expertEvaluationListener == null){
			return;
		}
		expertEvaluationListener.complete();
	}

	/**
	 * Empty here; protected so a subclass can supply the refresh behaviour.
	 */
	protected void refreshAction() {
	}

	private void downloadBidFileAction() {
		// Final so the click listeners below can close this popup before opening the chosen
		// download.
		final ToolsShell downloadToolsShell = new ToolsShell(getShell());
		Composite toolGroup = downloadToolsShell.addToolBar(Messages.Button_downloadDecBidFile, null, true);
		Image toolImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/lan.png");
		Image wifiImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/wifi.png");
		// FTP download is always enabled and opens DownloadDecBidFileDialog with true, while the
		// online option below passes false.
		downloadToolsShell.addTool(toolGroup, Messages.Button_downloadFtp, toolImage, true,
				new ToolsShell.ClickListener() {
			public void click() {
				downloadToolsShell.close();
				new DownloadDecBidFileDialog(getShell(), curTender,true).open();
			}
		});
		
		final TorrentFile torrentFile = torrentFileService.getTorrentFileByTenderId(curTender.getId());
		// The torrent option is enabled only when a record exists for the tender and has both a
		// tender id and file bytes.
		boolean enabled = torrentFile != null && torrentFile.getTenderId() != null
				&& torrentFile.getFileBite() != null;
		downloadToolsShell.addTool(toolGroup, Messages.Button_downloadBt, toolImage, enabled,
				new ToolsShell.ClickListener() {
			public void click() {
				downloadToolsShell.close();
				// The click also requires a record id; it writes the bytes under TEMP_FOLDER, for
				// tender id T and file name F to TEMP_FOLDER + torrent/T/F with File.separator as
				// separator, and opens that file with FileConstants.getUtorrentRoot() only if the
				// file exists afterwards.
				if(torrentFile != null && torrentFile.getId() != null){
					String tempFilePath = FileConstants.TEMP_FOLDER + "torrent" + File.separator + torrentFile.getTenderId() + File.separator + torrentFile.getFileName();
					InputStreamUtil.writeFile(torrentFile.getFileBite(), tempFilePath);
					File templateFile = new File(tempFilePath);
					if(templateFile.exists()){
						RuntimeUtils.openFIle(templateFile, FileConstants.getUtorrentRoot());
					}
				}
			}
		});
		downloadToolsShell.addTool(toolGroup, Messages.Button_downloadOnline, wifiImage, true,
				new ToolsShell.ClickListener() {
			public void click() {
				downloadToolsShell.close();
				new DownloadDecBidFileDialog(getShell(), curTender,false).open();
			}
		});

		// The width is set before pack, and the shell is positioned with SwtUtils.setCenter only
		// after it has opened.
		downloadToolsShell.setWidth(500);
		downloadToolsShell.pack();
		downloadToolsShell.open();

		SwtUtils.setCenter(downloadToolsShell);
	}


	public void viewBidPice() {
		// The action is looked up by class name and given the step, tender, expert, a title and
		// the parent shell before it runs.
		EAction action = ActionUtil.getEAction(ViewBidPriceEvaluationResultAction.class.getName());
		action.setData("evaluationStep", curStep);
		action.setTenderProject(curTender);
		action.setData("expert", curExpert);
		action.setName("查看价格");
		action.setParent(getShell());
		action.run();
	}

	private void createInquireEnvelopAction(){
		// Opens the inquiry dialog with the tender, the current expert's user and the step; the
		// second and fourth arguments are passed as null.
		InquireEnvelopDialog dialog = new InquireEnvelopDialog(getShell(),null,curTender,null, curExpert.getUser(), curStep);
		dialog.open();
	}

	private void signatureAction(boolean isHandSign) {
		// The property key depends on the signature type; a missing property gives the empty
		// default, which goes to the dialog unchanged.
		String signaturePdf = PropertiesUtils.getProperty((isHandSign ? "handSignaturePdf" : "caSignaturePdf"), "");
		BatchSignatureDialog signatureDialog = new BatchSignatureDialog(getShell(), curTender, isHandSign, signaturePdf);
		signatureDialog.open();
	}
}
