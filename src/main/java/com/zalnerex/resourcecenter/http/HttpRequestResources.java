/*
 * Groups the API path constants for the teacher start page and the single-resource lookup.
 */
package com.zalnerex.resourcecenter.http;

public interface HttpRequestResources {
    String REQUEST_PATH = "";

    String TEACHER_START_PAGE_METHOD = "/api/v1/app/tea/start";
    String GET_RESOURCE_INFO = "/api/v4/resource/single";

    String VERSION_CODE_V1 = "/api/v1";
}
