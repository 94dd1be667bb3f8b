/*
 * Carries one connectivity flag, fixed at construction.
 */
package com.az.newelblock.utils;

// 网络状态事件：true 为已连接
public class NetEvent {
	private final boolean isNet;

	public NetEvent(boolean isNet) {
		this.isNet = isNet;
	}

	public boolean isNet() {
		return isNet;
	}
}
