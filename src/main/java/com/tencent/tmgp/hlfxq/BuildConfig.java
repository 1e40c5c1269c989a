package com.tencent.tmgp.hlfxq;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
