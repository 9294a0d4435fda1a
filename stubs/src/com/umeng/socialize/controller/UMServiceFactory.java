// Stands in for Umeng share's com.umeng.socialize.controller.UMServiceFactory (an outside share service; plain
// stand-in): one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = services.get(descriptor);
		if (service == null)
			services.put(descriptor, service = new UMSocialService());
		return service;
	}
}
