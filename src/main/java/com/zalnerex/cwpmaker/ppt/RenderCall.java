/*
 * Two callbacks an implementer receives: one while rendering and one when rendering completes.
 */
package com.zalnerex.cwpmaker.ppt;

/**
 * @Description:渲染完成回调
 */
public interface RenderCall {
    void onRenderComplete();


    void onRender();
}
