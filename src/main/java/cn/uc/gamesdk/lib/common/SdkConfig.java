package cn.uc.gamesdk.lib.common;

public class SdkConfig {
	public static final String VERSION = "1.0.0";
	public static final int REPORT_TYPE = 1;
}
