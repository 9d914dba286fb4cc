package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

/**
 * Redoes the last undone step on the PDF writing layer. No fields besides the time.
 */
public class PDFRecoveryAction extends BaseAction {
}
