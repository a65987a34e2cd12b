/*
 * Request named JaltaVikOpenBox that sends a booking id under "bookingId"; toString requires the
 * id to be non-null.
 */
package jaltavik;

import request.ApiRequest;

public class OpenBoxRequest extends ApiRequest {

	private Long bookingId;
	public OpenBoxRequest(Long bookingId) {
		this.bookingId = bookingId;
	}
	@Override
	protected String getName() {
		return "JaltaVikOpenBox";
	}

	@Override
	protected void fillParams() {
		this.params.put("bookingId", bookingId.toString());
	}

}
