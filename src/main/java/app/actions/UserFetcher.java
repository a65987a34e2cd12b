/*
 * Executes one ApiRequest given at construction, parses the Response, and either throws the
 * matching MelsavoResponseException or returns the parsed object. Two methods pass the value from
 * gettId of the session user; the third passes null.
 */
package app.actions;

import android.content.Context;

import request.ApiRequest;

import app.errors.ResponseExceptionFactory;
import app.persistence.UserSession;

import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.model.pojo.User;
import pl.galtaza.operation.model.Response;
import pl.galtaza.operation.model.ResponseParser;

public class UserFetcher {
    ApiRequest request;

    public UserFetcher(ApiRequest request) {
        this.request = request;
    }

    public Object fetchUserData(Context context) throws MelsavoResponseException {
        // The session user must be present for the request to get its argument.
        User userWithToken = UserSession.getUserWithToken(context);
        Response execute = request.execute(userWithToken.gettId());
        ResponseParser responseParser = new ResponseParser(execute);
        // An error response is turned into a typed exception by ResponseExceptionFactory instead
        // of being returned as a value.
        if (responseParser.isException()) {
            throw ResponseExceptionFactory.fromResponse(execute);
        }
        return responseParser.getObject();
    }

    /**
     * Same steps as fetchUserData: the same argument, parsing and error handling.
     */
    public Object fetchUserDataById(Context context) throws MelsavoResponseException {
        User userWithToken = UserSession.getUserWithToken(context);
        Response execute = request.execute(userWithToken.gettId());
        ResponseParser responseParser = new ResponseParser(execute);
        if (responseParser.isException()) {
            throw ResponseExceptionFactory.fromResponse(execute);
        }

        return responseParser.getObject();
    }

    public Object fetchDefaultData(Context context) throws MelsavoResponseException {
        // Runs the request without a user value, for calls that need no session.
        Response execute = request.execute(null);
        ResponseParser responseParser = new ResponseParser(execute);
        if (responseParser.isException()) {
            throw ResponseExceptionFactory.fromResponse(execute);
        } else {
            return responseParser.getObject();
        }
    }
}
