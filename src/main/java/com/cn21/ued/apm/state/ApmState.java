/*
 * Holds process-wide mutable state for the monitoring code as public static fields. The five
 * queues hold pending records, and the other fields hold device, user, session, network, proxy and
 * upload details. The version strings give the format of each record type, and configMap holds
 * configuration values. enqueue makes sure one live UploadThread exists and signals it that work
 * is waiting. hasConfigValue tells whether a non-blank configuration value is present for a key.
 */
package com.cn21.ued.apm.state;

import android.content.Context;

import com.cn21.ued.apm.util.Logger;
import com.cn21.ued.apm.util.StringUtils;
import com.cn21.ued.apm.worker.ScreenshotThread;
import com.cn21.ued.apm.worker.UploadThread;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ApmState {
   private static String tag = ApmState.class.getName();
   /**
    * Five unbounded FIFO queues, one per record type, all created empty at class load.
    */
   public static Queue pendingPageViews = new LinkedList();
   public static Queue pendingHttpReports = new LinkedList();
   public static Queue pendingBlocks = new LinkedList();
   public static Queue pendingCustomEvents = new LinkedList();
   public static Queue pendingPages = new LinkedList();
   /**
    * Created lazily by enqueue and replaced once its thread has terminated.
    */
   public static UploadThread consumerThread = null;
   public static Context appContext = null;
   public static Context hostContext = null;
   public static String testMode = "UXTestMode";
   public static boolean screenshotUploading = false;
   public static boolean enabled = true;
   public static long lastSessionRequestTime = 0L;
   public static ScreenshotThread screenshotThread = null;
   public static String sessionId = "";
   public static String userImei;
   public static String userToken;
   public static boolean timeSynced = false;
   public static String userCreateTime;
   public static String channel = "baidu";
   public static String manufacturer = "";
   public static String model;
   public static String brand;
   public static String userMac;
   public static String buildNumber = "";
   public static String romVersion = "";
   public static String cpuAbi = "";
   public static String screenSize = "";
   public static String appKey = "";
   public static String userName = "";
   public static String briefUserId = "";
   public static String macAddress = "";
   public static long lastUploadTime = 0L;
   public static long lastPackageTime = 0L;
   public static boolean collectEnabled = true;
   public static String proxyHost = null;
   public static int proxyPort = -1;
   public static boolean noSession = true;
   public static long totalBytes = 0L;
   public static Map extras = new HashMap();
   public static int uploadStrategy = 0;
   public static boolean stopped = true;
   public static long serverTimeOffset = 0L;
   /**
    * Format version strings, one per record kind; httpVersion alone differs from the rest.
    */
   public static String sdkVersion = "1.5.1";
   public static String eventVersion = "v1.2";
   public static String behaviorVersion = "v1.2";
   public static String sessionVersion = "v1.2";
   public static String pageVersion = "v1.2";
   public static String customVersion = "v1.2";
   public static String httpVersion = "v1.3";
   public static String blockVersion = "v1.2";
   public static String screenshotVersion = "v1.2";
   public static String uploadUrl;
   public static String key;
   public static String publicKey = "";
   public static String productId = "";
   public static String imei;
   public static String carrier;
   public static String networkType;
   public static String packageName;
   /**
    * Private and starts empty, so hasConfigValue answers false until something puts entries in it.
    */
   private static Map configMap = new HashMap();
   public static Date sessionStartDate;
   public static Date lastUploadDate;
   public static String serverSessionId = "";
   public static String token;
   public static String createTime;
   public static String latitude;
   public static String longitude;

   // Starts the consumer thread if needed and wakes it up
   public static synchronized void enqueue(Context context, String msg) {
      // A terminated Thread cannot be started again, so a dead consumer is replaced with a new
      // instance rather than restarted.
      if (consumerThread == null || consumerThread.getState() == Thread.State.TERMINATED) {
         consumerThread = new UploadThread(context);
         consumerThread.setName("consumerThread");
         // A freshly constructed thread is not yet alive, so start always runs on this path.
         if (!consumerThread.isAlive()) {
            consumerThread.start();
         }
      }

      // notify requires holding the thread object's monitor, or it throws
      // IllegalMonitorStateException. Setting the wake flag inside the same block puts it in place
      // before the waiting thread is woken.
      synchronized(consumerThread) {
         Logger.log(tag, msg);
         UploadThread.setWakeFlag(true);
         consumerThread.notify();
      }
   }

   public static boolean hasConfigValue(String key) {
      if (configMap == null) {
         return false;
      } else {
         // Gives true only for a non-blank String under key. A null or empty map, a missing key or
         // a blank value all give false. A non-String value would fail the cast with
         // ClassCastException.
         return configMap.size() == 0 ? false : !StringUtils.isBlank((String)configMap.get(key));
      }
   }
}
