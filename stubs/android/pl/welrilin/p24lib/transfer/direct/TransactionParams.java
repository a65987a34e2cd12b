/*
 * Stand-in for the bank-transfer SDK's TransactionParams (not served): the parameters of one
 * transfer, built with the SDK's short builder setter names that the app calls.
 */
package pl.welrilin.p24lib.transfer.direct;

import java.io.Serializable;

public class TransactionParams implements Serializable {
    public int merchantId;
    public String crc;
    public int timeLimit;
    public String sessionId;
    public int amount;
    public String currency;
    public String language;
    public String email;
    public String country;
    public String returnUrl;
    public int channel;
    public int method;

    public static class Builder {
        private final TransactionParams params = new TransactionParams();

        /** merchant id */
        public Builder J(int merchantId) { params.merchantId = merchantId; return this; }
        /** CRC key of the session */
        public Builder F(String crc) { params.crc = crc; return this; }
        /** time limit in minutes */
        public Builder M(int timeLimit) { params.timeLimit = timeLimit; return this; }
        /** session id */
        public Builder L(String sessionId) { params.sessionId = sessionId; return this; }
        /** amount in grosze */
        public Builder B(int amount) { params.amount = amount; return this; }
        /** currency code */
        public Builder G(String currency) { params.currency = currency; return this; }
        /** language */
        public Builder I(String language) { params.language = language; return this; }
        /** payer e-mail */
        public Builder H(String email) { params.email = email; return this; }
        /** payer country */
        public Builder E(String country) { params.country = country; return this; }
        /** return URL */
        public Builder N(String returnUrl) { params.returnUrl = returnUrl; return this; }
        /** channel code */
        public Builder K(int channel) { params.channel = channel; return this; }
        /** payment method code */
        public Builder D(int method) { params.method = method; return this; }
        /** builds the parameters */
        public TransactionParams C() { return params; }
    }
}
