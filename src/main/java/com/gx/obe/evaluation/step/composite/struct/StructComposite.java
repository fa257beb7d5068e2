/*
 * Shows one Struct record for review: a title bar with edit and nullify links, a stamp canvas over
 * a scrollable column holding a type-specific form, a reason box, attachment buttons and a confirm
 * check button. refresh loads a Struct, picks an IStruct form by struct type, rebuilds the
 * attachments and resets the local working state. The edit and nullify links change only that
 * working state and the widgets. confirmAction writes state and reason back into the Struct, saves
 * chosen properties through StructService, and then notifies the AiEvaluationListener and the
 * SkipListener. confirmAction calls the AiEvaluationListener without a null check, so
 * addAiEvaluationListener needs to run before any confirm.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.evaluation.step.listener.AiEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.web.entity.AttachmentFile;
import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.service.StructService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StructComposite extends Composite {

	/**
	 * Used only by confirmAction to save the changed Struct properties.
	 */
	private StructService structService;
	private Label topLabel;

	private Composite fileListComposite;

	/**
	 * Struct on display, set by refresh and written back by confirmAction; the link and button
	 * handlers read it, so refresh has to run before the user can click them.
	 */
	private Struct struct;

	/**
	 * Loads and zooms attachment preview images; the dispose listener releases its images along
	 * with this composite.
	 */
	private ImageResolver imageResolver = new ImageResolver();

	/**
	 * Parent of the type-specific form; refreshFromComposite disposes its children and builds a
	 * new form on each refresh.
	 */
	private Composite fromComposite;

	private ELink nullifyLink;

	/**
	 * 64x64 overlay in the content area that draws the state stamp and, while isModified is set, a
	 * badge showing the change is not yet confirmed.
	 */
	private Canvas canvas;

	private Text reasonText;

	private Composite reasonComposite;
	private Label reasonLabel;

	private ELink editLink;

	/**
	 * Type-specific form currently shown; stays null while no struct type has matched a form.
	 */
	private IStruct iStruct;

	private SkipListener skipListener;
	private EButton confirmButton;
	private ScrolledComposite scrolledComposite;
	private Composite contentComposite;
	/**
	 * True when the shown struct is the final item; then confirm also refreshes the supplier
	 * result and disables the confirm button, and edit or nullify enable it again.
	 */
	private boolean isLast;

	/**
	 * Width hint in pixels shared by the form, reason, file list and button rows so the column
	 * keeps one width.
	 */
	private int widthHint = 300;
	/**
	 * Working copy of the struct state; it differs from struct.getStructState() while nullify is
	 * toggled and is only written back by confirmAction.
	 */
	private String structState;
	private AiEvaluationListener listener;
	/**
	 * Set by edit and nullify, cleared by confirm and refresh; while true the canvas paints the
	 * pending badge.
	 */
	private boolean isModified;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public StructComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		// Images created through the resolver live as long as this widget and are freed with it.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});

		// Title bar in three columns: wrapped title label, edit link, nullify link.
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_topComposite = new GridLayout(3, false);
		topComposite.setLayout(gl_topComposite);

		topLabel = new Label(topComposite, SWT.WRAP);
		topLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		topLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		editLink = new ELink(topComposite, SWT.NONE);
		editLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				editAction();
			}
		});
		editLink.setText("修正");
		editLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));

		nullifyLink = new ELink(topComposite, SWT.NONE);
		nullifyLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/fail.png"));
		nullifyLink.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				nullifyAction();
			}
		});

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new FormLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		canvas = new Canvas(composite, SWT.TRANSPARENT);
		// Draws at alpha 180 the stamp for state 01 or 02, then, if modified, a white rounded
		// backing and a red-bordered badge with Messages.Confirm_toBe. With a stamp the badge sits
		// at the lower right: on the 64x64 canvas with text 40x16 the origin is (24,48) and the
		// text is drawn at (21,45). Without a stamp the origin is (6,6).
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.setAlpha(180);
				Point textSize = e.gc.stringExtent(Messages.Confirm_toBe);

				int textX = canvas.getBounds().width - textSize.x;
				int textY = canvas.getBounds().height - textSize.y;
				if ("01".equals(structState)) {
					e.gc.drawImage(ResourceManager.getPluginImage("com.gx.obe.evaluation.step", "icons/evaluation_yes.png"), 0, 0);
				} else if ("02".equals(structState)) {
					e.gc.drawImage(ResourceManager.getPluginImage("com.gx.obe.evaluation.step", "icons/evaluation_waste.png"), 0, 0);
				} else {
					// No stamp is drawn here, so the badge moves to the top-left corner.
					textX = 6;
					textY = 6;
				}
				if (isModified) {
					e.gc.setAlpha(150);
					e.gc.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
					e.gc.fillRoundRectangle(textX - 6, textY - 6, textSize.x + 1, textSize.y + 1, 10, 10);

					e.gc.setAlpha(-1);
					e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
					e.gc.drawRoundRectangle((textX - 5), textY - 5, textSize.x + 4, textSize.y + 4, 10, 10);
					e.gc.drawText(Messages.Confirm_toBe, textX - 3, textY - 3, true);
				}
			}
		});

		FormData fd_canvas = new FormData();
		// Fixed 10-to-74 pixel offsets on all sides give the canvas a 64x64 square, while the
		// scrolled composite below fills the whole area.
		fd_canvas.top = new FormAttachment(0, 10);
		fd_canvas.bottom = new FormAttachment(0, 74);
		fd_canvas.left = new FormAttachment(0, 10);
		fd_canvas.right = new FormAttachment(0, 74);
		canvas.setLayoutData(fd_canvas);

		scrolledComposite = new ScrolledComposite(composite, SWT.V_SCROLL);
		FormData fd_scrolledComposite = new FormData();
		fd_scrolledComposite.top = new FormAttachment(0);
		fd_scrolledComposite.bottom = new FormAttachment(100);
		fd_scrolledComposite.left = new FormAttachment(0);
		fd_scrolledComposite.right = new FormAttachment(100);
		scrolledComposite.setLayoutData(fd_scrolledComposite);
		// Content expands to the viewport; the setMinSize calls after each relayout let the
		// vertical scrollbar appear once the content grows taller.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		contentComposite = new Composite(scrolledComposite, SWT.NONE);
		contentComposite.setLayout(new GridLayout(1, false));
		scrolledComposite.setContent(contentComposite);

		fromComposite = new Composite(contentComposite, SWT.NONE);
		fromComposite.setLayout(new GridLayout(1, false));
		GridData gd_fromComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_fromComposite.widthHint = widthHint;
		fromComposite.setLayoutData(gd_fromComposite);

		reasonComposite = new Composite(contentComposite, SWT.NONE);
		GridData gd_reasonComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_reasonComposite.widthHint = widthHint;
		reasonComposite.setLayoutData(gd_reasonComposite);
		GridLayout gl_reasonComposite = new GridLayout(1, false);
		gl_reasonComposite.marginWidth = 10;
		reasonComposite.setLayout(gl_reasonComposite);

		reasonLabel = new Label(reasonComposite, SWT.NONE);
		reasonLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);

		// One text box serves both the edit reason and the nullify reason; its label text shows
		// which one is asked for.
		reasonText = new Text(reasonComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gd_nullifyReasonText = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_nullifyReasonText.heightHint = 80;
		reasonText.setLayoutData(gd_nullifyReasonText);
		// Reasons are capped at 100 characters.
		reasonText.setTextLimit(100);

		fileListComposite = new Composite(contentComposite, SWT.NONE);
		RowLayout rl_fileListComposite = new RowLayout(SWT.HORIZONTAL);
		rl_fileListComposite.fill = true;
		rl_fileListComposite.center = true;
		rl_fileListComposite.justify = true;
		fileListComposite.setLayout(rl_fileListComposite);
		GridData gd_fileListComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_fileListComposite.widthHint = widthHint;
		fileListComposite.setLayoutData(gd_fileListComposite);

		Composite buttonComposite = new Composite(contentComposite, SWT.NONE);
		GridData gd_buttonComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_buttonComposite.widthHint = widthHint;
		buttonComposite.setLayoutData(gd_buttonComposite);
		buttonComposite.setLayout(new GridLayout(1, false));

		// Check-style button whose enabled state gates confirmAction; its text is set by
		// refreshNullifyState.
		confirmButton = new EButton(buttonComposite, SWT.CHECK);
		GridData gd_confirmButton = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_confirmButton.heightHint = 35;
		confirmButton.setLeftMargin(10);
		confirmButton.setRightMargin(10);
		confirmButton.setLayoutData(gd_confirmButton);
		confirmButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		confirmButton.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent e) {
				confirmAction();
			}
		});
		structService = new StructService();

	}

	/**
	 * Returns early when the link is already disabled, so repeated clicks do nothing. It marks the
	 * item modified, makes the form editable, and shows the reason box with the edit-reason label.
	 * Only for the last item does it re-enable confirm, which an earlier confirm had disabled.
	 */
	private void editAction() {
		if (!editLink.getEnabled()) {
			return;
		}
		editLink.setEnabled(false);
		isModified = true;

		if (iStruct != null) {
			iStruct.setEdit(true);
		}

		// Clearing exclude makes GridLayout reserve space again; visibility alone would not give
		// the box room.
		reasonComposite.setVisible(true);
		((GridData) reasonComposite.getLayoutData()).exclude = false;
		reasonLabel.setText("修正原因：");
		reasonComposite.layout();
		if (isLast) {
			confirmButton.setEnabled(true);
		}
		// Showing the reason box changes the content height, so layout and the scroll minimum are
		// recomputed.
		contentComposite.layout();
		scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void confirmAction() {
		// After the last item is confirmed the button stays disabled, so further clicks end here.
		if (!confirmButton.getEnabled()) {
			return;
		}
		// An untouched state 00 is saved as 01. State 02 needs a non-blank reason; without one a
		// message is shown and nothing is saved, leaving isModified set. Any other state is saved
		// unchanged.
		if ("00".equals(structState)) {
			structState = "01";
		} else if ("02".equals(structState)) {
			if (reasonText.getText().trim().isEmpty()) {
				MessageDialog.openShortMessage("请输入作废原因！");
				return;
			}
		}
		// Clearing the flag and redrawing removes the badge; refreshNullifyState also makes the
		// form read-only again and hides an empty reason box.
		isModified = false;
		canvas.redraw();
		refreshNullifyState();

		struct.setStructState(structState);
		struct.setReason(reasonText.getText().trim());

		// The form is asked to refresh its edit data before saving, since structContent is among
		// the saved properties.
		if (iStruct != null) {
			iStruct.refreshEditData();
		}

		// Only id, structState, reason and structContent are sent to the service.
		structService.updateAssignProperty(struct, new String[] { "id", "structState", "reason", "structContent" });
		listener.refreshSupplierStruct(struct.getSupplierId());
		if (isLast) {
			listener.refreshSupplierResult(struct.getSupplierId());
			confirmButton.setEnabled(false);
			MessageDialog.openShortMessage("当前指标已评审完成！");
		}
		if (skipListener != null) {
			// Runs after the save and the listener calls, including on the last item.
			skipListener.next();
		}

	}

	/**
	 * Toggles nullification. From state 02 it restores the saved state, with a saved 02 falling
	 * back to 00: saved 01 goes to local 02 and a second click gives 01; saved 02 gives 00 on the
	 * first click. Any other state becomes 02.
	 */
	private void nullifyAction() {
		if ("02".equals(structState)) {
			structState = struct.getStructState().equals("02") ? "00" : struct.getStructState();
		} else {
			structState = "02";
		}
		// The reason is cleared on every toggle, so an empty box is hidden again when leaving
		// state 02.
		reasonText.setText("");
		isModified = true;
		if (isLast) {
			confirmButton.setEnabled(true);
		}

		refreshNullifyState();
		canvas.redraw();
	}

	/**
	 * Brings the links, confirm text and reason box in line with structState. It always turns form
	 * editing off, so toggling nullify or confirming ends an edit in progress.
	 */
	private void refreshNullifyState() {

		if (iStruct != null) {
			iStruct.setEdit(false);
		}

		// In state 02 the nullify link offers the reverse action, the reason box asks for a
		// nullify reason, and editing stays disabled.
		if ("02".equals(structState)) {
			nullifyLink.setText("采用");
			nullifyLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/submit.png"));
			if (isLast) {
				confirmButton.setText("   确认作废   ");
			} else {
				confirmButton.setText("确认作废并进入下一项");
			}
			reasonComposite.setVisible(true);
			((GridData) reasonComposite.getLayoutData()).exclude = false;
			reasonLabel.setText("作废原因：");

			editLink.setEnabled(false);
		} else {
			// Outside state 02 editing is allowed again, and the reason box shows only when text
			// exists, such as a saved edit reason.
			editLink.setEnabled(true);

			nullifyLink.setText("作废");
			nullifyLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/fail.png"));
			if (isLast) {
				confirmButton.setText("   确   认   ");
			} else {
				confirmButton.setText("确认并进入下一项");
			}
			
			if(reasonText.getText().trim().isEmpty()) {
				reasonComposite.setVisible(false);
				((GridData) reasonComposite.getLayoutData()).exclude = true;
			}else {
				reasonComposite.setVisible(true);
				((GridData) reasonComposite.getLayoutData()).exclude = false;
				reasonLabel.setText("修正原因：");
			}
			
		}

		// Link text, button text and box visibility change widths and heights, so each affected
		// parent is laid out before the scroll minimum is reset.
		nullifyLink.getParent().layout();
		confirmButton.getParent().layout();
		reasonComposite.layout();
		contentComposite.layout();
		scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Loads a struct and resets working state from it. reasonText is filled before
	 * refreshFromComposite because refreshNullifyState decides from that text whether the reason
	 * box shows.
	 */
	public void refresh(Struct struct, boolean isLast) {
		this.struct = struct;
		this.isLast = isLast;
		this.structState = struct.getStructState();
		isModified = false;
		reasonText.setText(ObjectUtils.getObjString(struct.getReason()));
		refreshFromComposite();
		refreshFileListComposite();
	}

	private void refreshFromComposite() {
		// The previous form is disposed before a new one is built for this struct.
		for (Control control : fromComposite.getChildren()) {
			control.dispose();
		}
		String structType = struct.getStructType();
		// Struct types map to form classes, several sharing one class; the remaining checked types
		// (XJS, SCXK, CPRZ, HBTX and the plain qualification type) all use QualificationComposite.
		// EQ_EnterpriseInfo and unlisted types build no form.
		if (structType.equals("EQ_EnterpriseInfo")) {
			// no form is created for enterprise info
		} else if (structType.equals("EQ_BusinessLicense")) {
			iStruct = new BusinessLicenseComposite(fromComposite, 0);
		} else if (structType.equals("EQ_FinancialReport")) {
			iStruct = new FinanceComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Achievements")) {
			iStruct = new PerformanceComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_ZXDJ")) {
			iStruct = new QualificationZXDJComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_ZLJX")) {
			iStruct = new QualificationZLJXComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_ZLJX_SJ")) {
			iStruct = new QualificationZLJXComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_KJYF")) {
			iStruct = new QualificationKJYFComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_KJYF_SJ")) {
			iStruct = new QualificationKJYFComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_HYPM")) {
			iStruct = new QualificationHYPMComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_XJS")) {
			iStruct = new QualificationComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_SCXK")) {
			iStruct = new QualificationComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_CPRZ")) {
			iStruct = new QualificationComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification_HBTX")) {
			iStruct = new QualificationComposite(fromComposite, 0);
		} else if (structType.equals("EQ_Qualification")) {
			iStruct = new QualificationComposite(fromComposite, 0);
		}
		// The form is filled from the struct, stretched to its cell, and supplies the title text.
		if (iStruct != null) {
			iStruct.refresh(struct);
			iStruct.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

			topLabel.setText(iStruct.getTopName());
		}
		fromComposite.layout();

		// Called after the form exists, so setEdit(false) reaches the new form.
		refreshNullifyState();

		contentComposite.layout();
		scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * 刷新文件列表组件
	 */
	private void refreshFileListComposite() {
		// Old attachment buttons are removed before building the new set.
		for (Control control : fileListComposite.getChildren()) {
			control.dispose();
		}

		List<AttachmentFile> attachmentList = struct.getAttachmentFileList();
		// With no attachment list the area stays empty and layout is skipped.
		if (CollectionUtils.isNull(attachmentList)) {
			return;
		}
		// Up to five attachments get large preview buttons; six or more get compact buttons with
		// 24-pixel system icons.
		boolean isShowImageView = attachmentList.size() <= 5;
		for (AttachmentFile attachmentFile : attachmentList) {
			newFileImageButton(attachmentFile, isShowImageView);
		}
		fileListComposite.layout();

		contentComposite.layout();
		scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void newFileImageButton(AttachmentFile attachmentFile, boolean isShowImageView) {
		// Preview mode uses WRAP and DOWN styles to place the text under the image.
		ImageButton label = new ImageButton(fileListComposite, isShowImageView ? SWT.WRAP | SWT.DOWN : SWT.NONE);
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		label.setActiveBgColor(ColorConstants.SKIN_BG);
		label.setActiveBorderColor(ColorConstants.SKIN_BG);
		label.setActiveForeground(SWTResourceManager.getColor(0xFF, 0x99, 0x00));
		label.setTopMargin(10);
		label.setBottomMargin(10);
		label.setArcWidth(5);
		label.setAlpha(10);

		// The local path is the bid file path for this tender and supplier plus "files", a
		// separator and the attachment's stored name, which can differ from the display name.
		File localFile = new File(FileConstants.getBidFilePath(struct.getTenderId(), struct.getSupplierId()).concat("files").concat(File.separator).concat(attachmentFile.getName()));

		Image image;
		if (isShowImageView) {
			label.setBorderColor(ColorConstants.BORDER_LINE_COLOR);
			// Suffix taken from the last dot, dot included: "scan.png" gives ".png"; a name
			// without a dot gives "" and falls to the system icon branch.
			String suffix = localFile.getName().lastIndexOf(".") < 0 ? "" : localFile.getName().substring(localFile.getName().lastIndexOf("."));
			// The suffix is matched by containment in a semicolon-separated list; files that don't
			// exist on disk also fall to the system icon branch.
			if (!suffix.isEmpty() && ".jpg;.bmp;.png".contains(suffix) && localFile.exists()) {
				image = imageResolver.loadImage(localFile);
				// Previews are zoomed to 180x100 inside a 200-pixel-wide cell; the fallback uses a
				// 160-pixel cell with a 50-pixel system icon.
				label.setImage(imageResolver.getZoomImage(image, 180, 100));
				label.setLayoutData(new RowData(200, -1));
			} else if (!suffix.isEmpty() && ".docx;.doc".contains(suffix) && localFile.exists()) {
				image = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/word_64.png");
				label.setImage(imageResolver.getZoomImage(image, 180, 100));
				label.setLayoutData(new RowData(200, -1));
			} else if (!suffix.isEmpty() && ".pdf".contains(suffix) && localFile.exists()) {
				image = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/pdf_64.png");
				label.setImage(imageResolver.getZoomImage(image, 180, 100));
				label.setLayoutData(new RowData(200, -1));
			} else {
				label.setLayoutData(new RowData(160, -1));
				image = imageResolver.getSysIcon(localFile, 50);
				label.setImage(image);
			}
		} else {
			// Compact mode lets the button take its natural size.
			label.setLayoutData(new RowData(-1, -1));
			image = imageResolver.getSysIcon(localFile, 24);
			label.setImage(image);
		}

		// Double-click opens the local file through RuntimeUtils, or reports by display name that
		// it is missing.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// 打开相关文件
				if (localFile.exists() && localFile.isFile()) {
					RuntimeUtils.openFIle(localFile);
				} else {
					MessageDialog.openShortMessage(ObjectUtils.getObjString(attachmentFile.getFileName()) + "不存在！");
				}
			}
		});
		label.setText(ObjectUtils.getObjString(attachmentFile.getFileName()));
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one.
	 */
	public void addAiEvaluationListener(AiEvaluationListener listener) {
		this.listener = listener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Callback that confirmAction uses to move on after a successful confirm.
	 */
	public interface SkipListener {
		public void next();
	}

	/**
	 * Only one skip listener is kept; without one, confirm stays on the current item.
	 */
	public void addSkipListener(SkipListener skipListener) {
		this.skipListener = skipListener;
	}
}
