package com.cn21.ued.apm.worker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.ApmDatabaseHelper;
import com.cn21.ued.apm.util.CacheDao;
import com.cn21.ued.apm.util.DeviceInfo;
import com.cn21.ued.apm.util.DeviceInfoUtils;
import com.cn21.ued.apm.util.HexCodec;
import com.cn21.ued.apm.util.PackageUploader;
import com.cn21.ued.apm.util.ReportBuilder;
import com.cn21.ued.apm.util.StringUtils;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据上传线程
 * <p>
 *     将各待处理队列中的记录写入数据库缓存，定期把缓存记录与基础信息拼装为数据包存储，
 *     并按逐次递增的时间间隔上传数据包。
 * </p>
 */
public class UploadThread extends Thread {
	
	private static final String TAG = UploadThread.class.getName();
	/**
	 * Static, so one flag covers every instance. setWakeFlag only sets it and does not notify a
	 * thread already parked in wait(); run() reads and clears it under synchronized(this) as each
	 * pass starts.
	 */
	private static boolean wakeFlag = false;
	/**
	 * 全局上下文
	 */
	private Context context;
	
	/**
	 * 公共缓存数据库
	 */
	private SQLiteDatabase db = null;
	
	/**
	 * Raised by one after each package upload and never reset, so once it passes 3 the upload
	 * interval stays at 120 s.
	 */
	private int retryLevel = 0;
	
	/**
	 * @param context 上下文
	 */
	public UploadThread(Context context) {
		this.context = context;
	}
	
	/**
	 * 应用信息处理，检查注册信息，进行产品自注册操作
	 */
	private void prepareAppInfo(SQLiteDatabase ueddb) {
		
		//未注册时，从meta-data读取AppId与AppKey，两者都存在时写入注册信息
		if (!CacheDao.isProductRegistered(context))
		{
			String appId = DeviceInfoUtils.getMetaDataValue(context, "UED_APM_APP_ID");
			if (!StringUtils.isBlank(appId)) {
				ApmState.productId = appId;
			}
			
			String appKey = DeviceInfoUtils.getMetaDataValue(context, "UED_APM_APP_KEY");
			if (!StringUtils.isBlank(appKey)) {
				ApmState.publicKey = appKey;
			}
			
			// Registration is written only when both meta-data values are non-blank. With only one
			// present, the product stays unregistered and falls through to the AppKey lookup
			// below.
			if (!StringUtils.isBlank(appId) && !StringUtils.isBlank(appKey)) {
				CacheDao.insertProductRecord(context, appId, appKey, ueddb);
			}
		}
		
		//仍未注册时，使用AppKey获取产品信息
		if (!CacheDao.isProductRegistered(context))
		{
			String appKey = DeviceInfo.getAppKey(context);
			if (!StringUtils.isBlank(appKey))
			{
				// The same date string feeds the hash input and is also passed to fetchProductKey,
				// so both must come from this single value.
				String date = String.valueOf(System.currentTimeMillis() + ApmState.serverTimeOffset);
				String enString = ReportUploader.md5Hex(appKey + date);
				String key = null;
				try {
					// A failed encryption is swallowed, key stays null, and fetchProductKey is still
					// called.
					key = ReportUploader.encryptXxtea
							(appKey + date, "UTF-8", HexCodec.toHexString(enString.getBytes()));
				} catch (Exception ex) {
				}
				ReportUploader.fetchProductKey(context, date, key, appKey);
			}
		}
		
	}
	
	/**
	 * True only when timeSynced is set, a user or device session exists, the network is up, the
	 * product is registered and serverSessionId is non-blank. Because of short-circuiting,
	 * createDeviceSession runs only when loadLatestUser returns null. With no serverSessionId it sets
	 * noSession and may call startSession.
	 */
	private boolean canUpload() {
		boolean result = false;
		if (ApmState.timeSynced
				&& (CacheDao.loadLatestUser(context, db) != null
						|| DeviceInfoUtils.createDeviceSession(context, db) != null)
				&& DeviceInfoUtils.isNetworkAvailable(context)
				&& CacheDao.isProductRegistered(context)) {
			if (StringUtils.isBlank(ApmState.serverSessionId)) {
				//尚无会话时开启会话，两次尝试至少间隔1.5秒
				ApmState.noSession = true;
				// Example: lastSessionRequestTime 10000 and now 11200 gives 1200 ms, which is under
				// 1500, so no attempt is made and the result stays false.
				if ((System.currentTimeMillis() - ApmState.lastSessionRequestTime) >= 1500) {
					result = ReportUploader.startSession(context, ApmState.imei, ApmState.model,
							ReportUploader.currentAdjustedDate());
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	public static void setWakeFlag(boolean wake) {
		wakeFlag = wake;
	}

	@Override
	public void run() {
		
		// When stopped, the thread ends at once and never opens the database.
		if (ApmState.stopped) {
			return;
		} else {

			try {
				// A failed open leaves db null, and the main loop retries the open on every pass.
				db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
			} catch (Exception ex) {
				db = null;
			}
		}
		
		//执行时间同步线程并等待其结束
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		TimeSyncThread tt = new TimeSyncThread();
		executor.execute(tt);
		executor.shutdown();
		
		while (true) {
			boolean wake = false;
			try {
				wake = executor.awaitTermination(5, TimeUnit.SECONDS);
				if (wake) {
					break;
				}
			} catch (InterruptedException ex1) {
				ex1.printStackTrace();
				// An interrupt stops the wait early, so time sync may still be running and
				// timeSynced may still be false.
				break;
			}
			
		}
		
		//进行应用注册的信息
		prepareAppInfo(db);
		
		//尽早开启会话
		canUpload();

		//处理过期缓存
		CacheDao.deleteExpiredUb(context, db);
		CacheDao.deleteExpiredUe(context, db);
		CacheDao.deleteExpiredHttp(context, db);
		CacheDao.deleteExpiredCustom(context, db);
		
		CacheDao.deleteExpiredUbueown(context, db);
		CacheDao.deleteExpiredCustomown(context, db);
		CacheDao.deleteExpiredHttpown(context, db);
		CacheDao.deleteExpiredBlockown(context, db);
		
		// The startup upload happens only when uploadStrategy is 4, or when it is 0 on Wi-Fi. Any
		// other value skips it.
		if (canUpload() && DeviceInfoUtils.isNetworkAvailable(context))
		{
			if (ApmState.uploadStrategy == 4 || 
					(ApmState.uploadStrategy == 0 && DeviceInfoUtils.isWifiConnected(context))) {
				ReportUploader.uploadCachedExceptions(context);
				CacheDao.uploadUbRecords(context, db);
				CacheDao.uploadUeRecords(context, db);
				CacheDao.uploadCustomEventRecords(context, db);
				CacheDao.uploadHttpRecords(context, db);
			}
		}
		
		CacheDao.reportCommonCache(context, db);

		while(true) 
		{
			//数据库尚未打开时重新获取
			if (db == null) {
				try {
					db = ApmDatabaseHelper.getInstance(context).getReadableDatabase();
				} catch (Exception ex) {
					db = null;
				}
			}
			
			prepareAppInfo(db);
			Map<String, String> pendingInfo;
			
			//取出一条页面记录：网络可用时直接上传，未上传成功或无网络时存入缓存
			if (canUpload()) {
				// Only one page message is taken per pass, while the queues below are drained up
				// to their size at entry.
				synchronized (ApmState.pendingPages) {
					pendingInfo = (Map<String, String>) ApmState.pendingPages.poll();
				}
				
				if (pendingInfo != null) {
					pendingInfo.put("prePageMark", null);
					pendingInfo.put("prePageName", null);
					
					String ubRecord = ReportBuilder.buildPageReport(context, pendingInfo);
					if (!StringUtils.isEmpty(ubRecord)) {
						com.cn21.ued.apm.report.DeviceInfo deviceInfo = new com.cn21.ued.apm.report.DeviceInfo();
						String basicData = ReportBuilder.buildBaseReport(context, deviceInfo);
						
						StringBuffer buffer = new StringBuffer();
						// Five tab-separated fields: base info, the page record, then '-' for each
						// of the three remaining sections. This matches the package layout built
						// further down.
						buffer.append(basicData).append("\t").append(ubRecord).append("\t")
								.append("-").append("\t").append("-")
								.append("\t").append("-");
						String record = buffer.toString();
						
						if (DeviceInfoUtils.isNetworkAvailable(context)) 
						{
							boolean result = true;
							if (!StringUtils.isEmpty(record)) 
							{
								// record always contains tabs, so it is never empty here. The
								// upload result alone decides whether the page record falls back
								// to the cache.
								result = PackageUploader.uploadPackageRecord(context, record);
							}
							
							if (!result) 
							{
								CacheDao.insertUbueownRecord(context, ubRecord, db);								
							}
						} 
						else 
						{
							CacheDao.insertUbueownRecord(context, ubRecord, db);
						}
					}
				}
			}
			
			synchronized (ApmState.pendingPageViews) {
				// Polls at most the size seen on entry. Entries added afterwards wait for the next
				// pass, and the null check covers a queue that turns out shorter.
				int count = ApmState.pendingPageViews.size();
				for (int i = 0; i < count; i++) {
					pendingInfo = (Map<String, String>) ApmState.pendingPageViews.poll();
					if (pendingInfo != null) {
						String ueRecord = ReportBuilder.buildPageViewReport(context, pendingInfo);
						
						CacheDao.insertUbueownRecord(context, ueRecord, db);
					}
				}
			}
			
			
			//自定义事件记录，存入自定义事件缓存
			synchronized (ApmState.pendingCustomEvents) {
				int count = ApmState.pendingCustomEvents.size();
				for (int i = 0; i < count; i++) {
					pendingInfo = (Map<String, String>) ApmState.pendingCustomEvents.poll();
					if (pendingInfo != null) {
						String record = ReportBuilder.buildCustomEventReport(pendingInfo);
						
						CacheDao.insertCustomeventownRecord(context, record, db);
					}
				}
			}
			
			//卡顿记录，存入卡顿缓存
			synchronized (ApmState.pendingBlocks) {
				int count = ApmState.pendingBlocks.size();
				for (int i = 0; i < count; i++) {
					pendingInfo = (Map<String, String>) ApmState.pendingBlocks.poll();
					if (pendingInfo != null) {
						String record = ReportBuilder.buildBlockReport(context, pendingInfo);
						
						CacheDao.insertBlockownRecord(context, record, db);
					}
				}
			}
			
			//HTTP记录，存入HTTP缓存
			synchronized (ApmState.pendingHttpReports) {
				int count = ApmState.pendingHttpReports.size();
				for (int i = 0; i < count; i++) {
					pendingInfo = (Map<String, String>) ApmState.pendingHttpReports.poll();
					if (pendingInfo != null) {
						String ueRecord = ReportBuilder.buildHttpReport(context, pendingInfo);
						CacheDao.insertHttpownRecord(context, ueRecord, db);
					}
				}
			}
			
			try {
				//wakeFlag未置位时等待唤醒
				synchronized (this) {
					// The flag check and wait() use this thread object's monitor. If wakeFlag is
					// already set, the pass goes on without waiting; otherwise only a notify on
					// this object or an interrupt ends the wait.
					if (!wakeFlag) {
						try {
							wait();
						} catch (InterruptedException ex) {
						}
					}
					// Cleared here, under the lock, as the pass starts: a wake set during the pass
					// stays set, so the next pass runs without waiting.
					wakeFlag = false;
				}
				
				//每隔10秒将各缓存记录与基础信息拼装为数据包存入数据库
				long currentMs = System.currentTimeMillis();
				// lastPackageTime holds the time of the last packaging step. Example: last at
				// 50000 and now 58000 gives 8000 ms, so packaging is skipped this pass.
				if ((currentMs - ApmState.lastPackageTime) >= 10000) 
				{
					com.cn21.ued.apm.report.DeviceInfo deviceInfo = new com.cn21.ued.apm.report.DeviceInfo();
					
					String basicData = ReportBuilder.buildBaseReport(context, deviceInfo);
					
					if (!StringUtils.isBlank(basicData)) 
					{
						String ubRecord = CacheDao.drainUbueownCache(context, db);
						String ueRecord = CacheDao.drainCustomeventownCache(context, db);
						String httpRecord = CacheDao.drainHttpownCache(context, db);
						String customCache = CacheDao.drainBlockownCache(context, db);
						
						if (!StringUtils.isBlank(ubRecord) || !StringUtils.isBlank(ueRecord)
								|| !StringUtils.isBlank(httpRecord) || !StringUtils.isBlank(customCache)) 
						{
							// basicData counts as content only if something besides tabs and
							// whitespace remains. A row of empty fields does not overwrite the
							// stored common record.
							if (!StringUtils.isBlank(basicData.replaceAll("\t", "").trim())) 
							{
								CacheDao.updateCommonRecord(context, basicData, db);
							}
							
							// Package row: basicData, then four tab-separated sections in the
							// order ub, ue, http, custom, each written as '-' when blank. The
							// caches have already been drained above.
							StringBuffer buffer = new StringBuffer();
							buffer.append(basicData).append("\t");
							
							if (StringUtils.isBlank(ubRecord)) {
								buffer.append("-");
							} else {
								buffer.append(ubRecord);
							}
							
							buffer.append("\t");
							if (StringUtils.isBlank(ueRecord)) {
								buffer.append("-");
							} else {
								buffer.append(ueRecord);
							}
							
							buffer.append("\t");
							if (StringUtils.isBlank(httpRecord)) {
								buffer.append("-");
							} else {
								buffer.append(httpRecord);
							}
							
							buffer.append("\t");
							if (StringUtils.isBlank(customCache)) {
								buffer.append("-");
							} else {
								buffer.append(customCache);
							}
							
							CacheDao.insertPackageRecord(context, buffer.toString(), db);
						}
					}
					
					// Set even when basicData is blank or every cache was empty, so the next
					// attempt waits another 10 s.
					ApmState.lastPackageTime = currentMs;
				}
				
				boolean uploadHapp = false;
				
				//上传间隔随上传次数递增：首次立即上传，之后依次为20秒、40秒、80秒，再之后为120秒
				if (retryLevel == 0) {
					uploadHapp = true;
				} else if (retryLevel == 1) {
					uploadHapp = ((currentMs - ApmState.lastUploadTime) >= 20000);
				} else if (retryLevel == 2) {
					uploadHapp = ((currentMs - ApmState.lastUploadTime) >= 40000);
				} else if (retryLevel == 3) {
					uploadHapp = ((currentMs - ApmState.lastUploadTime) >= 80000);
				} else if (retryLevel > 3) {
					uploadHapp = ((currentMs - ApmState.lastUploadTime) >= 120000);
				}
				
				if (uploadHapp)
				{
					if (!canUpload()) {
						// continue skips the rest of the pass. retryLevel and lastUploadTime stay
						// unchanged, so the next pass checks again.
						continue;
					}
					
					if (!DeviceInfoUtils.isNetworkAvailable(context)) {
						continue;
					}
					
					boolean flag = true;
					
					// Same uploadStrategy rule as the startup upload.
					if (ApmState.uploadStrategy == 4 || 
							(ApmState.uploadStrategy == 0 && DeviceInfoUtils.isWifiConnected(context))) {
						
						
					} else {
						flag = false;
					}
					
					if (!flag)
					{
						continue;
					}
					
					CacheDao.uploadPackageRecords(context, db);
					// Taken after the upload returns, so the next interval counts from its end.
					// Example: retryLevel 1 becomes 2, and the next upload waits until 40000 ms
					// have passed.
					ApmState.lastUploadTime = System.currentTimeMillis();
					retryLevel = retryLevel + 1;
				}
				
			} 
			
			catch (Exception ex) 
			{
			}
		}
		
		
	}
}
