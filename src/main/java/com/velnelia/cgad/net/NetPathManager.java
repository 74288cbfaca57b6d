/*
 * Relative request paths with no leading slash, since getBaseUrl ends in a slash and get and post
 * simply concatenate the two.
 */
package com.velnelia.cgad.net;

/**
 * 存放网络请求的路径
 */

public interface NetPathManager {

    String PATH_QUERY_INIT = "advertisingInfo/getAdvertisingInfoRandom";
    String PATH_GET_TIMESTAMP = "advertisingInfo/getNowDate";
    String PATH_REPORT_LOG = "advertisingInfo/addAdvertisingLogInfo";
    String PATH_UPLOAD_AD_DATA = "v1/advertisementReport/reportInfo";
}
