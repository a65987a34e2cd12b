/*
 * Request carrying a booking id and a proposed extension date; fillParams writes the id as text
 * and the date in the ApiDates "yyyy-MM-dd HH:mm" form into the inherited params map.
 */
package jaltavik;

import java.util.Date;

import request.ApiRequest;

public class CheckReservationExtensionRequest extends ApiRequest {

	Date extensionDate; 
	Long bookingId; 
	
	public CheckReservationExtensionRequest(Date extensionDate, Long bookingId) {
		this.extensionDate = extensionDate; 
		this.bookingId = bookingId; 
	}
	@Override
	protected String getName() {
		return "JaltaVikCheckReservationExtensionDate";
	}

	@Override  
	protected void fillParams() {
		this.params.put("bookingId", ""+bookingId);
		this.params.put("extensionDate", JaltaVikFormat.ApiDates.dateTimeFormat.format(extensionDate));
	}

}
