/*
 * Polls each supplier's status in a bid round and, while some have not finished, posts to the
 * remote transaction server for the latest re-bid price list. For each pending supplier it
 * downloads the one attached file, unzips it and parses the bid price XML. It then matches each
 * parsed row to the local opening-table structure and saves the rows as history results for the
 * round. run() rebuilds complateSupplierIdMap on every pass, and resolveXml() reads that map to
 * choose whose files to fetch. Progress, per-supplier state and completion are reported to the
 * listener.
 */
package com.gx.obe.evaluation.step.thread;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.business.http.HttpResponse;
import com.gx.obe.business.http.HttpUrl;
import com.gx.obe.business.http.HttpUtils;
import com.gx.obe.common.file.download.infer.FileDownloadListener;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.http.HttpURLDownload;
import com.gx.obe.common.file.utils.ZipUtils;
import com.gx.obe.common.widget.thread.MyRunnable;
import com.gx.obe.components.core.I18N;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.listener.RemoteMultyRoundBidPriceListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ModelMapper;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.TransactionServer;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.tools.utils.BidPriceUtils;
import com.gx.utils.ActionLogUtils;
import com.gx.utils.NowTimeUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Services and the pending map are created inside run(), not in the constructor, so resolveXml and
 * the helpers rely on run() having started first.
 */
public class RefreshRemoteSupplierMultyBidPriceResutlThread extends MyRunnable {
	private Logger LOG=org.apache.log4j.Logger.getLogger(RefreshRemoteSupplierMultyBidPriceResutlThread.class);
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * 开标一览表map
	 */
	private Map<String, BidPrice> bidPriceNameMap;
	/**
	 * 开标一览表map
	 */
	private Map<String, BidPrice> bidPriceIdMap;
	
	/**
	 * Opening-table rows of type "01" in table order, filled lazily by getBidPriceTable; used as a
	 * positional fallback for price rows that match neither by id nor by name.
	 */
	private List<BidPrice> priceList;
	/**
	 * 交易系统服务器id
	 */
	private String serverId;
	/**
	 * 供应商信息
	 */
	private List<Supplier> supplierList;

	/*未完成报价的供应商map对应关系*/
	private Map<String, Supplier> complateSupplierIdMap;// Map<orgCode,Supplier>
	/**
	 * 监听器
	 */
	private RemoteMultyRoundBidPriceListener istener;
	/**
	 * 开标一览表表结构
	 */
	private List<BidPrice> bidPriceTable;
	/**
	 * 是否下载
	 */
	private boolean download;
	/**
	 * 是否循环
	 */
	private boolean loop;
	/**
	 * 获取报价状态信息
	 */
	private BidPriceRoundStatusService bidPriceRoundStatusService;
	/**
	 * Its id is used to query supplier status and as the save key, and its round name and number
	 * are stamped on every saved history row.
	 */
	private BidPriceRound bidPriceRound;
	private BidPriceService bidPriceService;
	private BidPriceHisResultService bidPriceHisResultService;
	/**
	 * Created lazily on the first resolveXml call.
	 */
	private ReBidPriceRoundService reBidPriceRoundService;
	/**
	 * Only stores its arguments; no service, network or file work happens until run().
	 */
	public RefreshRemoteSupplierMultyBidPriceResutlThread(TenderProjectEntity tenderProjectEntity,
			List<Supplier> supplierList, boolean download,boolean loop,BidPriceRound bidPriceRound,RemoteMultyRoundBidPriceListener istener) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.supplierList = supplierList;
		this.istener = istener;
		this.bidPriceRound=bidPriceRound;
		this.download=download;
		this.loop=loop;
	}

	@Override
	public void run() {
		serverId = tenderProjectEntity.getTransactionServerId();
		bidPriceService=new BidPriceService();
		bidPriceHisResultService = new BidPriceHisResultService();
		bidPriceRoundStatusService=new BidPriceRoundStatusService();
		// Keyed by org code rather than supplier id because the server response identifies
		// suppliers only by offerOrgCode.
		complateSupplierIdMap = new HashMap<String, Supplier>();
		String packCode=tenderProjectEntity.getTenderNo();
		// The supplier label depends on the tender type and is inserted into every status message.
		String SUPPLIER_NAME = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		//上次已报价完成的数量
		int preComplateCount=0;
		
		TransactionServer transactionServer=HttpUtils.getTransactionServer(serverId);
		// The second argument is the default path used when the "getReBidPrice" property is not
		// set; a null result means no remote address, which is logged at the local-project branch
		// below.
		HttpUrl httpUrl=HttpUtils.getProjectHttpUrl(tenderProjectEntity, transactionServer,PropertiesUtils.getWebserviceProperty("getReBidPrice","secondBidPriceHS.do?getLastSecondBidPriceList"));
		if(httpUrl!=null) {
			// packCode is sent only for a project without a parent id.
			if(tenderProjectEntity.getParentId()==null) {
				httpUrl.setAttribute("packCode", packCode);
			}
			httpUrl.setAttribute("accessToken","");
		}
		istener.showMessage(MessageFormat.format(Messages.Tips_gettingRemoteBidPrice,SUPPLIER_NAME));
		String getWebserviceXml="";
		long startTime=Calendar.getInstance().getTimeInMillis();
		/**循环获取报价信息频率1次/10秒*/
		long useTime=-1;
		// Only the result of the last POST survives the loop, so an earlier failed pass followed
		// by a successful one is not logged.
		boolean finalStatues=false;
		while (thread!=null) {
			startTime=Calendar.getInstance().getTimeInMillis();
				// Maps supplier id to a status code; "01" marks a supplier that has finished
				// quoting.
				Map<String,String> resultMap=	bidPriceRoundStatusService.getSupplierBidPriceRoundStatus(bidPriceRound.getId());
				// Cleared each pass so that suppliers who finished since the last poll no longer
				// get their files downloaded.
				complateSupplierIdMap.clear();
				int complateCount=0;
			// There are three cases. Status "01" is counted and refreshed as done. Any other
			// status is pending and refreshed as not done. A missing entry is pending with no
			// refresh call. Example: suppliers A, B and C with statuses {A:"01", B:"00"} give
			// complateCount 1 and pending {B, C}.
			for (Supplier supplier : supplierList) {
				if(resultMap.containsKey(supplier.getId())){
					if(resultMap.get(supplier.getId())!=null&&"01".equals(resultMap.get(supplier.getId()))){
						complateCount++;
						istener.refresh(supplier.getId(),true,complateCount);
						continue;
					}
					complateSupplierIdMap.put(supplier.getOrgCode(), supplier);
					istener.refresh(supplier.getId(),false,complateCount);
					continue;
				}
				complateSupplierIdMap.put(supplier.getOrgCode(), supplier);
			}
			// An empty pending map means every supplier finished, so the loop ends without another
			// POST.
			if (complateSupplierIdMap.isEmpty()) {
				istener.showMessage(MessageFormat.format(Messages.Tips_allComplateQuotedBidPrice,SUPPLIER_NAME));
				stop();
				istener.complate();
			break;
			}
			// A message is shown only when the count changes; because the baseline starts at 0,
			// nothing is shown on a first pass with zero finished. Example: 5 suppliers with 2
			// finished report 3 outstanding.
			if(preComplateCount!=complateCount) {
				preComplateCount=complateCount;
				istener.showMessage(MessageFormat.format(Messages.Tips_notComplateQuotedBidPrice, supplierList.size()-complateCount,SUPPLIER_NAME));
			}
			// Without download, run() performs a single status pass and fetches no files.
			if(!download){
				stop();
				break;
			}
			if (httpUrl != null) {
				httpUrl.setName("获取多轮报价");
				HttpResponse httpResponse	=	HttpUtils.doPost(httpUrl);
				// resolveXml returns true only when every listed supplier's file was downloaded.
				finalStatues = !resolveXml(httpResponse);;
			} else {
				LOG.error("该项目为本地项目");
			}
			if(!loop) {
				stop();
			break;
			}
			// Keeps passes about 10 seconds apart. Example: a pass of 3000 ms sleeps 7000 ms,
			// while a pass longer than 10 s or measured as 0 ms does not sleep. An interrupt is
			// swallowed and the loop carries on.
			useTime = Calendar.getInstance().getTimeInMillis() - startTime;
			if ((useTime <= 10*1000) && (useTime > 0)) {
				try {
					Thread.sleep(1 * 10*1000 - useTime);
				} catch (InterruptedException e) {
				}
			}
			
		}
		// finalStatues can only be set where httpUrl was non-null, so the URL is available for the
		// log here.
		if(finalStatues) {
			LOG.error(new StringBuilder("获得再次报价接口").append(httpUrl.getUrl()).append(httpUrl.getAttributs())
					.append("/t返回的xml结果为：").append(getWebserviceXml).toString());
			ActionLogUtils.addServerLog(tenderProjectEntity.getId(),
					"获得多轮报价失败", httpUrl, false);
		}
			
	}
	
	/**
     * 解析返回的多轮报价列表
     */
    private boolean resolveXml(HttpResponse httpResponse) {
    	// A failed HTTP response counts as a failed pass.
    	if(!httpResponse.getStatus()) {
    		LOG.error("服务器无响应内容!");
    		return false;
    	}
		if (thread == null) {
			return false;
		}
		if(reBidPriceRoundService==null) {
			reBidPriceRoundService=new ReBidPriceRoundService();
		}
		// A maximum round of 1 or less means there is no re-bid round to fetch. Files go under the
		// round folder, e.g. round 3 becomes the base path plus "3" and a separator, with one
		// subfolder per org code.
		int maxRound=reBidPriceRoundService.getMaxRound(tenderProjectEntity.getId());
		if(maxRound<=1) {
			return false;
		}
		String reBidPriceRoundFolder=	FileConstants.getReBidPriceFilePath(tenderProjectEntity.getId()).concat(maxRound+"").concat(File.separator);
		try {
			// Any exception from here on, such as a missing array or a wrong cast, is caught below
			// and makes the pass fail.
			JSONArray reBidPriceObject=httpResponse.getDataJSONArray("secondBidPriceList");
			Object[]  supplierJsonList=reBidPriceObject.toArray();
			// supplierNum counts every entry in the response, but downSupplierNum grows only on a
			// successful download. Any skipped entry therefore makes the pass fail. Example: 4
			// entries with 1 already finished gives 3 ≠ 4 and returns false.
			int supplierNum=0;
			int downSupplierNum=0;
			if((supplierJsonList != null) && (supplierJsonList.length > 0)) {
				supplierNum=supplierJsonList.length;
				/**循环供应商报价内容*/
				for (Object supplierObject : supplierJsonList) {
					if (thread == null) {
						break;
					}
				JSONObject supplierJson=(JSONObject) supplierObject;
				String orgCode=(String) supplierJson.get("offerOrgCode");
				if(StringUtils.isEmpty(orgCode)) {
					LOG.error("机构编码为空".concat(supplierJson.toString()));
					continue;
				}
				Supplier supplier=null;
				if(complateSupplierIdMap.containsKey(orgCode)) {
					supplier=complateSupplierIdMap.get(orgCode);
				}
				if(supplier==null) {//不需要报价的供应商跳过
					LOG.error("机构编码为".concat(orgCode).concat("的供应商已经完成报价或者不需要报价"));
					continue;
				}
				List<BidPriceResult> bidPriceResultList=null;
				JSONArray fileList=(JSONArray) supplierJson.get("secondBidPriceAttFiles");
				Object[]  fileJsonList=fileList.toArray();
					// Only an entry with exactly one attachment is processed; other entries are
					// silently left uncounted.
					if (fileJsonList.length== 1) {
						JSONObject fileJson=(JSONObject) fileJsonList[0];
						String downUrl=(String) fileJson.get("downloadUrl");
						String fileName=(String) fileJson.get("fileName");;
						long bidFileSize=0;
						// A missing, empty or unparsable size leaves 0.
						if((fileJson.get("fileSize")!=null)&&(!"".equals(fileJson.get("fileSize")))) {
							try {
								bidFileSize=Long.valueOf(Long.parseLong((String) fileJson.get("fileSize")));
							} catch (Exception e) {
							}
						}
						// Canonical-path checks keep the org-code folder and the file name inside
						// the round folder. A file name like "../x.zip" resolves outside the
						// supplier folder and the entry is skipped.
						File supplierFolder=new File(reBidPriceRoundFolder.concat(orgCode));
						File downFile=new File(reBidPriceRoundFolder.concat(orgCode).concat(File.separator).concat(fileName));
						if(StringUtils.isEmpty(fileName)
								|| !isInsideFolder(new File(reBidPriceRoundFolder), supplierFolder)
								|| !isInsideFolder(supplierFolder, downFile)) {
							LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("供应商报价文件路径无效！").append(fileName).toString());
							continue;
						}
						//存在文件先清除
						if(downFile.exists()) {
							downFile.delete();
						}
						// The download is cancelled if the thread stops.
						boolean downFlag=downloadFile(downUrl,bidFileSize,downFile.getAbsolutePath());
						// 下载文件是否成功
			    		if (downFlag) {
			    			istener.showMessage(MessageFormat.format(Messages.Tips_getSupplerBidPriceFileAndParsing, supplier.getSupplierName()));
			    			// 解压下载的文件
			    			downFlag = unZipFile(downFile.getAbsolutePath(), downFile.getParent());
			    			// 是否解压缩
				    		if(downFlag){
				    			// 删除原文件
				    			if (!downFile.delete()) {
				    				downFile.deleteOnExit();
				    			}
				    			String bidPriceXmlpath = reBidPriceRoundFolder.concat(orgCode).concat(
				    					File.separator).concat(FileConstants.BID_PRICE_XML);
				    			// 获取供应商报价信息
				    			bidPriceResultList = BidPriceUtils.getSupplierBidPriceResultTable(
				    					tenderProjectEntity.getId(), supplier.getId(), bidPriceXmlpath);
				    			// This continue comes before downSupplierNum++, so a parse failure
				    			// also makes the whole pass fail.
				    			if(bidPriceResultList==null||bidPriceResultList.size()==0) {
				    				LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("解析供应商报价文件失败").append(bidPriceXmlpath).toString());
				    				istener.showMessage(MessageFormat.format(Messages.Tips_getSupplerBidPriceFailed, supplier.getSupplierName()));
					    			continue;
				    			}
				    			// Loads the opening table only on the first call for this
				    			// instance.
				    			getBidPriceTable();
				    			int priceIndex=0;
				    			for (int resultIndex = 0; resultIndex< bidPriceResultList.size(); resultIndex++) {
				    				BidPriceResult bidPriceResult=bidPriceResultList.get(resultIndex);
				    				// Matching order: first by id, then by trimmed name when a
				    				// name is present, keeping the id match if the name misses.
				    				boolean isPriceItem="01".equals(bidPriceResult.getBidPriceType());
				    				//通过报价项id获取
				    				BidPrice bidPrice =bidPriceIdMap.get(bidPriceResult.getBidPriceId());
				    				//名称不为空时，优先用名称获取
				    				if(StringUtils.hasLength(bidPriceResult.getBidPriceName())) {
				    					bidPrice =bidPriceNameMap.getOrDefault(bidPriceResult.getBidPriceName().trim(), bidPrice);
				    				}
									// priceIndex counts price rows among the results, so unmatched
									// price rows take priceList entries in order. Example: results
									// [price, non-price, price] with no matches take priceList[0]
									// and then priceList[1].
									if(isPriceItem) {
										if(bidPrice == null&&priceList.size()>priceIndex) {//获取不到name按顺序取报价项
											bidPrice = priceList.get(priceIndex);
											LOG.error(new StringBuilder(String.valueOf(tenderProjectEntity.getTenderName())).append("未按报价项名称获取到开标一览表结构:").append(bidPrice.getBidPriceName()).append("\t取第").append(priceIndex).append("个报价项").toString());
										}
										priceIndex++;
									}else // 获取不到name按顺序取开标一览表项
										if(bidPrice == null&&bidPriceTable!=null&&bidPriceResultList.size()==bidPriceTable.size()&&resultIndex<bidPriceTable.size()) {
											bidPrice = bidPriceTable.get(resultIndex);
											LOG.error(new StringBuilder(String.valueOf(tenderProjectEntity.getTenderName())).append("未按非报价项名称获取到开标一览表结构:").append(bidPrice.getBidPriceName()).append("\t取第").append(resultIndex).append("个开标一览表项").toString());
										if("01".equals(bidPrice.getBidPriceType())) {//非报价项与报价项不一致，不做处理
											bidPrice=null;
											LOG.error(new StringBuilder(String.valueOf(tenderProjectEntity.getTenderName())).append("开标一览表结构与投标人开标一览表结构不一致！").toString());
										}
									}
									// Matched rows take the table id, fill any blank fields from
									// the table and get a new UUID. Unmatched rows stay in the
									// list and are still saved as parsed.
									if (bidPrice != null) {
										bidPriceResult.setBidPriceId(bidPrice.getId());
										if(StringUtils.isEmpty(bidPriceResult.getJoinTotal())) {
											bidPriceResult.setJoinTotal(bidPrice.getJoinTotal());
										}
										if(StringUtils.isEmpty(bidPriceResult.getBidPriceType())) {
											bidPriceResult.setBidPriceType(bidPrice.getBidPriceType());
										}
										if(StringUtils.isEmpty(bidPriceResult.getBidPriceCode())) {
											bidPriceResult.setBidPriceCode(bidPrice.getBidPriceCode());
										}
										if(StringUtils.isEmpty(bidPriceResult.getPriceType())) {
											bidPriceResult.setPriceType(bidPrice.getPriceType());
										}
										bidPriceResult.setId(UuidUtils.getUUID());
									} else {
										LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append(bidPriceResult.getBidPriceName()).append("不在报价结构范围内！").append(downFile.getAbsolutePath()).toString());
									}

								}
				    			//循环结束
					    		} else {
					    			LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("供应商报价文件下载后解析失败！").append(downFile.getAbsolutePath()).toString());
					    		}
			    		//下载完成(不管解析失败还是成功)
			    			downSupplierNum++;
			    		} else {
			    			LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("供应商报价文件下载失败！").append(downFile.getAbsolutePath()).toString());
			    		}
			    		//未中途停止
			    		if(thread!=null) {
			    			if (bidPriceResultList != null) {
			    				// Each parsed row is copied into a history entity and stamped with
			    				// the round name, round number and current time.
			    				List<BidPriceHisResult> bidPriceHisResult = bidPriceResultList.stream()
			    						.map(t -> (BidPriceHisResult) ModelMapper.map(t, BidPriceHisResult.class, null))
			    						.collect(Collectors.toList());
			    				bidPriceHisResult.stream().forEach(item -> {
									item.setRoundName(bidPriceRound.getRoundName());
									item.setBidPriceRound(bidPriceRound.getRoundNo());
									item.setCreateTime(NowTimeUtils.getNowDate());
								});
			    				// Saved under the round id together with the download URL and file
			    				// name; a false result is reported as a failed fetch.
			    				boolean isSvae = bidPriceHisResultService.saveSupplierReBidPriceHisResult(tenderProjectEntity.getId(),
			    						supplier.getId(), bidPriceHisResult, bidPriceRound.getId(), downUrl, fileName);
								if (!isSvae) {
									istener.showMessage(MessageFormat.format(Messages.Tips_getSupplerBidPriceFailed, supplier.getSupplierName()));
									LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("报价获取失败！").toString());
								} else {
									LOG.debug(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("已完成报价！").toString());
									istener.showMessage(MessageFormat.format(Messages.Tips_getSupplerBidPriceSuccess, supplier.getSupplierName()));
								}
							} else {
								istener.showMessage(MessageFormat.format(Messages.Tips_getSupplerBidPriceFailed, supplier.getSupplierName()));
								LOG.error(new StringBuilder(String.valueOf(supplier.getSupplierName())).append("报价获取失败！").toString());
							}
			    		}
					}
				}
			}
			else {
				LOG.error(new StringBuilder("获取多轮报价列表为空：").append(httpResponse.getContent()).toString());
			}
			if(supplierNum!=downSupplierNum) {
				return false;
			}
		} catch (Exception e) {
			LOG.error(new StringBuilder("获取多轮报价").append(httpResponse.getContent()).toString(),e);
			return false;
		}
		return true;
    }
    /**
     * Canonical paths resolve ".." and links. Appending a separator stops sibling prefixes from
     * matching: base "/r/3" rejects "/r/30/x". A path equal to the folder itself returns false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
    	String base = folder.getCanonicalPath();
    	String path = file.getCanonicalPath();
    	String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    	return path.startsWith(prefix);
    }
    /**
     * Guarded by bidPriceNameMap, so the table is fetched once per instance. Rows with empty names
     * go into neither map, but price rows still go into priceList. For duplicate trimmed names the
     * later row wins and the clash is logged.
     */
    private void getBidPriceTable() {
    	if(bidPriceNameMap!=null) {
    		return;
    	}
    	bidPriceTable=bidPriceService.getTenderBidPriceTableList(tenderProjectEntity.getId());
    	
    	bidPriceNameMap = new HashMap<String, BidPrice>();
    	bidPriceIdMap = new HashMap<String, BidPrice>();
    	priceList=new ArrayList<BidPrice> ();
		if (bidPriceTable != null) {
			for (BidPrice bidPrice : bidPriceTable) {
				if(StringUtils.isNotEmpty(bidPrice.getBidPriceName())) {
					if(bidPriceNameMap.containsKey(bidPrice.getBidPriceName().trim())) {
						LOG.error(new StringBuilder(String.valueOf(tenderProjectEntity.getTenderName())).append("\t存在相同的开标一览表名称:").append(bidPrice.getBidPriceName()).toString());
					}
					bidPriceNameMap.put(bidPrice.getBidPriceName().trim(), bidPrice);
					bidPriceIdMap.put(bidPrice.getId(), bidPrice);
				}
				if("01".equals(bidPrice.getBidPriceType())) {
					priceList.add(bidPrice);
				}
			}
		}
    }
    /**
     * 下载文件
     * @param urlPath
     * @param fileSize
     * @param saveFile
     * @return
     */
	private boolean downloadFile(String urlPath, long fileSize, String saveFile) {
		// downloadStatus() returns CANCEL once the outer thread field is null and null otherwise,
		// which lets the download stop when this runnable stops.
		HttpURLDownload download = new HttpURLDownload(urlPath, fileSize, saveFile, null) {
			@Override
			public FileDownloadListener.DOWN_STATUS downloadStatus() {
				return RefreshRemoteSupplierMultyBidPriceResutlThread.this.thread == null ? FileDownloadListener.DOWN_STATUS.CANCEL : null;
			}
		};
		download.setMessageStartName(" - 再次报价文件");
		return download.downLoad();
	}
    
    /**
     * 解压下载文件
     * @param archive
     * @param decompressDir
     * @return
     */
	private boolean unZipFile(String archive, String decompressDir) {
		boolean unZipFlag = false;
		// Returns ZipUtils' own success flag unchanged.
		unZipFlag = ZipUtils.unZip(archive, decompressDir, true, true, true, null);
		return unZipFlag;
	}
    
	
}
