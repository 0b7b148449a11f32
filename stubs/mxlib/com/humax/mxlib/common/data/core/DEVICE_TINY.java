// Stand-in for the vendor library's DEVICE_TINY (com.humax.mxlib): a discovered UPnP device.
package com.humax.mxlib.common.data.core;

public class DEVICE_TINY {
	public String szUDN, szName, szLocationURL, szManufacturerName;
	/** 1 media server, 2 renderer, 5 pairable home server box */
	public int nDeviceType;
}
