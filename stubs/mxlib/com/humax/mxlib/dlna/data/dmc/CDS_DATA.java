// Stand-in for the vendor library's CDS_DATA (com.humax.mxlib): one DIDL-Lite object.
package com.humax.mxlib.dlna.data.dmc;

import java.util.ArrayList;
import java.util.List;

public class CDS_DATA {
	public String ID, Title, media_uri, media_thumbnail, Artist, extension, ProtocolInfo, Date, resolution;
	/** 0..3 containers, 4 other item, 5 video, 6 audio, 7 image */
	public int MediaClass;
	/** Size in bytes, duration in seconds */
	public long Size, duration;
	public List<CDS_RESOURCE_DATA> Resources = new ArrayList<CDS_RESOURCE_DATA>();
}
