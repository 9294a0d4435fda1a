// Stands in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (an outside service; only the type is used).
package com.tencent.mm.sdk.openapi;

/**
 * Declares no methods, unlike the WeChat SDK's IWXAPI, which declares calls such as registerApp
 * and sendReq.
 */
public interface IWXAPI {
}
