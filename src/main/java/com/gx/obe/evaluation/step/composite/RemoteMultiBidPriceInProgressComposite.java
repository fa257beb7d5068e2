/*
 * Shows one remote multi-round bid-price round while it is running: a paged, scrollable list of
 * supplier rows on the left, and on the right the round deadline, a countdown and counters for
 * total and completed suppliers. refresh is the entry point: it stores the project, round and
 * supplier list, then starts the countdown thread and a background result thread and builds the
 * first page. The result thread reports each supplier's completion through a listener, which
 * updates the shared completion map, the counter and the visible rows on the UI thread. The round
 * ends through the finish button, through the thread's complate callback, or through the deadline
 * check, and each path reports to the listener given to addCompletelisener. Disposing the widget
 * stops both threads.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.button.CountDownLabel;
import com.gx.obe.common.widget.composite.PageNumComposite;
import com.gx.obe.common.widget.composite.ReBidPriceCountComposite;
import com.gx.obe.common.widget.composite.ReBidPriceSupplierComposite;
import com.gx.obe.common.widget.listener.PageListener;
import com.gx.obe.common.widget.shell.ProgressMessageDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.listener.ReBidPriceCompoleteListener;
import com.gx.obe.evaluation.step.listener.RemoteMultyRoundBidPriceListener;
import com.gx.obe.evaluation.step.thread.RefreshRemoteSupplierMultyBidPriceResutlThread;
import com.gx.obe.message.Messages;
import com.gx.obe.util.thread.CountTimeThread;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.web.entity.Page;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.obe.web.service.SupplierService;
import com.gx.utils.NowTimeUtils;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.LoadingAdatper;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.listener.ScrollMessageListener;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RemoteMultiBidPriceInProgressComposite extends Composite {
	private Composite supplierComposite;
	private TenderProjectEntity tenderProjectEntity;
	private ReBidPriceRoundService reBidPriceRoundService;
	private BidPriceResultService bidPriceResultService;
	private BidPriceHisResultService bidPriceHisResultService;
	private Composite showComposite;
	private Composite savecomposite;
	private EButton finishButton;
	private Composite totalComposite;
	private List<Supplier> supplierList;
	/**
	 * Default label text; refresh replaces it with an I18N string looked up by the project's
	 * tender type.
	 */
	private String SUPPLIER_NAME = "供应商";
	private Composite countComposite;
	private ReBidPriceCountComposite totalCountComposite;
	private ReBidPriceCountComposite bidPriceCountComposite;
	private Label endTimeLable;
	private Composite allSupplierCom;
	private PageNumComposite pageComposite;
	/**
	 * Current page, counted from 1; showSupplierPage puts it back to 1 when the page start falls
	 * past the end of the list.
	 */
	protected int PAGE_NO = 1;// 默认加载第一页记录信息
	protected boolean isEnd = false;
	/**
	 * Background result thread; each refreshRemoteSupplierMultyBidPriceResult call stops the
	 * previous one and replaces it, and close stops it and sets this to null.
	 */
	protected RefreshRemoteSupplierMultyBidPriceResutlThread downLoadRebidPriceThread;
	private Composite composite_2;
	/**
	 * Rows per page; the initial 10 is overwritten each time showSupplierPage measures the visible
	 * row area.
	 */
	protected int PAGE_SIZE = 10;
	/**
	 * Round deadline, set by refresh and falling back to the current time when the round has none;
	 * static, so every instance and the static belongCalendar read the same value.
	 */
	private static Date lastDate;
	/**
	 * Supplier id to row widget for the current page only; it is cleared and refilled on every
	 * page change, so result callbacks can reach only visible rows.
	 */
	private Map<String, ReBidPriceSupplierComposite> reBidPriceSupplierCompositeMap;
	/**
	 * Highest completion count reported so far; it only rises, so a late smaller count never
	 * lowers the counter.
	 */
	private int totalComplateCount = 0;
	private BidPriceRound bidPriceRound;
	private ReBidPriceCompoleteListener compoleteLisener;
	/**
	 * Ids of suppliers reported complete, kept across page changes so rebuilt rows can show their
	 * status; the result thread writes it while the UI thread reads it, hence the concurrent map.
	 */
	private Map<String, String> hasReBidPriceSupplierMap = new ConcurrentHashMap<String, String>();
	private Boolean result; // 获取开标记录中,是否单信封获取的对象标志
	private CountDownLabel countDownLabel;
	private ScrolledComposite scrolledComposite;
	/**
	 * Countdown to lastDate; its finish callback starts the bid completeness check.
	 */
	private CountTimeThread countTimeThread;
	private Composite messageComposite;
	private ScrollMessageListener scrollMessageListener;
	private SupplierService supplierService = new SupplierService();
	private BidPriceRoundStatusService bidPriceRoundStatusService = new BidPriceRoundStatusService();

	/**
	 * Builds a one-column layout: a body split into the supplier column (scrolling message strip,
	 * scrolled row list, pager), a separator and a 250-pixel counter column, with the finish-round
	 * bar below; init runs last.
	 */
	public RemoteMultiBidPriceInProgressComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);

		// Forces children to take the white background.
		setBackgroundMode(SWT.INHERIT_FORCE);

		showComposite = new Composite(this, SWT.NONE);
		showComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_showComposite = new GridLayout(1, false);
		gl_showComposite.marginWidth = 0;
		gl_showComposite.horizontalSpacing = 0;
		gl_showComposite.verticalSpacing = 0;
		gl_showComposite.marginHeight = 0;
		showComposite.setLayout(gl_showComposite);

		totalComposite = new Composite(showComposite, SWT.NONE);
		GridLayout gl_totalComposite = new GridLayout(3, false);
		gl_totalComposite.verticalSpacing = 0;
		gl_totalComposite.marginHeight = 0;
		gl_totalComposite.marginWidth = 0;
		totalComposite.setLayout(gl_totalComposite);
		totalComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		supplierComposite = new Composite(totalComposite, SWT.NONE);
		supplierComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.verticalSpacing = 0;
		gl_supplierComposite.horizontalSpacing = 0;
		// The one-pixel margin lets the border-coloured background show as a frame around the
		// white children.
		gl_supplierComposite.marginHeight = 1;
		gl_supplierComposite.marginWidth = 1;
		supplierComposite.setLayout(gl_supplierComposite);
		supplierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		messageComposite = new Composite(supplierComposite, SWT.NONE);
		messageComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_messageComposite = new GridLayout(1, false);
		gl_messageComposite.marginWidth = 0;
		gl_messageComposite.marginHeight = 0;
		messageComposite.setLayout(gl_messageComposite);
		GridData gd_messageComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_messageComposite.heightHint = 20;
		messageComposite.setLayoutData(gd_messageComposite);

		scrolledComposite = new ScrolledComposite(supplierComposite, SWT.V_SCROLL);
		scrolledComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		allSupplierCom = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gl_allSupplierCom = new GridLayout(1, false);
		gl_allSupplierCom.marginTop = 5;
		gl_allSupplierCom.marginWidth = 8;
		gl_allSupplierCom.marginHeight = 0;
		allSupplierCom.setLayout(gl_allSupplierCom);
		scrolledComposite.setContent(allSupplierCom);
		// Initial scroll range only; showSupplierPage resets it after rows are built so the range
		// matches the content.
		scrolledComposite.setMinSize(allSupplierCom.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		pageComposite = new PageNumComposite(supplierComposite, SWT.NONE);
		pageComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		pageComposite.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		ESepator fact_tab = new ESepator(totalComposite, SWT.NONE);
		fact_tab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		fact_tab.setLineWidth(2);
		fact_tab.setBackground(ColorConstants.SKIN_BG);

		countComposite = new Composite(totalComposite, SWT.NONE);
		GridLayout gl_countComposite = new GridLayout(1, false);
		gl_countComposite.marginWidth = 0;
		gl_countComposite.marginHeight = 0;
		gl_countComposite.horizontalSpacing = 0;
		countComposite.setLayout(gl_countComposite);
		GridData gd_countComposite = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_countComposite.widthHint = 250;
		countComposite.setLayoutData(gd_countComposite);

		composite_2 = new Composite(countComposite, SWT.NONE);
		composite_2.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_2.setBackground(SWTResourceManager.getColor(242, 242, 242));
		composite_2.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_2.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.verticalSpacing = 5;
		composite_2.setLayout(gl_composite_2);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		Label deallineTitle = new Label(composite_2, SWT.NONE);
		deallineTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		deallineTitle.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		deallineTitle.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		deallineTitle.setText(Messages.Deadline);

		endTimeLable = new Label(composite_2, SWT.WRAP);
		endTimeLable.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		endTimeLable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		endTimeLable.setForeground(ColorConstants.FONT_BLACK_COLOR);

		Label countDownTitle = new Label(composite_2, SWT.NONE);
		countDownTitle.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		countDownTitle.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		countDownTitle.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		countDownTitle.setText(Messages.CountdownOnBoard);

		countDownLabel = new CountDownLabel(composite_2, SWT.WRAP);
		countDownLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		GridData gd_countDownLabel = new GridData(SWT.CENTER, SWT.FILL, false, false, 1, 1);
		gd_countDownLabel.widthHint = 200;
		gd_countDownLabel.heightHint = 40;
		countDownLabel.setLayoutData(gd_countDownLabel);
		countDownLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);

		totalCountComposite = new ReBidPriceCountComposite(countComposite, SWT.NONE);
		GridData gd_totalCountComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_totalCountComposite.heightHint = 100;
		totalCountComposite.setLayoutData(gd_totalCountComposite);
		bidPriceCountComposite = new ReBidPriceCountComposite(countComposite, SWT.NONE);
		GridData gd_bidPriceCountComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_bidPriceCountComposite.heightHint = 100;
		bidPriceCountComposite.setLayoutData(gd_bidPriceCountComposite);

		savecomposite = new Composite(showComposite, SWT.NONE);
		savecomposite.setBackgroundMode(SWT.INHERIT_FORCE);
		savecomposite.setLayout(new GridLayout(2, false));
		savecomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		finishButton = new EButton(savecomposite, SWT.WRAP);
		GridData gd_finishButton = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_finishButton.heightHint = 30;
		finishButton.setLayoutData(gd_finishButton);
		finishButton.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		finishButton.setLeftMargin(10);
		finishButton.setRightMargin(10);
		// Real text is set in refresh from the round name.
		finishButton.setText("");
		// Mouse-up opens the round-completion confirm; saveReBidPriceRoundAction ignores clicks
		// while the button is disabled.
		finishButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveReBidPriceRoundAction();// 完成当前轮次
			}
		});

		init();
	}

	/**
	 * Creates the services and the row map, labels the two counters, hooks disposal, and turns the
	 * message strip into a scrolling blue text line.
	 */
	private void init() {
		bidPriceResultService = new BidPriceResultService();
		reBidPriceRoundService = new ReBidPriceRoundService();
		reBidPriceSupplierCompositeMap = new ConcurrentHashMap<String, ReBidPriceSupplierComposite>();
		// 添加状态说明
		totalCountComposite.addStatusName(Messages.Opening_reBidPriceTotal, Messages.Opening_counts);
		bidPriceCountComposite.addStatusName(Messages.Opening_reBidPriceComplate, Messages.Opening_counts);

		// Ensures the polling and countdown threads are stopped when the widget is disposed.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				close();
			}

		});
		messageComposite.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		messageComposite.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		// The result thread's showMessage callback pushes text into this listener.
		scrollMessageListener = new ScrollMessageListener(messageComposite);
		scrollMessageListener.setScrollRight(true);
		messageComposite.addPaintListener(scrollMessageListener);
	}

	/**
	 * 初始化项目，多轮报价
	 * 
	 * @param tenderProjectEntity
	 * @param projectRuleEntity
	 * @param supplierList
	 * @param bidPriceRound
	 * @param userId
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity projectRuleEntity,
			List<Supplier> supplierList, BidPriceRound bidPriceRound, String userId) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.supplierList = supplierList;
		this.bidPriceRound = bidPriceRound;
		// Read from the parent's widget data under the key "result".
		result = (Boolean) getParent().getData("result"); // 获取开标记录中,是否单信封获取的对象标志
		SUPPLIER_NAME = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		// For any round number other than 0 and 1, the suppliers fetched for this round's id
		// replace the given list; a null or empty fetch keeps the list passed in.
		if (bidPriceRound.getRoundNo() != 0 && bidPriceRound.getRoundNo() != 1) {
			List<Supplier> roundSupplierList = supplierService.getPrivceRoundSupplierList(bidPriceRound.getId());
			if (roundSupplierList != null && roundSupplierList.size() > 0) {
				this.supplierList = roundSupplierList;
			}
		}

		// The deadline drives the end-time label, the countdown and belongCalendar.
		lastDate = bidPriceRound.getRoundEndTime();
		if (lastDate == null) {
			lastDate = NowTimeUtils.getNowDate();
		}

		endTimeLable.setText(DateUtils.getTimestampFormat(lastDate));// 设置截标时间
		startCountTimeThread(lastDate);
		// 初始化轮次完成按钮
		finishButton.setEnabled(false);
		finishButton.setText(MessageFormat.format(Messages.CompleteFormat, bidPriceRound.getRoundName()));

		// Uses the possibly replaced list, so the total matches the rows shown.
		totalCountComposite.setCountValue(0, this.supplierList.size());
		// Only the operating user starts the result thread with download and loop on; other users
		// start it with both off and have the finish bar hidden.
		if (Constants.USER.getId().equals(userId)) {// 当前用户为操作用户时下载并轮询报价结果
			refreshRemoteSupplierMultyBidPriceResult(true, true);
		} else {
			WidgetUtils.setControlVisible(savecomposite, false);
			refreshRemoteSupplierMultyBidPriceResult(false, false);
		}
		// refreshAction hides the pager before the first page is measured, so the first PAGE_SIZE
		// calculation treats the pager as hidden and reserves room for it when needed.
		refreshAction();// 初始化操作按钮
		showSupplierPage(PAGE_NO);
	}

	/**
	 * Stops any earlier result thread, then starts a new one for the current project, suppliers
	 * and round. Its listener runs on the worker thread and uses syncExec for each widget change.
	 */
	private void refreshRemoteSupplierMultyBidPriceResult(boolean download, boolean loop) {
		if (downLoadRebidPriceThread != null) {
			downLoadRebidPriceThread.stop();
		}

		// Shared runnable that copies totalComplateCount into the completion counter; it checks
		// disposal because the thread can outlive the widget.
		final Runnable refreshHasReBidPriceSupplierRunnable = new Runnable() {
			public void run() {
				if (!bidPriceCountComposite.isDisposed()) {
					bidPriceCountComposite.setCountValue(0, totalComplateCount);
				}
			}
		};
		downLoadRebidPriceThread = new RefreshRemoteSupplierMultyBidPriceResutlThread(tenderProjectEntity, supplierList,
				download, loop, bidPriceRound, new RemoteMultyRoundBidPriceListener() {

					public void refresh(String supplierId, boolean complateFlag, int complateCount) {
						// A completed supplier is remembered even when its row is not on the
						// current page. The counter is pushed only when the count rises: reports
						// of 2, 1, 3 update it to 2, then 3.
						if (complateFlag) {
							hasReBidPriceSupplierMap.put(supplierId, "1");
							if (complateCount > totalComplateCount) {
								totalComplateCount = complateCount;
								Display.getDefault().syncExec(refreshHasReBidPriceSupplierRunnable);
							}
						}
						final ReBidPriceSupplierComposite reBidPriceSupplierComposite = reBidPriceSupplierCompositeMap
								.get(supplierId);
						// Suppliers off the current page have no row in the map, so nothing is
						// drawn for them; their status comes back from hasReBidPriceSupplierMap
						// when their page is built.
						if (reBidPriceSupplierComposite != null) {
							Display.getDefault().syncExec(new Runnable() {
								public void run() {
									if (!reBidPriceSupplierComposite.isDisposed()) {
										reBidPriceSupplierComposite.setReBidPriceStatues(complateFlag);
									}
									// Each report with a positive count calls hasComplete on the
									// listener, whether or not the count rose.
									if (complateCount > 0) {
										compoleteLisener.hasComplete();
									}
								}
							});
						}
					}

					// Passes text to the scrolling strip directly, without syncExec.
					public void showMessage(String message) {
						scrollMessageListener.showMessage(message);
					}

					// When the thread signals the end: enable the finish button, set the round
					// status, and complete the round through the service. On success, show the
					// tips dialog, hide the finish bar and notify the listener; on failure the
					// enabled button stays for a manual finish.
					public void complate() {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								if (!finishButton.isDisposed()) {
									finishButton.setEnabled(true);
									bidPriceRound.setRoundStatus("01");
									if (reBidPriceRoundService.completeCurrentRound(bidPriceRound)) {
										MessageDialog.openInformation(getShell(), MessageFormat
												.format(Messages.Tips_complateRoundBidPrice, bidPriceRound.getRoundName()));
										WidgetUtils.setControlVisible(savecomposite, false);
										compoleteLisener.complete();
									}
								}
							}
						});
					}
				});
		downLoadRebidPriceThread.start();
	}

	/**
	 * Hides the pager and excludes it from layout until a page needs it, styles it, and registers
	 * a listener so that choosing a page rebuilds the rows through showSupplierPage.
	 */
	private void refreshAction() {
		pageComposite.setVisible(false);
		((GridData) pageComposite.getLayoutData()).exclude = true;
		supplierComposite.layout();
		pageComposite.setMaxPageCount(10);
		pageComposite.setBorderColor(SWTResourceManager.getColor(204, 204, 204));
		pageComposite.setForeground(SWTResourceManager.getColor(204, 204, 204));
		pageComposite.setSelectionBgColor(SWTResourceManager.getColor(24, 112, 221));
		pageComposite.setSelectionForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		pageComposite.addPageListener(new PageListener() {
			@Override
			public void changed(int pageNo, int pageSize) {
				showSupplierPage(pageNo);
			}
		});
	}

	/**
	 * Runs on a new thread. First it measures the row area on the UI thread to set PAGE_SIZE, then
	 * it slices the supplier list off the UI thread, and last it rebuilds the rows on the UI
	 * thread and shares out the spare height.
	 */
	private void showSupplierPage(int curPage) {
		this.PAGE_NO = curPage;
		new Thread(new Runnable() {

			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (!supplierComposite.isDisposed()) {
							GridLayout gridLayout = (GridLayout) allSupplierCom.getLayout();
							// 获取供应商composite区域高度
							int supplierListHeight = scrolledComposite.getBounds().height - gridLayout.marginHeight * 2
									- gridLayout.marginTop - gridLayout.marginBottom;
							// Each row is budgeted 35 pixels plus spacing. A 400-pixel scroll area
							// minus marginTop 5 leaves 395, and with GridLayout's default spacing
							// of 5 that gives 395 / 40 = 9 rows.
							PAGE_SIZE = supplierListHeight / (35 + gridLayout.verticalSpacing);
							// If the list needs more than one page and the pager is hidden, at
							// least 31 pixels are reserved for the pager and the size is
							// recomputed: 395 - 31 = 364, 364 / 40 = 9.
							if (supplierList != null && supplierList.size() > PAGE_SIZE && !pageComposite.getVisible()) {// 显示分页
								// 重新计算显示条数
								supplierListHeight = supplierListHeight - Math.max(pageComposite.getBounds().height, 31);
								PAGE_SIZE = supplierListHeight / (35 + gridLayout.verticalSpacing);
							}
						}
					}
				});

				Page<Supplier> supplierPage = new Page<Supplier>();
				if (supplierList != null) {
					List<Supplier> supplierPageList = new ArrayList<Supplier>();
					int totalCount = 0;
					// Zero-based start of the page: page 3 with 9 rows starts at 18. A list of 18
					// or fewer entries puts that start past the end, so it falls back to page 1;
					// this can happen after PAGE_SIZE changes.
					int pageStart = (PAGE_NO - 1) * PAGE_SIZE;
					if (supplierList.size() <= pageStart) {
						pageStart = 0;
						PAGE_NO = 1;
					}
					// Walks the whole list, so the total is counted while the entries from
					// pageStart up to pageStart + PAGE_SIZE - 1 are copied.
					for (Supplier supplier : supplierList) {
						if (totalCount >= pageStart && totalCount < pageStart + PAGE_SIZE) {
							supplierPageList.add(supplier);
						}
						totalCount++;
					}
					supplierPage.setRecords(supplierPageList);
					supplierPage.setCurrent(PAGE_NO);
					supplierPage.setSize(PAGE_SIZE);
					supplierPage.setTotal(totalCount);
				}

				// Cleared off the UI thread before the rows are rebuilt; callbacks arriving in
				// between find no row and rely on hasReBidPriceSupplierMap.
				reBidPriceSupplierCompositeMap.clear();
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						if (!supplierComposite.isDisposed()) {
							// Old rows are disposed so the new page replaces them.
							for (Control control : allSupplierCom.getChildren()) {
								control.dispose();
							}
							int totalHeight = 0;
							int width = allSupplierCom.getBounds().width;
							if (supplierPage != null && supplierPage.getRecords() != null
									&& supplierPage.getSize() > 0) {
								for (Supplier supplier : supplierPage.getRecords()) {
									ReBidPriceSupplierComposite reBidPriceSupplierComposite = new ReBidPriceSupplierComposite(
											allSupplierCom, supplier, SWT.NONE);
									GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
									reBidPriceSupplierComposite.setLayoutData(layoutData);
									// Natural heights at the current width are summed to work out
									// the spare height further down.
									totalHeight += reBidPriceSupplierComposite.computeSize(width, -1).y;
									// Restores completion reported earlier, since each page builds
									// new row widgets.
									if (hasReBidPriceSupplierMap.containsKey(supplier.getId())) {
										reBidPriceSupplierComposite.setReBidPriceStatues(true);
									}

									reBidPriceSupplierCompositeMap.put(supplier.getId(), reBidPriceSupplierComposite);
								}
							}
							// The pager is shown and included in layout only when the Page reports
							// more than one page; its height then counts against the spare space.
							if (supplierPage.getPages() > 1) {
								pageComposite.refreshPages(supplierPage);
								((GridData) pageComposite.getLayoutData()).exclude = false;
								pageComposite.setVisible(true);
								totalHeight += pageComposite.computeSize(width, -1).y;
							} else {
								((GridData) pageComposite.getLayoutData()).exclude = true;
								pageComposite.setVisible(false);
							}
							GridLayout gridLayout = (GridLayout) allSupplierCom.getLayout();
							// 获取供应商composite区域高度
							int supplierListHeight = scrolledComposite.getBounds().height - gridLayout.marginHeight * 2
									- gridLayout.marginTop - gridLayout.marginBottom;
							// Spare height is the row area minus spacing and content, split evenly
							// with each row capped at 70. With 395 pixels, 9 rows, spacing 45 and
							// rows of 30 (270), 80 is left; 80 / 9 = 8, so each hint is 38.
							int surplusHeight = supplierListHeight - supplierPage.getSize() * gridLayout.verticalSpacing
									- totalHeight;
							if (surplusHeight > 0) {
								int perHeight = surplusHeight / supplierPage.getSize();
								for (Map.Entry<String, ReBidPriceSupplierComposite> supplierRemoteListner : reBidPriceSupplierCompositeMap
										.entrySet()) {
									ReBidPriceSupplierComposite remoteSupplier = supplierRemoteListner.getValue();
									if (remoteSupplier != null && !remoteSupplier.isDisposed()) {
										int height = remoteSupplier.computeSize(width, -1).y + perHeight;
										((GridData) remoteSupplier.getLayoutData()).heightHint = (height > 70 ? 70
												: height);
									}
								}
							}
						}

						// Checked again because the block above is skipped, not exited, when the
						// widget is disposed.
						if (supplierComposite.isDisposed()) {
							return;
						}
						supplierComposite.layout();
						allSupplierCom.layout();
						// Resets the scroll range to the rebuilt content.
						scrolledComposite.setMinSize(allSupplierCom.computeSize(SWT.DEFAULT, SWT.DEFAULT));
					}
				});
			}
		}).start();
	}

	/**
	 * Stops both background threads and clears the fields; it runs from the dispose hook and at
	 * the deadline, and a repeated call finds null fields and does nothing.
	 */
	public void close() {
		if (downLoadRebidPriceThread != null) {
			downLoadRebidPriceThread.stop();
			downLoadRebidPriceThread = null;
		}

		if (countTimeThread != null) {
			countTimeThread.stop();
			countTimeThread = null;
		}
	}

	/**
	 * 验证当前时间是否在截止时间之前
	 * 
	 * @return boolean
	 */
	public static boolean belongCalendar() {
		// 实例化一个Calendar 时间类型的对象
		Calendar date = Calendar.getInstance();
		// Returns true only while now is strictly before lastDate, so a deadline equal to now
		// gives false; refresh must have set lastDate first.
		date.setTime(DateUtils.now());

		Calendar before = Calendar.getInstance();
		before.setTime(lastDate);
		if (date.before(before)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empty override disables SWT's subclass check.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Manual round finish: it is ignored while the button is disabled and needs confirmation. It
	 * then sets the round status and completes the round through the service, and only a
	 * successful save hides the bar and notifies the listener. Without a loaded round nothing
	 * happens.
	 */
	private void saveReBidPriceRoundAction() {
		if (!finishButton.isEnabled()) {
			return;
		}
		if (!MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips,
				MessageFormat.format(Messages.Tips_confirmOperate, finishButton.getText()),
				new String[] { Messages.Button_confirm, Messages.Button_cancel })) {
			return;
		}

		if (bidPriceRound != null) {
			bidPriceRound.setRoundStatus("01");
			if (reBidPriceRoundService.completeCurrentRound(bidPriceRound)) {
				WidgetUtils.setControlVisible(savecomposite, false);
				compoleteLisener.complete();
			}
		}
	}

	/**
	 * Replaces any running countdown with one from now to countDownTime; each tick updates the
	 * countdown label and finish starts the completeness check.
	 */
	private void startCountTimeThread(Date countDownTime) {
		if (countTimeThread != null) {
			countTimeThread.stop();
			countTimeThread = null;
		}

		countTimeThread = new CountTimeThread(NowTimeUtils.getNowDate(), countDownTime,
				new CountTimeThread.CountTime(6) {
					public void countTime(String[] countDownTime) {
						countDownLabel.refreshCountDown(countDownTime);
					}

					// At the deadline a progress dialog opens while a worker stops and joins the
					// poller. If the round is still incomplete, the worker waits 2 seconds, runs
					// one more download-only pass with looping off and joins it, then closes the
					// dialog through finish(true), which hands over to the loading adapter.
					public void finish() {
						final LoadingAdatper loadingAdatper = new LoadingAdatper() {
							public void finish(boolean flag) {
								// If still incomplete after the final pass, both threads are
								// stopped, the unfinished supplier count is fetched, and the user
								// picks how to treat those suppliers; either choice ends by
								// reporting the round complete to the listener.
								if (!valComplateBidPrice(bidPriceRound.getId())) {
									close();
									int size = bidPriceRoundStatusService
											.getNotCompletePriceNumber(bidPriceRound.getId());
									Display.getDefault().syncExec(new Runnable() {
										public void run() {
											// The first button runs
											// updateSupplierIdNotRecordedBidPrice for the project
											// and round; the other sets the round's completion
											// status through updateCompletePriceStatus.
											if (MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips,
													MessageFormat.format("报价截止时间已到，还有{0}家供应商未完成报价，请选择处理方式", size),
													new String[] { "沿用上一轮报价", "确认放弃报价" })) {
												// 更新未完成报价的投标文件为未报价
												bidPriceResultService.updateSupplierIdNotRecordedBidPrice(tenderProjectEntity.getId(), bidPriceRound.getId());
											} else {
												bidPriceRoundStatusService.updateCompletePriceStatus(bidPriceRound.getId(), "01");
											}
											compoleteLisener.complete();
										}
									});
								}
							}
						};
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								// The worker is started before open so it can report back through
								// messageProgress.finish.
								final ProgressMessageDialog messageProgress = new ProgressMessageDialog(getShell(), true,
										-1, loadingAdatper);
								messageProgress.setTitle("正在检测报价完整性。。。");
								new Thread(new Runnable() {
									public void run() {
										// 轮询暂停
										downLoadRebidPriceThread.stop();
										downLoadRebidPriceThread.join();
										if (!valComplateBidPrice(bidPriceRound.getId())) {
											try {
												Thread.sleep(2000l);
											} catch (InterruptedException e) {
											}
											refreshRemoteSupplierMultyBidPriceResult(true, false);
											downLoadRebidPriceThread.join();
										}

										messageProgress.finish(true);
									}
								}).start();
								messageProgress.open();
							}
						});
					}

				});
		countTimeThread.start();

	}

	/**
	 * Shared by the deadline worker and the loading adapter, so both use the same completeness
	 * rule from the round-status service.
	 */
	private boolean valComplateBidPrice(String roundId) {
		return bidPriceRoundStatusService.isCompletePrice(roundId);
	}

	/**
	 * Must be set before results or the deadline arrive, because the callbacks call this listener
	 * without a null check.
	 */
	public void addCompletelisener(ReBidPriceCompoleteListener compoleteLisener) {
		this.compoleteLisener = compoleteLisener;
	}
}
