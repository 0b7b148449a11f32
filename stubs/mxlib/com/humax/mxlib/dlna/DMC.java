// Stand-in for the vendor library's DMC event interfaces (com.humax.mxlib).
package com.humax.mxlib.dlna;

import com.humax.mxlib.dlna.data.dmc.event.BrowseResponseParam;
import com.humax.mxlib.dlna.data.dmc.event.DeviceAddRemoveParam;
import com.humax.mxlib.dlna.data.dmc.event.RendererResponseParam;

public class DMC {
	public interface EventDeviceAddRemove {
		void onDeviceAddRemove(DeviceAddRemoveParam param);
	}

	public interface EventBrowseResponse {
		void onBrowseResponse(BrowseResponseParam param);
	}

	public interface EventRendererResponse {
		void onRendererResponse(RendererResponseParam param);
	}
}
