package com.zalnerex.cwpmaker.other.presenter.impl

import com.zalnerex.cwpmaker.bean.ResourceInfo

//region 替换PDF
/**
 * 下载完成后，替换当前制作页面的PDF
 */
internal inline fun MakerPresenter.replacePdf(resourceInfo: ResourceInfo) = makerModel.replacePdfFile(resourceInfo.downloadFilePath)
//endregion
