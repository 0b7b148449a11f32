// Stand-in for the vendor library's Common (com.humax.mxlib): no native part to start here;
// the control point's threads start on first use.
package com.humax.mxlib.common;

public class Common {
	public static void start() {
	}
}
