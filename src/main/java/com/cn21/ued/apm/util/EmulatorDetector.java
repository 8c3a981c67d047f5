/*
 * Guesses whether the app runs in an emulator from Build properties and known marker files.
 * isEmulator first returns true on any strong FINGERPRINT pattern or Chinese characters in MODEL
 * or FINGERPRINT, and these checks run again on every call. Otherwise it scores ten groups of
 * property checks once and caches the score in rating. It reports an emulator when the cached
 * score exceeds 4 or when a marker file exists.
 */
package com.cn21.ued.apm.util;

import android.os.Build;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmulatorDetector {
	/**
	 * -1 means not yet scored; after scoring it holds a value from 0 to 10.
	 */
	private static int rating = -1;
	
	// Known emulator files
	private static String[] EMULATOR_FILES = new String[] {
	  "/system/bin/bstcmd_shim", 
	  "/system/bin/bstfolder_ctl",
	  "/system/bin/bstfolderd", 
	  "/system/bin/bstshutdown",
	  "/system/bin/bstshutdown_core",
	  "/dev/socket/qemud",
	  "/dev/qemu_pipe",
	};
	
	/**
	 * 检测当前设备是否带有模拟器特征
	 * 
	 * @return true表示检测到模拟器特征，false表示未检测到
	 */
    public static boolean isEmulator() {
    	if ((Build.FINGERPRINT.contains("kltexx"))
    			|| (Build.FINGERPRINT.contains("x86/x86"))
				|| (Build.FINGERPRINT.contains("MEmu/MEmu"))
				|| (Build.FINGERPRINT.contains("nox/nox"))
				|| (Build.FINGERPRINT.contains("vbox86p/vbox86p"))
				|| containsChinese(Build.MODEL)
				|| containsChinese(Build.FINGERPRINT)
				|| (Build.FINGERPRINT.contains("vbox"))
				|| ((Build.FINGERPRINT.contains("nox")) && (Build.FINGERPRINT.contains("test-keys")))
				|| (Build.FINGERPRINT.toLowerCase().contains("droid4x"))
				|| (Build.FINGERPRINT.contains("ttVM_Hdragon/ttVM_Hdragon"))
				|| (Build.FINGERPRINT.contains("ttVM_monster"))) {
			return true;
		}
		
		// 评分只计算一次并缓存
		if (rating < 0) {
			int score = 0;
		    if ((Build.PRODUCT.equals("kltexx")) || (Build.PRODUCT.equals("sdk"))
					|| (Build.PRODUCT.equals("google_sdk"))
					|| (Build.PRODUCT.equals("x86")) || (Build.PRODUCT.equals("vbox86p"))
					|| (Build.PRODUCT.toLowerCase().equals("droid4x")) || (Build.PRODUCT.equals("ttVM_Hdragon"))) {
		        score++;
		    }
		    
			if ((Build.HOST.toLowerCase().contains("mv-dev"))
					|| (Build.HOST.toLowerCase().contains("droid4x"))
					|| (Build.HOST.contains("ttvm")) 
					|| (Build.HOST.contains("genymobile"))
					|| (Build.HOST.contains("ubuntu"))) {
				score++;
			}

			if ((Build.MANUFACTURER.toLowerCase().equals("xxandroid"))
					|| (Build.MANUFACTURER.equals("unknown")) || (Build.MANUFACTURER.equals("Genymotion")) 
					|| (Build.MANUFACTURER.equals("TiantianVM")) || (Build.MANUFACTURER.toLowerCase().equals("mit"))) {
				score++;
			}
			
			if ((Build.BRAND.equals("Microvirt")) || (Build.BRAND.equals("generic"))
					|| (Build.BRAND.equals("x86"))) {
				score++;
			}
			
			if ((Build.DEVICE.equals("MEmu")) || (Build.DEVICE.equals("generic")) 
					|| (Build.DEVICE.equals("x86")) || (Build.DEVICE.equals("vbox86p"))) {
				score++;
			}

			if ((Build.MODEL.equals("MEmu")) || (Build.MODEL.equals("sdk")) 
					|| (Build.MODEL.equals("google_sdk")) || (Build.MODEL.toLowerCase().equals("droid4x")) 
					|| (Build.MODEL.equals("TianTian")) || (Build.MODEL.equals("Android-x86VMware Virtual Platform")) 
					|| (Build.MODEL.equals("Android SDK built for x86")) 
					|| (Build.MODEL.toLowerCase().contains("bluestacks")) 
					|| (Build.MODEL.toLowerCase().contains("genymotion"))) {
				score++;
			}

			if ((Build.HARDWARE.equals("intel")) || (Build.HARDWARE.equals("goldfish"))
					|| (Build.HARDWARE.equals("vbox86")) || (Build.HARDWARE.equals("x86"))
					|| (Build.HARDWARE.equals("nox"))) {
				score++;
			}
			
			if ((Build.FINGERPRINT.contains("generic/MEmu")) || (Build.FINGERPRINT.contains("generic/sdk/generic"))
					|| (Build.FINGERPRINT.contains("generic_x86/sdk_x86/generic_x86"))
					|| (Build.FINGERPRINT.contains("generic/google_sdk/generic"))
					|| (Build.FINGERPRINT.contains("vbox86"))) {
				score++;
			}

			if ((Build.FINGERPRINT.contains("tiantian")) || (Build.FINGERPRINT.contains("nox"))) {
				score++;
			}
			
			if (Build.FINGERPRINT.contains("test-keys")) {
				score++;
			}
	
			// Check emulator files
			boolean fileFound = false;
			// Stops at the first path that exists; none of them adds to the score.
			for (String file : EMULATOR_FILES) {				
				if (new File(file).exists()) {
					fileFound = true;
					break;
				}
			}
			if (fileFound) {
				return true;
			}
			rating = score;
		}
        
        // At least five of the ten groups must match: a score of 5 returns true, a score of 4
        // returns false.
        if (rating <= 4) {
            return false;
        }
        
        return true;
    }
	
    private static boolean containsChinese(String str) {
    	// Matches any single character from U+4E00 to U+9FA5, the common CJK ideograph block; the
    	// pattern is compiled again on each call.
    	String regEx = "[\u4e00-\u9fa5]";
    	Pattern p = Pattern.compile(regEx);
    	Matcher m = p.matcher(str);
    	return m.find();
	}
}
