/*
 * Empty presenter interface that declares no methods of its own.
 */
package com.zalnerex.resourcecenter.presenter;

public interface IResourceCenterPresenter {
}
