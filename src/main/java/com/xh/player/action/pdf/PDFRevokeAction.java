package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

/**
 * Undoes the last step on the PDF writing layer. No fields besides the time.
 */
public class PDFRevokeAction extends BaseAction {
}
