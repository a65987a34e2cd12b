/*
 * Fetches all cities with their locations, sending no parameters, and searches them on the client
 * side for one location id, reporting through a ResultListener.
 */
package jaltavik;

import android.content.Context;

import results.ResultListener;

import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikCitiesContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikCityPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikLocationPojo;

import request.ApiRequest;

public class GetLocationRequest extends ApiRequest {

	@Override
	protected String getName() {
		return "JaltaVikGetLocations";
	}

	@Override
	protected void fillParams() {
		
	}

	/**
	 * Walks each city's locations in order and hands the first location whose id equals locationId
	 * to listener; a task error is passed on unchanged, and a null result, null city list or no
	 * match yields a "Location not found" exception.
	 */
	public void fetchLocation(Context context, Long locationId, ResultListener listener) {
		createTask(context).executeWithListener((r,e) -> {
			if(e != null) {
				listener.onResult(null, e);
				return;
			}			
			JaltaVikCitiesContainer result = (JaltaVikCitiesContainer) r;
			if(result != null && result.getCities() != null) {
				for(JaltaVikCityPojo container : result.getCities()) {
					 for(JaltaVikLocationPojo loc : container.getLocations()) {
						if(loc.getLocationId().equals(locationId)) { 
							listener.onResult(loc, null);
							return;
						}
					}
				}
			}
			listener.onResult(null, new Exception("Location not found"));
		});
	}

}
