package com.xh.player.action.pdf;

import com.xh.player.action.base.BaseGeometricViewAction;

/**
 * A geometry shape drawn on the PDF writing layer.
 */
public class PDFGeometricViewAction extends BaseGeometricViewAction {
}
