/*
 * Plain data holder for the device, environment, app and user fields shared by the reporting
 * records; CrashInfo extends it. Every value is stored as given, with no parsing or checks. All
 * string fields start as null and osType starts at 0 until it is set.
 */
package com.cn21.ued.apm.report;

/**
 * 设备与应用信息记录（启动记录）
 * 启动、会话与崩溃记录共有的设备、环境、应用与用户字段；setModel、setSubscriberId、setSimOperator
 * 分别对应 getDeviceName、getImsi、getOperator。
 */
public class DeviceInfo {
	/**
	 * platform, productVersion, sdkVersion and osBuild have getters but no setter in this class,
	 * so no method here assigns them.
	 */
	private String platform; // 平台
	private String productId; // 产品ID
	private String productVersion; // 产品版本
	private String sdkVersion; // SDK版本
	private String appVersion; // 应用版本
	private String osVersion; // 操作系统版本
	private String osBuild; // 系统编译版本
	/**
	 * setDeviceId stores the given string as is; nothing here builds it from the IMEI and MAC
	 * fields.
	 */
	private String deviceId; // 设备标识（IMEI与MAC组合）
	/**
	 * imei and macAddress also have getters only and are not filled by any method here.
	 */
	private String imei; // 设备的IMEI
	private String imsi; // 设备IMSI
	private String macAddress; // 设备的MAC地址
	private String deviceName; // 设备型号
	private String resolution; // 屏幕分辨率
	/**
	 * language, country, province, city and accessPoint likewise have getters but no setters in
	 * this class.
	 */
	private String language; // 语言
	private String country; // 国家
	private String province; // 省份名字
	private String city; // 城市名字
	private String networkType; // 网络类型
	private String operator; // 运营商
	private String accessPoint; // 接入点
	private String appName; // 应用名
	private String appId; // 应用ID
	private String sessionId; // 会话ID
	private String userName; // 登录用户名
	private String briefUserId; // 登录用户ID
	private String openId; // 登录用户OpenId
	/**
	 * appChannel and channel are separate fields with separate setters; setting one leaves the
	 * other unchanged.
	 */
	private String appChannel; // 应用渠道
	private String manufacturer; // 设备厂商
	private String phoneNumber; // 手机号
	private String channel; // 渠道
	/**
	 * Coordinates are kept as strings, so their precision and format come from the caller.
	 */
	private String latitude; // 纬度
	private String longitude; // 经度
	private String buildNumber; // 编译号
	private String romVersion; // ROM版本
	private String cpuAbi; // CPU架构
	private String screenSize; // 屏幕尺寸
	private String appKey; // 应用AppKey
	/**
	 * An int field, so it reads 0 until setOsType is called.
	 */
	private int osType; // 操作系统类型

	public String getPlatform() {
		return platform;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getOsBuild() {
		return osBuild;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getImei() {
		return imei;
	}

	/**
	 * Read through getImsi, but written through setSubscriberId.
	 */
	public String getImsi() {
		return imsi;
	}

	public void setSubscriberId(String imsi) {
		this.imsi = imsi;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setModel(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getLanguage() {
		return language;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getOperator() {
		return operator;
	}

	public void setSimOperator(String operator) {
		this.operator = operator;
	}

	public String getAccessPoint() {
		return accessPoint;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSessionId() {
		return sessionId;
	}

	/**
	 * The session ID is a plain string copied in here; the record does not generate or refresh it.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBriefUserId() {
		return briefUserId;
	}

	public void setBriefUserId(String briefUserId) {
		this.briefUserId = briefUserId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setBuildNumber(String buildNumber) {
		this.buildNumber = buildNumber;
	}

	public void setRomVersion(String romVersion) {
		this.romVersion = romVersion;
	}

	public void setCpuAbi(String cpuAbi) {
		this.cpuAbi = cpuAbi;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getOsType() {
		return osType;
	}

	public void setOsType(int osType) {
		this.osType = osType;
	}
}
