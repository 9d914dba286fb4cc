/*
 * Empty marker interface for the resource model; it declares no methods.
 */
package com.zalnerex.resourcecenter.model;

public interface IResourceModel{
}
