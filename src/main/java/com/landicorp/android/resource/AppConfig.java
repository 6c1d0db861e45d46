/*
 * Holds one fixed application switch, ENABLED, which is always true.
 */
package com.landicorp.android.resource;

/**
 * 应用相关配置
 */
public final class AppConfig {

	public static final boolean ENABLED = true;

}
