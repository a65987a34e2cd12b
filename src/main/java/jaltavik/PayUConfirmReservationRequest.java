/*
 * Sends a booking id under "bookingId" with its own request name; string concatenation turns a
 * null id into "null" rather than throwing.
 */
package jaltavik;

import request.ApiRequest;

public class PayUConfirmReservationRequest extends ApiRequest {

	private Long bookingId;
	public PayUConfirmReservationRequest(Long bookingId) {
		this.bookingId = bookingId;
	}
	@Override
	protected String getName() {
		return "PayUJaltaVikConfirmReservation";
	}

	@Override
	protected void fillParams() {
		this.params.put("bookingId", "" + bookingId);
	}

}
