package com.pelbelor.o2opay.listener;

import java.util.List;

/**
 * 运行时权限申请结果回调
 */
public interface PermissionListener {

	/** 所需权限全部已授予 */
	void onGranted();

	/** 被拒绝的权限 */
	void onDenied(List<String> deniedPermissions);
}
