/*
 * Carries a payment made up of plate, transaction, start time, end time and amount, all strings
 * set once in the constructor.
 */
package parking;

import request.ApiRequest;

public class ParkfieldPay extends ApiRequest {
    private final String licensePlate;
    private final String transaction;
    private final String fromTime;
    private final String toTime;
    private final String amount;

    public ParkfieldPay(String licensePlate, String transaction, String fromTime, String toTime, String amount) {
        this.licensePlate = licensePlate;
        this.transaction = transaction;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.amount = amount;
    }

    @Override
    protected String getName() {
        return "ParkfieldPay";
    }

    @Override
    protected void fillParams() {
        // All five values are sent as supplied, with no checks or conversion. The start and end
        // times go out under the keys FROM and TO.
        params.put("TRANSACTION", transaction);
        params.put("FROM", fromTime);
        params.put("TO", toTime);
        params.put("AMOUNT", amount);
        params.put("LICENSE_PLATE", licensePlate);
    }
}
