/*
 * Request sending an extension id and a booking id as strings; both go through toString in
 * fillParams, so neither may be null when parameters are filled.
 */
package jaltavik;

import request.ApiRequest;

public class ExtendReservationRequest extends ApiRequest {

	Long extensionId ,bookingId;
	public ExtendReservationRequest(Long extensionId ,Long bookingId) {
		this.extensionId = extensionId; 
		this.bookingId = bookingId; 
	}
	@Override
	protected String getName() {
		return "JaltaVikExtendReservation";
	}

	@Override
	protected void fillParams() {
		this.params.put("extensionId", extensionId.toString());
		this.params.put("bookingId", bookingId.toString());		
	}

}
