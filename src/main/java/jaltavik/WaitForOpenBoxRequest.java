/*
 * Sends openBoxId as a string under "openBoxId"; fillParams calls toString, so the id must be
 * non-null when parameters are filled.
 */
package jaltavik;

import request.ApiRequest;

public class WaitForOpenBoxRequest extends ApiRequest {

	private Long openBoxId;
	public WaitForOpenBoxRequest(Long openBoxId) {
		this.openBoxId = openBoxId;
	}
	
	@Override
	protected String getName() {
		return "JaltaVikWaitForOpenBox";
	}

	
	@Override
	protected void fillParams() {
		this.params.put("openBoxId", openBoxId.toString());
		
	}

}
