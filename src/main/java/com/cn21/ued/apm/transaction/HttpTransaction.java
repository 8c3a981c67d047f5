/*
 * Records one HTTP request's measurements together with app, network, carrier and device context,
 * stamped with its creation time. The constructor normalizes the URL and records the rest as
 * given. Getters expose each value, and clone builds a copy through the same constructor.
 */
package com.cn21.ued.apm.transaction;

import java.util.Date;

public final class HttpTransaction {
   /**
    * Private monitor that guards errorCode. It is the only field that can change after
    * construction; clone only gives its new copy the original's timestamp.
    */
   private final Object lock = new Object();
   private final String url;
   private final String method;
   private final float duration;
   private final int statusCode;
   private int errorCode;
   private final long requestSize;
   private final long responseSize;
   private Date timestamp;
   private final String appVersion;
   private final String networkType;
   private final String carrier;
   private final String deviceModel;

   public HttpTransaction(String url, String method, float duration, int statusCode, int errorCode, long requestSize, long responseSize, String appVersion, String networkType, String carrier, String deviceModel) {
      // Strip the query string or, failing that, matrix parameters from the URL
      int index = url.indexOf('?');
      if (index < 0) {
         index = url.indexOf(';');
         if (index < 0) {
            index = url.length();
         }
      }

      this.url = url.substring(0, index);
      this.method = method;
      this.duration = duration;
      this.statusCode = statusCode;
      this.errorCode = errorCode;
      this.requestSize = requestSize;
      this.responseSize = responseSize;
      this.appVersion = appVersion;
      this.networkType = networkType;
      this.carrier = carrier;
      this.deviceModel = deviceModel;
      // Creation time; clone overwrites this in the copy.
      this.timestamp = new Date();
   }

   public final void setErrorCode(int errorCode) {
      synchronized(this.lock) {
         this.errorCode = errorCode;
      }
   }

   public final long getRequestSize() {
      return this.requestSize;
   }

   public final long getResponseSize() {
      return this.responseSize;
   }

   public final Object clone() {
      // errorCode is read through its getter so the read happens under the lock.
      HttpTransaction httpTransaction= new HttpTransaction(this.url, this.method, this.duration, this.statusCode, getErrorCode(), this.requestSize, this.responseSize, this.appVersion, this.networkType, this.carrier, this.deviceModel);
      // The constructor stamps the current time, so the original timestamp is restored here,
      // making the copy report the same moment.
      httpTransaction.timestamp = this.timestamp;
       return httpTransaction;
   }

   public final String getNetworkType() {
      return this.networkType;
   }

   public final String getCarrier() {
      return this.carrier;
   }

   public final String getDeviceModel() {
      return this.deviceModel;
   }

   public final String getUrl() {
      return this.url;
   }

   public final float getDuration() {
      return this.duration;
   }

   public final int getErrorCode() {
      synchronized(this.lock) {
         return this.errorCode;
      }
   }

   public final int getStatusCode() {
      return this.statusCode;
   }

   public final Date getTimestamp() {
      // Returns the stored Date object itself, which a clone also shares.
      return this.timestamp;
   }
}
