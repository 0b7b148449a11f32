/*
 * Keeps the ordered list of known renderers and reconciles it with each device scan by UDN.
 * Existing Renderer objects are kept, so their playback state survives a rescan. Lookups and
 * removals match on UDN.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import com.humax.mxlib.common.data.core.DEVICE_TINY;

import java.util.ArrayList;
import java.util.Iterator;

public class RendererList {

	static final String Tag = RendererList.class.getSimpleName();

	protected DlnaApi api;

	protected ArrayList<Renderer> mRendererList = new ArrayList<Renderer>();

	public int getCount() {
		return mRendererList.size();
	}

	public Renderer getItem(int nPosition) {
		Renderer retval = null;

		// Only the upper bound is checked; a position at or past the end returns null.
		if (nPosition < getCount()) {
			retval = mRendererList.get(nPosition);
		}

		return retval;
	}

	public void addRenderers(ArrayList<DEVICE_TINY> devices, RendererManager.EventRendererListener mListener) {

		boolean found = false;

		// Walking backward lets entries be removed by index without skipping the one that shifts
		// into the freed slot.
		for (int i = mRendererList.size() - 1; i >= 0; i--) {

			Renderer tmp = mRendererList.get(i);

			found = false;

			for (DEVICE_TINY device : devices) {

				if (device.szUDN.equals(tmp.getUDN())) {

					found = true;

					break;
				}
			}

			if (found == false) {
				mRendererList.remove(i);
			}

		}

		// Devices not yet listed become new Renderers appended at the end. A UDN repeated within
		// one scan is added only once, because getRenderer finds the first copy.
		for (DEVICE_TINY device : devices) {
			Renderer newDmr = getRenderer(device.szUDN);

			if (newDmr == null) {

				newDmr = new Renderer(device, mListener);

				mRendererList.add(newDmr);
			}
		}
	}
	
	public Renderer getRenderer(String udn) {

		Renderer retval = null;

		Iterator<Renderer> iter = mRendererList.iterator();

		while (iter.hasNext()) {
			retval = iter.next();

			if (retval.getUDN().equals(udn)) {
				return retval;
			}
		}

		return null;
	}

	public boolean removeRenderer(String udn) {
		boolean result = false;

		Iterator<Renderer> iter = mRendererList.iterator();

		Renderer dmr = null;

		while (iter.hasNext()) {
			dmr = iter.next();

			if (dmr.getUDN().equals(udn)) {
				mRendererList.remove(dmr);

				result = true;
				// The removal goes through the list rather than the iterator, so the loop must
				// exit at once; advancing the iterator after that change would throw
				// ConcurrentModificationException.
				break;
			}
		}

		return result;
	}

	public void addRenderer(Renderer dmr) {
		mRendererList.add(dmr);
	}

	public void clearRenderer() {
		mRendererList.clear();
	}
	
	public void updateRenderer(int index, Renderer dmr) {
		mRendererList.set(index, dmr);
	}
}
