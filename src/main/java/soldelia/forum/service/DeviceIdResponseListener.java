/*
 * Parses a device-id XML string and forwards a non-empty device id to listener. A missing discuz
 * element or an empty id goes to errorListener as a "No data found" VolleyError. SAX or IO
 * failures go to errorListener as a ParseError. If either listener is null, that outcome is
 * dropped.
 */
package soldelia.forum.service;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;

import soldelia.forum.dto.TDiscuz;
import soldelia.forum.parser.AndroidToolsGenDeviceIdParser;
import soldelia.forum.util.TUtil;

import org.xml.sax.SAXException;

public class DeviceIdResponseListener implements Response.Listener<String> {

	/**
	 * A raw Listener type, so the id String is passed without a type check.
	 */
	private final Response.Listener listener;
	private final Response.ErrorListener errorListener;
	public DeviceIdResponseListener(final TPhoneService service, final Response.Listener listener, final Response.ErrorListener errorListener) {
		this.listener = listener;
		this.errorListener = errorListener;
	}

	@Override
	public void onResponse(String deviceIdXMLString) {
		// A new parser for each response keeps parse state from being shared between calls.
		final AndroidToolsGenDeviceIdParser pt = new AndroidToolsGenDeviceIdParser();

		try {
			TDiscuz discuz = pt.parseXMLString(deviceIdXMLString);
			if (discuz != null) { // parsed
				String did = discuz.getDevice().getDeviceId();

				// A null or empty id takes the same error path as a missing discuz.
				if (did != null && did.length() > 0) {
					if (listener != null) {
						listener.onResponse(did);
					}	
				} else {
					if (errorListener != null) {
						errorListener.onErrorResponse(new VolleyError("No data found"));
					}
				}
			} else {
				if (errorListener != null) {
					errorListener.onErrorResponse(new VolleyError("No data found"));
				}
			}
		} catch (SAXException e) {
			TUtil.printException(e);
			if (errorListener != null) {
				errorListener.onErrorResponse(new ParseError(e));
			}
		} catch (IOException e) {
			TUtil.printException(e);
			if (errorListener != null) {
				errorListener.onErrorResponse(new ParseError(e));
			}
		}
	}
}
