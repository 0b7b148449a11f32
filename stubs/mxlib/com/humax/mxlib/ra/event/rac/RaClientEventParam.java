// Stand-in for the vendor library's RaClientEventParam (com.humax.mxlib).
package com.humax.mxlib.ra.event.rac;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;

public class RaClientEventParam {
	public WID_CONNECTION_DATA wcd_data;
}
