/*
 * Empty IResourceModel implementation with no state or behaviour of its own.
 */
package com.zalnerex.resourcecenter.model.impl;

import com.zalnerex.resourcecenter.model.IResourceModel;

public class ResourceModel implements IResourceModel{
}
