/*
 * Shows, for one supplier and one bid round, the price chart on the left and a grid of the round's
 * attachment files on the right. refresh passes the context to the embedded chart composite and
 * then fills the grid from an index XML stored in the supplier's round folder. If that XML is
 * missing, a placeholder row is shown and a SyncThread downloads the round's zip file, unpacks it
 * and, back on the UI thread, reloads the grid or clears it. Double-clicking a row opens the local
 * file, and disposing the composite stops any download still running.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.file.download.infer.FileDownloadListener;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.http.HttpURLDownload;
import com.gx.obe.common.file.utils.ZipUtils;
import com.gx.obe.common.widget.thread.SyncRunnable;
import com.gx.obe.common.widget.thread.SyncThread;
import com.gx.obe.components.core.Constants;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPriceRoundStatus;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MultiBidPriceResultDetailComposite extends Composite {
	private BidPriceRoundStatusService bidPriceRoundStatusService = new BidPriceRoundStatusService();
	private TenderProjectEntity tenderProjectEntity;
	private Supplier supplier;
	private MultiBidPriceResultChartComposite multiBidPriceResultChartComposite;
	private Composite datailComposite;
	private Grid dataiGrid;
	private BidPriceRound curbidPriceRound;
	/**
	 * The single active download thread; it is replaced on each download request and stopped on
	 * dispose.
	 */
	private SyncThread syncThread;
	private Composite composite;

	public MultiBidPriceResultDetailComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		gridLayout.verticalSpacing = 1;
		setLayout(gridLayout);

		// Stops a running download when the widget goes away, so that its UI-thread callback does
		// not touch a disposed grid.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(syncThread != null)
					syncThread.stop();
			}
		});
		
		multiBidPriceResultChartComposite = new MultiBidPriceResultChartComposite(
				this, SWT.NONE);
		multiBidPriceResultChartComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_multiBidPriceResultChartComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_multiBidPriceResultChartComposite.widthHint = 800;
		multiBidPriceResultChartComposite.setLayoutData(gd_multiBidPriceResultChartComposite);
		
		datailComposite = new Composite(this, SWT.NONE);
		datailComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_datailComposite = new GridLayout(1, false);
		gl_datailComposite.verticalSpacing = 0;
		gl_datailComposite.marginHeight = 0;
		gl_datailComposite.marginWidth = 0;
		datailComposite.setLayout(gl_datailComposite);
		GridData gd_datailComposite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_datailComposite.widthHint = 200;
		datailComposite.setLayoutData(gd_datailComposite);
		
		dataiGrid = new Grid(datailComposite, SWT.V_SCROLL|SWT.H_SCROLL);
		dataiGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Default selection fires on double-click or Enter, and only the first selected row is
		// opened.
		dataiGrid.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				GridItem[] items = dataiGrid.getSelection();
				doubleClickItem(items);
			}
		});
		dataiGrid.setHeaderVisible(true);
		dataiGrid.setAutoWidth(true);
		
		GridColumn gridColumn_1 = new GridColumn(dataiGrid, SWT.LEFT);
		gridColumn_1.setText(Messages.AboutAttachment);
		gridColumn_1.setWidth(200);
		
		// Holds the double-click hint label below the grid.
		composite = new Composite(datailComposite, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		CLabel lblNewLabel = new CLabel(composite, SWT.NONE);
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_blue.png"));
		lblNewLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		lblNewLabel.setText("双击打开文件");
		lblNewLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
		lblNewLabel.setForeground(ColorConstants.SKIN_BG);
	}

	/**
	 * Row height is set before the grid is filled; the chart is refreshed with the legend left
	 * where it is (legendTop false).
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity,
			Supplier supplier, int maxRound, BidPriceRound curbidPriceRound,boolean showComplateOnly) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.supplier = supplier;
		dataiGrid.setItemHeight(Constants.ROW_HIGHT);
		this.curbidPriceRound = curbidPriceRound;

		multiBidPriceResultChartComposite.setMaxAngleCount(5);
		multiBidPriceResultChartComposite.refresh(tenderProjectEntity, supplier, false,showComplateOnly,curbidPriceRound);
		
		 loadDatailGrid();
	}

	/**
	 * 加载细节文件
	 */
	private void loadDatailGrid() {
		dataiGrid.removeAll();
		// The path is the project's rebid folder, then the round number, then the supplier org
		// code, each followed by a separator, so file names can be appended to it directly.
		String roundPath = FileConstants.getReBidPriceFilePath(tenderProjectEntity.getId()).concat(curbidPriceRound.getRoundNo()+"").concat(File.separator).concat(supplier.getOrgCode()).concat(File.separator);
		String bidPriceIndexXmlPath = roundPath.concat(FileConstants.BID_FILE_INDEX_XML);
		File xmlFile = new File(bidPriceIndexXmlPath);
		if(xmlFile.exists() && xmlFile.isFile()){
			Document document = XmlUtils.getXmlDocument(bidPriceIndexXmlPath);
			if(document != null){
				Element rootElement = document.getRootElement();
				// Each fileItem gives a fileId and a display fileName; the file on disk is named
				// by the id plus the text after the last dot of the name, so "price.pdf" with id
				// "f1" resolves to roundPath + "f1.pdf", and a name without a dot uses the whole
				// name as the extension.
				List<?> objectList = rootElement.elements("fileItem");
				if(objectList != null && objectList.size() > 0){
					for(Object object : objectList){
						Element fileItem = (Element)object;
						String fileId = fileItem.elementTextTrim("fileId");
						String fileName = fileItem.elementTextTrim("fileName");
						String endStr = fileName.substring(fileName.lastIndexOf(".")+1);
						String itemPath = roundPath.concat(fileId).concat("."+endStr);
						// Entries whose resolved path lies outside the round folder, or is the
						// folder itself, are skipped.
						if(!isWithinDirectory(roundPath, new File(itemPath))){
							continue;
						}
						GridItem gridItem = new GridItem(dataiGrid,SWT.LEFT);
						gridItem.setText(0, fileName);
						// The full path is stored under the key "file", which doubleClickItem
						// reads back.
						gridItem.setData("file", itemPath);
					}
				}
			}
		} else {
			// Placeholder row shown until the background download finishes and the grid is
			// reloaded or cleared.
			GridItem gridItem = new GridItem(dataiGrid,SWT.LEFT);
			gridItem.setText(0, "正在同步附件中......");
			downloadMultiBidPriceFile(roundPath);
		}
		datailComposite.layout();
	}

	private void downloadMultiBidPriceFile(final String roundPath) {
		if(syncThread != null)
			syncThread.stop();
		// The one-element array lets the runnable and the cancel check reach the thread object; it
		// is filled after construction but before start, so threadRun already sees it.
		final SyncThread[] ownThread = new SyncThread[1];
		syncThread = new SyncThread(new SyncRunnable(dataiGrid) {
			
			// Written by the worker in threadRun and read afterwards in asyncExec.
			boolean downFlag = false;
			
			@Override
			public void threadRun() {
				// Each missing piece (status, URL or file name) ends the work quietly with
				// downFlag false, which makes asyncExec clear the grid.
				BidPriceRoundStatus bidPriceRoundStatus = bidPriceRoundStatusService.getBidPriceRoundStatus(curbidPriceRound.getId(),supplier.getId());
				if(bidPriceRoundStatus == null){
					return ;
				}
				String bidPriceFileUrl = bidPriceRoundStatus.getBidPriceFileUrl();
				if(StringUtils.isEmpty(bidPriceFileUrl)){
					return ;
				}
				String bidPriceFileName = bidPriceRoundStatus.getBidPriceFileName();
				if(StringUtils.isEmpty(bidPriceFileName)){
					return ;
				}
				File downFile = new File(roundPath.concat(bidPriceFileName));
				if(!isWithinDirectory(roundPath, downFile)){
					return ;
				}
				if(multiBidPriceFileDownload(bidPriceFileUrl, 0L, downFile.getAbsolutePath(), ownThread[0])){
					// downFlag becomes true only if unzipping succeeds and the index XML now
					// exists, so the following loadDatailGrid call reads the XML instead of
					// starting another download.
					downFlag = ZipUtils.unZipFile(downFile.getAbsolutePath(), downFile.getParent())
							&& new File(roundPath.concat(FileConstants.BID_FILE_INDEX_XML)).isFile();
				}
			}
			@Override
			public void asyncExec() {
				if(downFlag){
					loadDatailGrid();
				} else {
					dataiGrid.removeAll();
				}
			}
		});
		ownThread[0] = syncThread;
		syncThread.showMessage(Messages.Tips_loading);
		syncThread.start();
	}

	/**
	 * Both paths are made absolute and normalized, which resolves ".." segments; for example, base
	 * "/r/" and file "/r/../x" give "/x", which is not under "/r", so the result is false. The
	 * base itself and paths the platform cannot parse also give false.
	 */
	private static boolean isWithinDirectory(String basePath, File file){
		try {
			Path base = new File(basePath).toPath().toAbsolutePath().normalize();
			Path target = file.toPath().toAbsolutePath().normalize();
			return !target.equals(base) && target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	private boolean multiBidPriceFileDownload(String urlPath, long fileSize, String saveFile, final SyncThread ownerThread){
		HttpURLDownload download = new HttpURLDownload(urlPath, fileSize, saveFile, null){
			@Override
			public FileDownloadListener.DOWN_STATUS downloadStatus() {
				// Returns CANCEL once the owning thread's finish flag is set, and null otherwise.
				return ownerThread.finish ? FileDownloadListener.DOWN_STATUS.CANCEL : null;
			}
		};
		download.setMessageStartName("多轮报价文件");
		return download.downLoad();
	}

	/**
	 * 双击表格条目
	 * @param items
	 */

	private void doubleClickItem(GridItem[] items) {
		if(items!=null&&items.length > 0){
			String fileName = (String)items[0].getData("file");
			if(fileName==null){
				return;
			}
			File bidFile = new File(fileName);
			// A missing path or a directory shows a message instead of opening anything.
			if(!bidFile.exists() ||bidFile.isDirectory()){
				MessageDialog.openShortMessage("文件不存在");
				return;
			}
			openFile(bidFile);
		}
	}
	
	public void openFile(File file){
		// PDF files are opened with an executable chosen by the pdfActiveType property, defaulting
		// to explorer.exe, and two specific values switch to other programs; every other file type
		// is handed to RuntimeUtils.openFIle without an executable.
		if(file.getName().endsWith(".pdf")){
			String pdfExe = "explorer.exe";
			String signaturePdf = PropertiesUtils.getProperty("pdfActiveType", "");
			
			if (signaturePdf.equals("DianJu"))
				pdfExe = "WinAIP.exe";
			else if (signaturePdf.equals("JinGe"))
				pdfExe = "iWebPDF.exe";
			
			RuntimeUtils.openFIle(file, pdfExe);
		}else{
			RuntimeUtils.openFIle(file);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
