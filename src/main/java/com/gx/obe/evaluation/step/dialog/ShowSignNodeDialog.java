/*
 * Shows the current tender project's commitment PDF embedded in a dialog, with a toolbar to import
 * a PDF, export a copy, sign it or close. createDialogArea builds the content panel and the
 * toolbar and then calls init, which finds the commitment file in the project's report
 * "commitment" folder, sets which buttons are enabled and renders the file through a document
 * loader in reLoadFile. Importing copies a chosen PDF into that folder under the current user's
 * name and reloads the view. Signing offers the available signature methods in a menu and may
 * first register the file with the signature-file service. It then closes this dialog and opens a
 * signature dialog. The signatureSelftCommitment flag limits lookup to the current user's file and
 * hides the import button.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SignatureFile;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.service.SignatureFileService;
import com.gx.obe.components.core.Constants;
import com.gx.obe.config.utils.LogUtils;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.FileUtils;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.tools.ole.DocumentFactory;
import com.gx.tools.ole.DocumentLoader;
import com.gx.tools.ole.signature.CircleSignatureDialog;
import com.gx.tools.utils.SignaturePdfUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.FileDialogUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.EMenu;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ShowSignNodeDialog extends EDialog {
    private Composite container;
    /**
     * Commitment file currently shown; null or a missing file means nothing is loaded, which
     * disables export and signing. loadMyCommitment reassigns it after every import.
     */
    private File documentFile;// 承诺文件
    private DocumentLoader documentLoader;// 文档加载器
    private EButton import_btn;
    private EButton emport_btn;
    private EButton sign_btn;
    private Composite composite;
    private Composite signComposite;
    private TenderProjectEntity tenderProject; // 当前项目
    /**
     * When true, only a file whose name holds the current user name as a whole token counts, the
     * import button is hidden, and signing first registers the file in the database if the user
     * has no record there.
     */
    private boolean signatureSelftCommitment = false;// 是否只签当前用户自己的承诺书

    public ShowSignNodeDialog(Shell parentShell, TenderProjectEntity tenderProject, boolean signatureSelftCommitment) {
        super(parentShell);
        LogUtils.logClass(ShowSignNodeDialog.class);
        setOperator(SWT.CLOSE | SWT.MAX);
        this.tenderProject = tenderProject;
        this.signatureSelftCommitment = signatureSelftCommitment;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        container = (Composite) super.createDialogArea(parent);
        GridLayout gl_container = new GridLayout(1, false);
        gl_container.marginHeight = 1;
        gl_container.marginWidth = 1;
        container.setLayout(gl_container);

        // 内容面板
        composite = new Composite(container, SWT.NONE);
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // 工具栏
        signComposite = new Composite(container, SWT.NONE);
        // Four columns give the import, export, sign and close buttons one row.
        signComposite.setLayout(new GridLayout(4, false));
        signComposite.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));

        // 导入按钮
        import_btn = new EButton(signComposite, 64);
        import_btn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        import_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // importSignatureFileAction returns at once when the button is disabled, so the
                // handler need not check it.
                importSignatureFileAction();
            }
        });
        GridData gd_handSignature_button_1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_handSignature_button_1.heightHint = 30;
        import_btn.setLayoutData(gd_handSignature_button_1);
        import_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        import_btn.setText(MessageFormat.format(Messages.Button_importFormat, Messages.Button_evaluationCommitment));
        import_btn.setLeftMargin(15);
        import_btn.setRightMargin(15);
        import_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/import.png"));

        // 导出按钮
        emport_btn = new EButton(signComposite, 64);
        emport_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                exportSignatureFileAction();
            }
        });
        GridData gd_button_1 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_button_1.heightHint = 30;
        emport_btn.setLayoutData(gd_button_1);
        emport_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        emport_btn.setText(MessageFormat.format(Messages.Button_exportFormat, Messages.Button_evaluationCommitment));
        emport_btn.setLeftMargin(15);
        emport_btn.setRightMargin(15);
        emport_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/export.png"));

        // 签名按钮
        sign_btn = new EButton(signComposite, 32);// 签名
        sign_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                signFileAction();
            }
        });
        GridData gd_sign = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_sign.heightHint = 30;
        sign_btn.setLayoutData(gd_sign);
        sign_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        sign_btn.setText(Messages.Button_toSignatureCommitment);
        sign_btn.setLeftMargin(15);
        sign_btn.setRightMargin(15);
        sign_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/pen.png"));

        // 关闭按钮
        EButton closeBtn = new EButton(signComposite, 64);
        closeBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                close();
            }
        });
        GridData gd_close = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_close.heightHint = 30;
        closeBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        closeBtn.setText(Messages.Button_close);
        closeBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/white/close.png"));
        closeBtn.setLeftMargin(15);
        closeBtn.setRightMargin(15);
        closeBtn.setLayoutData(gd_close);

        // Must run after all three buttons exist, because loadMyCommitment sets their enabled
        // state and would otherwise hit null fields.
        init();
        return container;
    }

    /**
     * 初始化
     */
    private void init() {
        loadMyCommitment();
        // In self-commitment mode the import button is hidden, not just disabled.
        WidgetUtils.setControlVisible(import_btn, !signatureSelftCommitment);
    }

    /**
     * 加载当前登录用户承诺文件
     */
    private void loadMyCommitment() {
        // getMyCommitment only returns files ending in "pdf", so whenever a file is found the
        // import test below yields false; e.g. "承诺书_li.pdf" disables import and enables export and
        // sign.
        documentFile = getMyCommitment();// 查找本地最近用户的承诺书
        if (documentFile != null && documentFile.exists()) {
            sign_btn.setEnabled(true);
            import_btn.setEnabled(!documentFile.getName().endsWith("pdf"));
            emport_btn.setEnabled(true);
        } else {
            // With no commitment on disk only import is possible.
            import_btn.setEnabled(true);
            emport_btn.setEnabled(false);
            sign_btn.setEnabled(false);
        }
        // Runs in both branches so a previously shown document is cleared when no file is found.
        reLoadFile();
    }

    /**
     * 获取当前登录用户的承诺文件
     */
    private File getMyCommitment() {
        File myCommentFile = null;
        // Folder is the project's report path plus "commitment"; a missing folder yields null.
        File myCommitmentDir = new File(FileConstants.getReportFilePath(tenderProject.getId()).concat(File.separator)
                .concat("commitment"));
        if (myCommitmentDir.exists()) {
            File[] myCommentFiles = myCommitmentDir.listFiles();
            if (myCommentFiles != null) {
                for (File _myCommentFile : myCommentFiles) {
                    // The suffix test is case-sensitive, so "X.PDF" is ignored here.
                    if (_myCommentFile.isFile() && _myCommentFile.getName().endsWith("pdf")) {
                        // In self mode the first match in listing order is returned; otherwise the
                        // loop keeps going and the last match wins, and File.listFiles gives no
                        // guaranteed order.
                        if (signatureSelftCommitment) {//只找当前用户的承诺书
                            // The user name must appear as a whole token, not inside a longer name.
                            if ((_myCommentFile.getName().contains("承诺书") || _myCommentFile.getName().contains("ommitment"))
                                    && containsUserName(_myCommentFile.getName(), Constants.USER.getUserName())) {
                                return _myCommentFile;
                            }
                        } else {
                            if ((_myCommentFile.getName().contains("承诺书") || _myCommentFile.getName().contains("ommitment"))) {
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
     * The lookbehind and lookahead require that no letter or digit touches the name, and
     * Pattern.quote makes regex characters in it literal. E.g. user "li" matches "承诺书_li.pdf" but
     * not "承诺书_lili.pdf", where each "li" has a letter beside it.
     */
    public static boolean containsUserName(String fileName, String userName) {
        return Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(userName) + "(?![\\p{L}\\p{N}])")
                .matcher(fileName).find();
    }

    /**
     * 数字签名动作
     */
    private void signFileAction() {
        // Maps a signature type key to the value passed on to CircleSignatureDialog; an empty map
        // hides the sign button and shows no menu.
        Map<String, String> signaturePdfMap = SignaturePdfUtils.getSignaturePdfMap();
        if (signaturePdfMap.isEmpty()) {
            WidgetUtils.setControlVisible(sign_btn, false);
            return;
        }
        EMenu supplierOp = new EMenu(getShell());
        supplierOp.setForeground(ColorConstants.FONT_BLACK_COLOR);
        supplierOp.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
        supplierOp.setAutoClickOnlyOneItem(true);
        // Only the keys CA, HAND and SAOMA get a menu item; any other key is skipped.
        for (final String signaturePdfKey : signaturePdfMap.keySet()) {
            if ("CA".equals(signaturePdfKey)) {
                supplierOp.addMenuItem(Messages.Button_caSignature,
                        ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/signature.png"), true,
                        new EMenu.ClickListener() {
                            @Override
                            public void click() {
                                signFileAction(Messages.Button_caSignature, signaturePdfKey, signaturePdfMap.get(signaturePdfKey));
                            }
                        });
            } else if ("HAND".equals(signaturePdfKey)) {
                supplierOp.addMenuItem(Messages.Button_handSignature,
                        ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/pen.png"), true,
                        new EMenu.ClickListener() {
                            @Override
                            public void click() {
                                signFileAction(Messages.Button_handSignature, signaturePdfKey, signaturePdfMap.get(signaturePdfKey));
                            }
                        });
            } else if ("SAOMA".equals(signaturePdfKey)) {
                supplierOp.addMenuItem(Messages.Button_scanSignatrue,
                        ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/sweepCode.png"), true,
                        new EMenu.ClickListener() {
                            @Override
                            public void click() {
                                signFileAction(Messages.Button_scanSignatrue, signaturePdfKey, signaturePdfMap.get(signaturePdfKey));
                            }
                        });
            }
        }
        // The menu pops up anchored at the sign button; the chosen item calls the three-argument
        // signFileAction.
        supplierOp.open(sign_btn);
    }

    /**
     * 点击不同签名方式事件
     */
    private void signFileAction(String title, String signatureType, String signaturePdfvalue) {
        // Guards against menu clicks while no commitment is loaded.
        if (!sign_btn.isEnabled()) {
            return;
        }
        // 只签自己的承诺书且数据库中还没有时，先导入数据库
        if (signatureSelftCommitment && getMySignatureFile() == null && documentFile != null && documentFile.exists()) {
            // Only a PDF can be registered; otherwise the user is told the required type and
            // signing stops.
            if (!documentFile.getName().endsWith("pdf")) {
                MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_importFileTypeFormat, "pdf"));
                return;
            }
            List<File> fileList = new ArrayList<>();
            fileList.add(documentFile);
            List<AuthUser> userList = new ArrayList<>();
            userList.add(Constants.USER);
            SignatureFileService signatureFileService = new SignatureFileService();
            // Saves the single file for the current user in the report folder; the returned list
            // is not used.
            signatureFileService.saveBatchSignatureFile(tenderProject.getId(), FileConstants.REPORT_FILE_FOLDER, fileList, userList).size();
        }
        // This dialog is closed before the signature dialog opens with the chosen method type and
        // value.
        close();
        CircleSignatureDialog signatureDialog = new CircleSignatureDialog(this.getShell(), tenderProject, Constants.USER, signatureType, signaturePdfvalue);
        signatureDialog.setTitle(title);
        signatureDialog.open();// 打开签字窗口
    }

    /**
     * 获取当前用户的数字签名承诺书文件
     */
    private SignatureFile getMySignatureFile() {
        // Returns the first database record whose name has a commitment keyword and the current
        // user name as a whole token; null when the list is null, empty or has no match.
        SignatureFileService signatureFileService = new SignatureFileService();
        List<SignatureFile> signatureFileList = signatureFileService.getSignatureFileList(tenderProject.getId(), FileConstants.REPORT_FILE_FOLDER);
        if (signatureFileList != null && signatureFileList.size() > 0) {
            for (SignatureFile signatureFile : signatureFileList) {
                if ((signatureFile.getFileName().contains("承诺书") || signatureFile.getFileName().contains("ommitment"))
                        && containsUserName(signatureFile.getFileName(), Constants.USER.getUserName())) {
                    return signatureFile;
                }
            }
        }
        return null;
    }

    /**
     * 导出承诺文件
     */
    private void exportSignatureFileAction() {
        // Export needs a loaded file on disk; otherwise it does nothing.
        if (documentFile == null || !documentFile.exists()) {
            return;
        }
        String selectDir = FileDialogUtils.getDirectorySavePath(Messages.Tips_selectExportDic, "");// 弹出选择目录
        // A cancelled or empty directory choice ends the export.
        if (!StringUtils.isNotEmpty(selectDir)) {
            return;
        }
        // The copy keeps the source file name inside the chosen directory.
        File exportFile = new File(selectDir.concat(File.separator).concat(documentFile.getName()));
        // The offer to open the copy is shown only when the copy reports success.
        if (FileUtils.copy(documentFile.getAbsolutePath(), exportFile.getAbsolutePath())) {
            // 是否打开导出文件
            if (MessageDialog.openConfirm(getShell(), Messages.Button_openFile, Messages.Tips_exportAndOpenFile,
                    new String[]{Messages.Button_open, Messages.Button_close})) {
                RuntimeUtils.openFIle(exportFile);
            }
        }
    }

    /**
     * 导入承诺文件
     */
    private void importSignatureFileAction() {
        // A disabled button means a commitment already exists, so import is skipped.
        if (!import_btn.isEnabled()) {
            return;
        }
        // 选择承诺书
        String fileName = FileDialogUtils.getFileNames(4,
                MessageFormat.format(Messages.Title_select, Messages.Button_evaluationCommitment),
                new String[]{"*.pdf;*"}, new String[][]{});
        // An empty result means the file chooser was cancelled.
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        // Case-insensitive check, unlike getMyCommitment; the saved name always ends in ".pdf", so
        // the lookup still finds it.
        if (!fileName.toLowerCase().endsWith(".pdf")) {
            MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_importFileTypeFormat, "pdf"));
            return;
        }
        // 保存路径
        File myCommitmentDir = new File(FileConstants.getReportFilePath(tenderProject.getId()).concat(File.separator)
                .concat("commitment"));
        // The import is always saved as "<commitment label>_<user>.pdf"; only PDF sources are accepted.
        // getMyCommitment finds it only if the label holds one of its keywords.
        String reportFilePath = myCommitmentDir.getAbsolutePath().concat(File.separator)
                .concat(Messages.Button_evaluationCommitment + "_").concat(Constants.USER.getUserName()).concat(".pdf");
        // 导入承诺书
        FileUtils.copy(fileName, reportFilePath);
        // Reloads only if the target exists after the copy, so a failed copy leaves the view
        // unchanged.
        File reportFilePathFile = new File(reportFilePath);
        if (reportFilePathFile.exists()) {
            loadMyCommitment();
        }
    }

    /**
     * 重新加载选中文件
     */
    private void reLoadFile() {
        // Disposes the previously opened document before a new one is opened in the same panel.
        for (Control control : composite.getChildren()) {
            control.dispose();
        }
        if (documentFile != null && documentFile.exists()) {
            // The pdfActiveType property chooses the PDF viewer, with ADOBE_PDF as the default.
            String pdfType = PropertiesUtils.getProperty("pdfActiveType", "ADOBE_PDF");
            // 获取文档加载器
            documentLoader = DocumentFactory.getDocumentLoader(
                    documentFile != null && documentFile.exists() ? documentFile.getAbsolutePath() : null, pdfType);
            // 在面板上打开文档
            documentLoader.openDocument(composite, new boolean[]{true});
        }
        // 布局
        composite.layout();
    }

    @Override
    protected Point getInitialSize() {
        // Takes 80% of screen width and height; e.g. a 1920x1080 screen gives 1536x864.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int w = d.width;
        int h = d.height;
        return new Point((int) (w * 0.8), (int) (h * 80.0 / 100.0));
    }

}
