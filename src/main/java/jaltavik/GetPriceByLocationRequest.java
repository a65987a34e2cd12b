/*
 * Request that sends a location id under "locationId"; toString in fillParams means the id must be
 * non-null.
 */
package jaltavik;

import request.ApiRequest;

public class GetPriceByLocationRequest extends ApiRequest {

	Long locationId; 
	public GetPriceByLocationRequest(Long locationId) {
		this.locationId = locationId; 
	}
	@Override
	protected String getName() {
		return "JaltaVikGetPriceByLocation";
	}

	@Override
	protected void fillParams() {
		this.params.put("locationId", locationId.toString());

	}

}
