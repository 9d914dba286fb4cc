/*
 * Callback that is notified once an action has been drawn completely.
 */
package com.zalnerex.cwpmaker.other.model;

public interface ActionDrawCompleteCall {

	/**
	 * 动作完整绘制完成
	 */
	void onActionDrawComplete();
}
