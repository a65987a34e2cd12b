/*
 * Request that sends one booking id under "bookingId"; ""+bookingId turns a null id into the text
 * "null" instead of throwing.
 */
package jaltavik;

import request.ApiRequest;

public class ConfirmReservationRequest extends ApiRequest {

	Long bookingId; 
	
	public ConfirmReservationRequest(Long bookingId) {
		this.bookingId = bookingId; 
	}
	@Override
	protected String getName() {
		return "JaltaVikConfirmReservation";
	}

	@Override
	protected void fillParams() {
		this.params.put("bookingId", ""+bookingId);

	}

}
