/*
 * A mutable record of the device, environment, logged-in user and page data for one page event,
 * filled through setters and read through getters, with no validation, so any value including null
 * is accepted. Several alias methods (setModel, setSubscriberId, setSimOperator, getCpuUsage,
 * getRecordDate, getPageClassName and others) read or write the same backing fields as the primary
 * accessors, so both names change one stored value and the last write wins. toString joins the
 * fields into one comma-separated key=value line in a fixed order. The class and every accessor
 * are final.
 */
package com.cn21.ued.apm.report;

import java.util.Date;

/**
 * 页面事件跟踪记录
 * 包装设备、环境与页面信息
 */
public final class ApmReport extends DeviceInfo {
	
	
	/**
	 * 记录创建时间
	 */
	private String createTime;
	
	/**
	 * 设备的MAC地址
	 */
	private String mac;
	
	/**
	 * 设备的IMEI
	 */
	private String imei;
	
	/**
	 * 应用内唯一标识符ApmId
	 */
	private String apmid;
	
	/**
	 * 设备电池电量
	 */
	private String battery;
	
	/**
	 * 设备IMSI
	 */
	private String imsi;
	
	/**
	 * 屏幕分辨率
	 */
	private String screenResolution;
	
	/**
	 * 设备品牌
	 */
	private String brand;
	
	/**
	 * 设备型号
	 */
	private String deviceName;
	
	/**
	 * 操作系统类型
	 */
	private int osType;
	
	/**
	 * 操作系统版本
	 */
	private String osVersion;
	
	/**
	 * 应用版本
	 */
	private String appVersion;
	
	/**
	 * 网络类型
	 */
	private String netType;
	
	/**
	 * 运营商
	 */
	private String operator;
	
	/**
	 * 国家
	 */
	private String country;
	
	/**
	 * 省份名字
	 */
	private String province;
	
	/**
	 * 城市名字
	 */
	private String city;
	
	/**
	 * 坐标系标识
	 */
	private String coordinate;
	
	/**
	 * 经度
	 */
	private String longitude;
	
	/**
	 * 纬度
	 */
	private String latitude;
	
	/**
	 * 手机号
	 */
	private String phoneNum;
	
	/**
	 * 当前进程CPU使用率
	 */
	private String processCpu;
	
	/**
	 * 当前总体CPU使用率
	 */
	private String totalCpu;
	
	/**
	 * 当前进程内存使用量
	 */
	private String processMemory;
	
	/**
	 * 当前可用内存量
	 */
	private String freeMemory;
	
	/**
	 * 总内存量
	 */
	private String totalMemory;
	
	/**
	 * 当前活动页面标识符
	 */
	private String pageMark;
	
	/**
	 * 当前活动页面名字
	 */
	private String pageName;
	
	/**
	 * 前一个页面标识符
	 */
	private String prePageMark;
	
	/**
	 * 前一个页面名字
	 */
	private String prePageName;
	
	/**
	 * 操作时间
	 */
	private Date operaTime;
	
	/**
	 * 应用AppKey
	 */
	private String E189cnAppKey;
	
	/**
	 * 登录用户名
	 */
	private String E189cnAppUserName;
	
	/**
	 * 登录用户ID
	 */
	private String E189cnAppUserId;
	
	/**
	 * 登录用户OpenId
	 */
	private String E189cnAppOpenId;
	
	/** 
	 * 应用渠道
	 */
	private String appChannel;
	
	/**
	 * 产品ID
	 */
	private String productId;
	
	/*
	 * IMEI与MAC组合标识
	 */
	private String imeiMac;

	/**
	 * These four fields are read through getPageTitle, getLoadType, getLoadResult and
	 * getLaunchMode and are not part of the toString output.
	 */
	private String pageTitle; // 当前活动页面标题
	private String loadType; // 加载类型
	private String loadResult; // 加载结果
	private String launchMode; // 启动方式

	/**
	 * pageMark is also read through getPageClassName, so both getters return what was set here.
	 */
	public final void setPageMark(String pageMark) {
		this.pageMark = pageMark;
	}

	public final void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	/**
	 * operaTime is shared with getRecordDate and setRecordDate; a write through either name
	 * replaces the value seen by both.
	 */
	public final Date getOperaTime() {
		return operaTime;
	}

	/**
	 * 设置操作时间
	 */
	public final void setOperaTime(Date operaTime) {
		this.operaTime = operaTime;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * The field name starts with a capital letter and the parameter does not, so the plain
	 * assignment works without this.
	 */
	public final void setE189cnAppKey(String e189cnAppKey) {
		E189cnAppKey = e189cnAppKey;
	}

	public final String getAppChannel() {
		return appChannel;
	}

	public final void setE189cnAppUserName(String e189cnAppUserName) {
		E189cnAppUserName = e189cnAppUserName;
	}

	public final void setApmid(String apmid) {
		this.apmid = apmid;
	}
	
	public final String getProductId() {
		return productId;
	}

	public final void setE189cnAppUserId(String e189cnAppUserId) {
		E189cnAppUserId = e189cnAppUserId;
	}
	
	public final String getCreateTime() {
		return createTime;
	}
	
	/**
	 * imeiMac is stored exactly as given; this class does not build it from imei and mac.
	 */
	public final String getImeiMac() {
		return imeiMac;
	}

	public final void setE189cnAppOpenId(String e189cnAppOpenId) {
		E189cnAppOpenId = e189cnAppOpenId;
	}

	public final void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public final void setMac(String mac) {
		this.mac = mac;
	}

	public final String getPhoneNum() {
		return phoneNum;
	}

	public final void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	/**
	 * imsi is also written by setSubscriberId, so whichever of the two is called last decides the
	 * value.
	 */
	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getBrand() {
		return this.brand;
	}
	
    /**
     * osType is a primitive int, so an unset value reads and prints as 0 rather than null.
     */
    public final void setOsType(int osType) {
        this.osType = osType;
    }

	/**
	 * deviceName is also written by setModel; the later call overwrites the earlier one.
	 */
	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

	public final String getApmid() {
		return apmid;
	}

	/**
	 * processCpu is also written by setProcessCpuUsage and has no alias getter.
	 */
	public final void setProcessCpu(String processCpu) {
		this.processCpu = processCpu;
	}

	/**
	 * totalCpu is also written by setCpuUsage and read by getCpuUsage.
	 */
	public final void setTotalCpu(String totalCpu) {
		this.totalCpu = totalCpu;
	}

	/**
	 * processMemory is also read through getMemoryUsage.
	 */
	public final void setProcessMemory(String processMemory) {
		this.processMemory = processMemory;
	}

	/**
	 * freeMemory is also written by setAvailableMemory.
	 */
	public final void setFreeMemory(String freeMemory) {
		this.freeMemory = freeMemory;
	}

	public final void setTotalMemory(String totalMemory) {
		this.totalMemory = totalMemory;
	}
	
	public final void setNetType(String netType) {
		this.netType = netType;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public final void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * operator is also written by setSimOperator.
	 */
	public final void setOperator(String operator) {
		this.operator = operator;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final void setProvince(String province) {
		this.province = province;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	public final void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public final void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public final void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public final void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
		
	}

	public final void setProductId(String productId) {
		this.productId = productId;
	}

	public final void setImeiMac(String imeiMac) {
		this.imeiMac = imeiMac;
	}
	
	public final String getImei() {
		return imei;
	}

	public final String getMac() {
		return mac;
	}

	public final String getPageMark() {
		return this.pageMark;
	}

	public final String getPageName() {
		return this.pageName;
	}
	
	public final String getScreenResolution() {
		return screenResolution;
	}

	public final String getDeviceName() {
		return deviceName;
	}

	public final String getImsi() {
		return imsi;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final String getCountry() {
		return country;
	}

	public final String getE189cnAppKey() {
		return E189cnAppKey;
	}

	public final String getE189cnAppUserName() {
		return E189cnAppUserName;
	}

	public final String getE189cnAppUserId() {
		return E189cnAppUserId;
	}

	public final String getE189cnAppOpenId() {
		return E189cnAppOpenId;
	}

	public final String getPrePageMark() {
		return prePageMark;
	}

	public final String getPrePageName() {
		return prePageName;
	}

	public final String getBattery() {
		return battery;
	}

	/**
	 * battery is also read through getBatteryLevel.
	 */
	public final void setBattery(String battery) {
		this.battery = battery;
	}
	
	public final int getOsType() {
		return this.osType;
	}

	public final String getAppVersion() {
		return this.appVersion;
	}

	public final String getNetType() {
		return netType;
	}

	public final String getOperator() {
		return operator;
	}

	public final String getProvince() {
		return province;
	}

	public final String getCity() {
		return city;
	}

	public final String getCoordinate() {
		return coordinate;
	}

	public final String getLongitude() {
		return longitude;
	}

	public final String getLatitude() {
		return latitude;
	}

	public final String getProcessCpu() {
		return processCpu;
	}

	public final String getTotalCpu() {
		return totalCpu;
	}

	public final String getProcessMemory() {
		return processMemory;
	}

	public final String getFreeMemory() {
		return freeMemory;
	}

	public final String getTotalMemory() {
		return totalMemory;
	}


	public final void setPrePageMark(String prePageMark) {
		this.prePageMark = prePageMark;
		
	}

	/**
	 * prePageName is also read through getReferrerPage; prePageMark has no alias.
	 */
	public final void setPrePageName(String prePageName) {
		this.prePageName = prePageName;
		
	}
	
	/**
	 * 设备信息记录的字段名与本记录字段的对应：型号、IMSI、运营商、内存与CPU、记录时间(operaTime)、
	 * 页面类名(pageMark)、前一页面(prePageName)。
	 */
	public final void setModel(String model) {
		// Writes deviceName, so setModel("A") followed by setDeviceName("B") leaves getDeviceName
		// returning "B".
		this.deviceName = model;
	}

	public final void setSubscriberId(String subscriberId) {
		this.imsi = subscriberId;
	}

	public final void setSimOperator(String simOperator) {
		this.operator = simOperator;
	}

	public final void setAvailableMemory(String availableMemory) {
		this.freeMemory = availableMemory;
	}

	public final void setCpuUsage(String cpuUsage) {
		this.totalCpu = cpuUsage;
	}

	public final void setProcessCpuUsage(String processCpuUsage) {
		this.processCpu = processCpuUsage;
	}

	/**
	 * Returns the overall CPU figure, not the one for the current process; that one is only
	 * reachable through getProcessCpu.
	 */
	public final String getCpuUsage() {
		return totalCpu;
	}

	/**
	 * Returns the current process's own memory use, not a value derived from totalMemory and
	 * freeMemory.
	 */
	public final String getMemoryUsage() {
		return processMemory;
	}

	public final String getBatteryLevel() {
		return battery;
	}

	/**
	 * Same field as getOperaTime; both return the same Date instance.
	 */
	public final Date getRecordDate() {
		return operaTime;
	}

	public final void setRecordDate(Date recordDate) {
		this.operaTime = recordDate;
	}

	public final String getPageClassName() {
		return pageMark;
	}

	public final String getReferrerPage() {
		return prePageName;
	}

	public final String getPageTitle() {
		return pageTitle;
	}

	public final String getLoadType() {
		return loadType;
	}

	public final String getLoadResult() {
		return loadResult;
	}

	public final String getLaunchMode() {
		return launchMode;
	}

	/**
	 * Superclass state is not included, because only this class's fields are appended and
	 * super.toString is never called.
	 */
	@Override
	public final String toString() {
		// StringBuilder.append writes null Strings and null Dates as the text "null" and a Date
		// through its own toString. With only imei set to "123", the output begins
		// "imei=123,mac=null,createTime=null". The keys sessionId, leaveTime, IP, userId,
		// screenSize and county always carry "null", and totalTime and status always carry 0. The
		// key enterTime appears twice, first with an empty value and then with "null".
		StringBuilder sb = new StringBuilder();
		sb.append("imei=")              .append(imei)
		.append(",mac=")                .append(mac)
		.append(",createTime=")         .append(createTime)
		.append(",apmid=")              .append(apmid)
		.append(",battery=")            .append(battery)
		.append(",sessionId=")          .append((String) null)
		
		.append(",enterTime=")          .append("")
		.append(",enterTime=")          .append((String) null)
		.append(",leaveTime=")          .append((String) null)
		.append(",totalTime=")          .append(0)
		.append(",prePageMark=")        .append(prePageMark)
		.append(",prePageName=")        .append(prePageName)
		.append(",operaTime=")          .append(operaTime)
		
		.append(",IP=")                 .append((String) null)
		
		.append(",appChannel=")         .append(appChannel)
		.append(",productId=")          .append(productId)
		.append(",imeiMac=")            .append(imeiMac)
		.append(",userId=")             .append((String) null)
		
		.append(",phoneNum=")           .append(phoneNum)
		.append(",imsi=")               .append(imsi)
		.append(",brand=")              .append(brand)
		.append(",deviceName=")         .append(deviceName)
		.append(",screenResolution=")   .append(screenResolution)
		.append(",osType=")	            .append(osType)
		.append(",osVersion=")	        .append(osVersion)
		.append(",appVersion=")	        .append(appVersion)
		.append(",screenSize=")	        .append((String) null)
		.append(",netType=")	        .append(netType)
		
		.append(",operator=")           .append(operator)
		.append(",country=")            .append(country)
		.append(",province=")           .append(province)
		.append(",city=")               .append(city)
		.append(",county=")             .append((String) null)
		.append(",coordinate=")         .append(coordinate)
		.append(",longitude=")          .append(longitude)
		.append(",latitude=")           .append(latitude)
		.append(",processCpu=")         .append(processCpu)
		.append(",totalCpu=")           .append(totalCpu)
		.append(",processMemory=")      .append(processMemory)
		.append(",freeMemory=")         .append(freeMemory)
		.append(",totalMemory=")        .append(totalMemory)
		.append(",pageMark=")           .append(pageMark)
		.append(",pageName=")           .append(pageName)
		.append(",status=")             .append(0)
		.append(",E189cnAppKey=")       .append(E189cnAppKey)
		.append(",E189cnAppUserName=")  .append(E189cnAppUserName)
		.append(",E189cnAppUserId=")    .append(E189cnAppUserId) 
		.append(",E189cnAppOpenId=")    .append(E189cnAppOpenId);
		// The fields are joined only by commas, so a value that contains a comma or an equals sign
		// is not escaped and shows up unchanged in the output.
		return sb.toString();
	}
}
