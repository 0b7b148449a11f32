// Stand-in for the vendor library's WID_CONNECTION_DATA (com.humax.mxlib): the relay's answer for a Woon ID.
package com.humax.mxlib.ra.data.rac;

public class WID_CONNECTION_DATA {
	public String wid = "", desc = "", local_addr = "", public_addr = "";
	/** status: 3 live, 0 unknown or asleep, 2 unusable; network_area: 0 home network, 1 remote */
	public int status, public_port, reachable, network_area;
}
