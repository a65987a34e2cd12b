/*
 * Sends the request named JaltaVikGetArchiveReservations with no parameters.
 */
package jaltavik;

import request.ApiRequest;

public class GetArchiveReservationsRequest extends ApiRequest {

	@Override
	protected String getName() {
		return "JaltaVikGetArchiveReservations";
	}

	@Override
	protected void fillParams() {
		
	}

}
