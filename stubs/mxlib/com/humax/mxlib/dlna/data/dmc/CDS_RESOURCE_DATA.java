// Stand-in for the vendor library's CDS_RESOURCE_DATA (com.humax.mxlib): one DIDL-Lite res.
package com.humax.mxlib.dlna.data.dmc;

public class CDS_RESOURCE_DATA {
	public String Value, ProtocolInfo;
}
