/*
 * Names the FetchBlikAliases request; fillParams adds no parameters.
 */
package app.payment.requests;

import request.ApiRequest;

public class FetchBlikAliasesRequest extends ApiRequest{

    @Override
    protected String getName() {
        return "FetchBlikAliases";
    }

    @Override
    protected void fillParams() {

    }
}
