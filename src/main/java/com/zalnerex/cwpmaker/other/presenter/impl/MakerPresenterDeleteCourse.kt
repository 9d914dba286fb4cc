package com.zalnerex.cwpmaker.other.presenter.impl

/**
 * 删除制作页面的数据
 */
internal inline fun MakerPresenter.deleteCourse(
    startThreshold: Int,
    endThreshold: Int
) = makerModel.deleteCourse(startThreshold, endThreshold)
