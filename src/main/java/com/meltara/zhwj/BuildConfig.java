package com.meltara.zhwj;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
