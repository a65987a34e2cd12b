/*
 * Fetches the active reservation list without any parameters and picks out one booking on the
 * client side, reporting it through a ResultListener.
 */
package jaltavik;

import android.content.Context;

import results.ResultListener;

import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikActiveReservationListContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;

import request.ApiRequest;

public class GetActiveReservationsRequest  extends ApiRequest {

	@Override
	protected String getName() {
		return "JaltaVikGetActiveReservations";
	}

	@Override
	protected void fillParams() {
		
	}
	
	/**
	 * Calls listener exactly once per task callback: with the task's error unchanged, with the
	 * first reservation whose id equals bookingId, or with null and an exception when the list is
	 * missing or has no match.
	 */
	public void fetchActiveReservation(Context context, Long bookingId, ResultListener listener) {
		createTask(context).executeWithListener((r,e) -> {
			if(e != null) {
				listener.onResult(null, e);
				return;
			}
			JaltaVikActiveReservationListContainer result = (JaltaVikActiveReservationListContainer) r;
			if(result != null && result.getJaltaVikCities() != null) {
				for(JaltaVikReservationEntityPojo container : result.getJaltaVikCities()) {				
					if(container.getId().equals(bookingId)) { 
						listener.onResult(container, null);
						return;
					}
				}
			}
			listener.onResult(null, new Exception("Reservation is not active or not exit :("));
		});
	}

}
