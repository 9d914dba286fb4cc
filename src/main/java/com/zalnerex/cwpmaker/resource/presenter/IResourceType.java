package com.zalnerex.cwpmaker.resource.presenter;

/**
 * Resource type codes sent as the resourceType query value.
 */
public interface IResourceType {

    int RES_VIDEO_TYPE = 1;//视频

    int RES_PPT_TYPE = 5;//课件

    int RES_DOC_TYPE = 6;//word

    int RES_PIC_TYPE = 7;//图片

    int RES_PDF_TYPE = 8;//pdf
}
