package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseAction;

/**
 * Clears the PDF writing layer. No fields besides the time.
 */
public class PDFClearCanvasAction extends BaseAction {
}
