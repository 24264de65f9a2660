/*
 * Holds a request's form fields as an ordered list of name/value pairs. getParams returns that
 * same list itself, not a copy.
 */
package oms.mmc.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The form parameters of a request.
 */
public class RequestParams {

	protected List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

	public List<BasicNameValuePair> getParams() {
		return params;
	}
}
