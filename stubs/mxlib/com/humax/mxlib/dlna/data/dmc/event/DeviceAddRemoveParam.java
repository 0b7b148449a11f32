// Stand-in for the vendor library's DeviceAddRemoveParam (com.humax.mxlib).
package com.humax.mxlib.dlna.data.dmc.event;

public class DeviceAddRemoveParam {
	public static class Device {
		public String UDN, FriendlyName;
	}

	public Device device;
	public boolean added;
}
