/*
 * Downloads suppliers' bid bond records from the transaction server in the background and stores
 * those not already saved locally. start runs run on a named thread. run looks up the transaction
 * server, then submits to a pool one Callable per sub-package of a whole package, or one Callable
 * for the project itself. Each task posts a request and passes the response to resolveXml. run
 * waits on the futures in order, merges them into one success flag, pads the total run time to at
 * least two seconds, and reports through the listener. stop clears the thread field and calls
 * shutdownNow on the pool; run and the sub-package tasks check that field and skip their work or
 * callbacks once it is null.
 */
package com.gx.obe.evaluation.step.thread;

import com.gx.obe.business.http.HttpResponse;
import com.gx.obe.business.http.HttpUrl;
import com.gx.obe.business.http.HttpUtils;
import com.gx.obe.common.widget.listener.ProgressMessageListener;
import com.gx.obe.common.widget.thread.MyRunnable;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierBidBond;
import com.gx.obe.web.entity.TransactionServer;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierBidBondService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.utils.ActionLogUtils;

import common.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DownLoadSupplierBidBondThread extends MyRunnable {

	/**
	 * Set by start and cleared by stop; a null value is how run and the sub-package tasks detect
	 * cancellation.
	 */
	private Thread thread;
	private TenderProjectEntity tenderProject;

	private TenderProjectService tenderProjectService = new TenderProjectService();
	private SupplierBidBondService supplierBidBondService = new SupplierBidBondService();
	private SupplierService supplierService = new SupplierService();
	
	private Logger LOG = Logger.getLogger(DownLoadSupplierBidBondThread.class);

	private ProgressMessageListener messageListener;

	/**
	 * Created inside run, so a stop before run reaches that point finds it null and only clears
	 * the thread.
	 */
	private ThreadPoolExecutor threadPool;

	public DownLoadSupplierBidBondThread(TenderProjectEntity tenderProject, ProgressMessageListener messageListener) {
		this.tenderProject = tenderProject;
		this.messageListener = messageListener;
	}

	@Override
	public void start() {
		this.thread = new Thread(this);
		this.thread.setName(this.tenderProject.getTenderName()+"获取投标保证金");
		this.thread.start();
	}

	@Override
	public void join() {
		if (this.thread != null) {
			try {
				this.thread.join();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void stop() {
		this.thread = null;
		if (this.threadPool != null) {
			// shutdownNow tries to interrupt running tasks and drops queued ones that have not
			// started.
			this.threadPool.shutdownNow();
		}
	}

	@Override
	public void run() {
		long start = Calendar.getInstance().getTimeInMillis();
		final TransactionServer transactionServer = HttpUtils.getTransactionServer(this.tenderProject.getTransactionServerId());
		// When no transaction server is configured, the listener is told the step finished
		// successfully and nothing is downloaded.
		if (transactionServer == null) {
			if (this.messageListener != null) {
				this.messageListener.finish(true);
			}
			return;
		}
		
		List<Future<Boolean>> allTenderPackFutureList = new ArrayList<Future<Boolean>>();
		
		// 单个包、单个包的分包
		final String method = PropertiesUtils.getWebserviceProperty("downloadSupplierList.method", "");
		// A top-level project marked "01" is a whole package whose sub-packages are fetched
		// separately; anything else is fetched as one request.
		if(this.tenderProject.getParentId() == null && "01".equals(this.tenderProject.getIsPack())) { // 整包的多个分包
			List<TenderProjectEntity> tenderPackList = this.tenderProjectService.getSubPackageList(this.tenderProject.getId());
			// A null sub-package list submits nothing, so the futures list stays empty and the
			// download counts as successful.
			if(tenderPackList != null) {
				// One thread per sub-package, capped at 5 and never below 1: 8 sub-packages give 5
				// threads with 3 tasks queued, and 3 give 3 threads.
				int poolSize = tenderPackList.size() > 5 ? 5 : Math.max(1, tenderPackList.size());
				// The queue is unbounded, so while the pool is open, new tasks wait in the queue
				// rather than being rejected.
				this.threadPool = new ThreadPoolExecutor(poolSize, poolSize, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
				for(final TenderProjectEntity tenderPack : tenderPackList) {
					final Future<Boolean> future = threadPool.submit(new Callable<Boolean>() {
						@Override
						public Boolean call() {
							boolean flag = false;
							// A task that starts after stop makes no request and reports false.
							if (DownLoadSupplierBidBondThread.this.thread != null) {
								// Each sub-package request is built with the parent project as its
								// second argument; the single-package branch passes null there.
								HttpUrl httpUrl = HttpUtils.getProjectHttpUrl(tenderPack,DownLoadSupplierBidBondThread.this.tenderProject, transactionServer, method);
								if (httpUrl != null) {
									HttpResponse httpResponse = HttpUtils.doPost(httpUrl);
									flag = resolveXml(tenderPack,httpResponse);
									ActionLogUtils.addServerLog(tenderPack.getId(), "获取投标保证金 ", httpUrl , flag);
								}
							}
							return flag;
						}
					});
					allTenderPackFutureList.add(future);
				}
				// shutdown lets the submitted tasks finish but accepts no new ones, so the pool
				// threads end once the queue drains.
				this.threadPool.shutdown();
			}
		}else{ // 单包、分包
			this.threadPool = new ThreadPoolExecutor(1, 1, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());
			final Future<Boolean> future = threadPool.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					boolean flag = false;
					HttpUrl httpUrl = HttpUtils.getProjectHttpUrl(DownLoadSupplierBidBondThread.this.tenderProject, null, transactionServer, method);
					if (httpUrl != null) {
						HttpResponse httpResponse = HttpUtils.doPost(httpUrl);
						flag = resolveXml(DownLoadSupplierBidBondThread.this.tenderProject,httpResponse);
						ActionLogUtils.addServerLog(DownLoadSupplierBidBondThread.this.tenderProject.getId(), "获取投标保证金 ", httpUrl , flag);
					} else {
						// When no URL can be built, a connection-failure message is posted and the
						// task reports false.
						DownLoadSupplierBidBondThread.this.messageListener.message(Messages.LoginDialog_connectionFail, -1);
					}
					return flag;
				}
			});
			allTenderPackFutureList.add(future);
			this.threadPool.shutdown();
		}
		
		// Starts as true, so an empty futures list counts as success.
		boolean synFlag = true; 
		// Futures are awaited in submission order. Any false marks the whole download as failed,
		// and an exception is logged and also marks it as failed.
		for (Future<Boolean> future : allTenderPackFutureList) {
			// Once stopped, the remaining futures are not awaited and no result is reported.
			if (this.thread == null) {
				break;
			}
			try {
				if (!future.get()) {
					synFlag = false;
				}
			} catch (InterruptedException e) {
				LOG.error("", e);
				synFlag = false;
			} catch (ExecutionException e) {
				LOG.error("", e);
				synFlag = false;
			}
		}
		
		if (this.thread != null) {
			if (this.messageListener != null) {
				long useTime = Calendar.getInstance().getTimeInMillis() - start;
				// Pads the run to two seconds: a download finished in 500 ms sleeps for 1500 ms
				// before the result is shown.
				if (useTime < 2000) {
					try {
						Thread.sleep(2000 - useTime);
					} catch (InterruptedException e) {
					}
				}
				if (synFlag) {
					this.messageListener.message("获取保证金结束！", 1);
				} else {
					this.messageListener.message("获取保证金失败！", -1);
				}
				this.messageListener.finish(synFlag);
			}
		}
	}

	/**
	 * 解析返回的投标保证金信息
	 * @param httpResponse
	 * @return
	 */
	private boolean resolveXml(TenderProjectEntity tenderProjectEntity, HttpResponse httpResponse) {
		// 数据获取失败
		if (!httpResponse.getStatus()) {
			// A failed HTTP status returns false without a message of its own; run then reports
			// the overall failure.
			return false;
		}
		
		// A response with no supplierBidList array is treated as a failure for this package and is
		// reported by its tender number and name.
		JSONArray supplierBidList = httpResponse.getDataJSONArray("supplierBidList");
		if(supplierBidList == null) {
			this.messageListener.message(tenderProjectEntity.getTenderNo()+tenderProjectEntity.getTenderName()+"未获取到投标保证金信息！", -1);
			return false;
		}
		
		List<Supplier> supplierList = this.supplierService.getAllSupplierList(tenderProjectEntity.getId());
		Map<String, Supplier> supplierMap = new HashMap<String, Supplier>();
		if(supplierList!=null&&supplierList.size()>0){
			for (Supplier supplier : supplierList) {
				// Suppliers are keyed by org id, because the response identifies each bond's
				// supplier by mainId.
				supplierMap.put(supplier.getOrgId(), supplier);
			}
		}
		
		List<SupplierBidBond> supplierBidBondList = new ArrayList<SupplierBidBond>();
		Map<String, SupplierBidBond> supplierBondMap = new HashMap<String, SupplierBidBond>();
		List<SupplierBidBond> oldSupplierBidBondList = this.supplierBidBondService.getSupplierBondByTenderId(tenderProjectEntity.getId());
		if(oldSupplierBidBondList!=null&&oldSupplierBidBondList.size()>0){
			for (SupplierBidBond supplierBidBond : oldSupplierBidBondList) {
				// Existing bonds are keyed by supplier id followed by the render time's toString;
				// the lookup below builds its key the same way, so a bond that is already stored
				// is not added again.
				supplierBondMap.put(supplierBidBond.getSupplierId().concat(supplierBidBond.getRenderTime().toString()), supplierBidBond);
			}
		}
		for (Object object : supplierBidList.toArray()) {
			JSONObject supplierBid = (JSONObject)object;
			String mainId = ObjectUtils.getObjString(supplierBid.get("mainId"));
			if(mainId != null ) {
				Supplier supplier = supplierMap.get(mainId);
				// Response entries whose mainId is missing or does not match a local supplier are
				// skipped.
				if(supplier == null){
					continue;
				}
				SupplierBidBond supplierBidBond = null;
				String inDate = (String)supplierBid.get("indate");
				String inTime = (String)supplierBid.get("intime");
				inDate = inDate != null ? inDate : "";
				inTime = inTime != null ? inTime : "";
				// indate in yyyyMMdd form and intime in HH:mm:ss form are joined with a hyphen to
				// match the parser's pattern; a missing part becomes empty.
				String dateString = inDate.concat("-").concat(inTime);
				Date date = null;
				//日期格式化
				if(dateString!=null&&dateString.length()>0){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
				    try {
						// A parse failure leaves date null, which skips the entry, because both
						// the lookup and the new record need a time.
						date = formatter.parse(dateString);
					} catch (ParseException e) {
					}
					if(date != null) {
						supplierBidBond = supplierBondMap.get(supplier.getId().concat(date.toString()));
					}
				}
				if(supplierBidBond == null ) {
					// A new record is created only when the time parsed and no stored bond exists
					// for this supplier at that time.
					if(date != null) {
						supplierBidBond = new SupplierBidBond();
						supplierBidBond.setId(UuidUtils.getUUID());
						supplierBidBond.setRenderTime(date);
						supplierBidBond.setTenderId(tenderProjectEntity.getId());
						supplierBidBond.setSupplierId(supplier.getId());
						String bidBond = (String)supplierBid.get("inamount");
						// An empty or missing inamount stores a null amount rather than zero.
						if(bidBond != null && bidBond.length() != 0) {
							supplierBidBond.setAmount(ObjectUtils.getObjBigDecimal(bidBond));
						}else {
							supplierBidBond.setAmount(null);
						}
						String isBasicAccount = (String)supplierBid.get("isBasicAccount");
						// isBasicAccount is copied only when it is exactly one character; any
						// other value leaves the pay type unset.
						if(isBasicAccount != null && isBasicAccount.length() == 1 ) {
							supplierBidBond.setBidCashDeposiPpayType(isBasicAccount);
						}
						
						supplierBidBondList.add(supplierBidBond);
						
					}
				}
			}
		}
		// False is returned only when saving the new records fails. When every record is already
		// stored or none match, there is nothing to save and the download still succeeds.
		if (CollectionUtils.isNotNull(supplierBidBondList)) {
			if(this.supplierBidBondService.batchSaveSupplierBidBond(supplierBidBondList)){
				return true;
			}else{
				this.messageListener.message(tenderProjectEntity.getTenderNo()+tenderProjectEntity.getTenderName()+"保存投标保证金信息失败！", -1);
				return false;
			}
		}
		return true;
	}
	
}
