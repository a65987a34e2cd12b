/*
 * Request that sends a booking id under "bookingId"; fillParams calls toString, so the id must be
 * non-null when parameters are filled.
 */
package jaltavik;

import request.ApiRequest;

public class EndOrCancelReservationRequest extends ApiRequest {

	Long bookingId; 
	public EndOrCancelReservationRequest(Long bookingId) {
		this.bookingId = bookingId; 
	}
	@Override
	protected String getName() {
		return "JaltaVikEndOrCancelReservation";
	}

	@Override
	protected void fillParams() {
		this.params.put("bookingId", bookingId.toString());		
	}

}
