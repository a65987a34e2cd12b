/*
 * Builds a BuyTransportTicket call from a tariff description id, a line, a ticket count, a device
 * id and an optional map of form values. fillParams copies each value into the shared params map
 * as text, and each form entry becomes its own prefixed parameter.
 */
package requests;

import java.util.Map;

import request.ApiRequest;

/**
 * Buys amount tickets of one tariff description. Each entered form value is sent as
 * FORM_PARAM_ followed by the param name.
 */
public class BuyFavoriteTicketRequest extends ApiRequest {
    int ticketDescId;
    String lineNumber;
    int amount;
    String deviceId;
    Map formParams;

    public BuyFavoriteTicketRequest(int ticketDescId, String lineNumber, int amount, String deviceId, Map formParams) {
        this.ticketDescId = ticketDescId;
        this.lineNumber = lineNumber;
        this.amount = amount;
        this.deviceId = deviceId;
        this.formParams = formParams;
    }

    @Override
    protected String getName() {
        return "BuyTransportTicket";
    }

    @Override
    protected void fillParams() {
        params.put("TICKET_DESC_ID", "" + ticketDescId);
        params.put("LINE_NUMBER", lineNumber);
        params.put("AMOUNT", "" + amount);
        params.put("DEVID", deviceId);
        // A null map adds no form parameters. Keys and values become text by concatenation, so a
        // null value is sent as "null".
        if (formParams != null) {
            for (Object obj : formParams.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                params.put("FORM_PARAM_" + entry.getKey(), "" + entry.getValue());
            }
        }
    }
}
