/*
 * Request for a location over a date range; fillParams sends the location id and both dates in the
 * ApiDates "yyyy-MM-dd HH:mm" form, so all three values must be non-null.
 */
package jaltavik;

import java.util.Date;

import request.ApiRequest;

public class InitialReservationRequest extends ApiRequest {

	Date dateFrom, dateTo;
	Long locationId;
	public InitialReservationRequest(Date dateFrom, Date dateTo, Long locationId) {
		this.dateFrom = dateFrom;
		this.dateTo = dateTo; 
		this.locationId = locationId; 
	}
	
	@Override
	protected String getName() {
		return "JaltaVikInitialReservation";
	}

	@Override
	protected void fillParams() {
		this.params.put("locationId", locationId.toString());
		this.params.put("dateFrom", JaltaVikFormat.ApiDates.dateTimeFormat.format(dateFrom));
		this.params.put("dateTo", JaltaVikFormat.ApiDates.dateTimeFormat.format(dateTo));
		
	}

}
