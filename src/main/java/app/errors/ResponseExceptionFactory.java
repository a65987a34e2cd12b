/*
 * Maps numeric error codes from the server into typed MelsavoResponseException instances, so
 * callers can react to a failure by its exception type rather than by a raw number. There are two
 * entry points: fromErrorCode takes a bare int and covers a small subset of codes, while
 * fromResponse reads the code from a Response and covers many more, also pulling a "message"
 * parameter or the exception message from that Response for some codes. Both methods return the
 * exception rather than throwing it, and both fall back to UnknownException for any code they do
 * not list. The two helper methods at the end build the message-carrying exceptions that
 * fromResponse delegates to.
 */
package app.errors;

import pl.melsavo.app.exceptions.AccountDisabledException;
import pl.melsavo.app.exceptions.AccountExistsException;
import pl.melsavo.app.exceptions.AccountHasAdditionalIdNotException;
import pl.melsavo.app.exceptions.AccountNotPrePaidException;
import pl.melsavo.app.exceptions.BadHiddenCodewordException;
import pl.melsavo.app.exceptions.BalanceTooLowException;
import pl.melsavo.app.exceptions.JaltaVikException;
import pl.melsavo.app.exceptions.BlikErrorException;
import pl.melsavo.app.exceptions.BlikException;
import pl.melsavo.app.exceptions.CaptchaSessionExpiredException;
import pl.melsavo.app.exceptions.ChangingPaymentMethodImpossibleException;
import pl.melsavo.app.exceptions.ConcludeTicketException;
import pl.melsavo.app.exceptions.GalnotecException;
import pl.melsavo.app.exceptions.GalnotecNoCurrentTransactionException;
import pl.melsavo.app.exceptions.FetchParkingAreaException;
import pl.melsavo.app.exceptions.InactiveLDTransportConnectionException;
import pl.melsavo.app.exceptions.InputParamException;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.InvalidApplicationPasswordException;
import pl.melsavo.app.exceptions.InvalidCRCSumException;
import pl.melsavo.app.exceptions.InvalidCaptchCodeException;
import pl.melsavo.app.exceptions.InvalidDeviceIdException;
import pl.melsavo.app.exceptions.InvalidLDTransportConnectionException;
import pl.melsavo.app.exceptions.InvalidLanguageException;
import pl.melsavo.app.exceptions.InvalidLicensePlateException;
import pl.melsavo.app.exceptions.InvalidLoginException;
import pl.melsavo.app.exceptions.InvalidMobileNumberException;
import pl.melsavo.app.exceptions.InvalidOneTimeCodeException;
import pl.melsavo.app.exceptions.InvalidOrderException;
import pl.melsavo.app.exceptions.InvalidServiceProviderException;
import pl.melsavo.app.exceptions.InvalidTicketIdException;
import pl.melsavo.app.exceptions.InvalidTicketLineNumberException;
import pl.melsavo.app.exceptions.InvalidTokenException;
import pl.melsavo.app.exceptions.InvalidTransactionException;
import pl.melsavo.app.exceptions.LicensePlateAlreadyExistsException;
import pl.melsavo.app.exceptions.LicensePlateHasActiveOrderException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.exceptions.MobiltekException;
import pl.melsavo.app.exceptions.NoAdditionalTicketParamsException;
import pl.melsavo.app.exceptions.NoServerMessageException;
import pl.melsavo.app.exceptions.NoTransactionFoundException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.P24OrderNotReadyException;
import pl.melsavo.app.exceptions.P24TimeOutException;
import pl.melsavo.app.exceptions.ParkfieldAmountTooLowException;
import pl.melsavo.app.exceptions.ParkfieldPaymentMachineNotFoundException;
import pl.melsavo.app.exceptions.ParkfieldPaymentTimeOutException;
import pl.melsavo.app.exceptions.ParkfieldUnexpectedException;
import pl.melsavo.app.exceptions.ParkfieldVisitNotFoundException;
import pl.melsavo.app.exceptions.ParkingBeginException;
import pl.melsavo.app.exceptions.ParkingFeeNotNecessaryException;
import pl.melsavo.app.exceptions.ParkingFinishException;
import pl.melsavo.app.exceptions.ParkingProlongException;
import pl.melsavo.app.exceptions.ParkingTicketAlreadyActiveException;
import pl.melsavo.app.exceptions.ParkingZoneNotFoundException;
import pl.melsavo.app.exceptions.PayUCardAlreadyActivatedException;
import pl.melsavo.app.exceptions.PayUDepositNotFoundException;
import pl.melsavo.app.exceptions.PayUDetailsException;
import pl.melsavo.app.exceptions.PayUException;
import pl.melsavo.app.exceptions.PayUNoActiveCardException;
import pl.melsavo.app.exceptions.PayUUnexpectedException;
import pl.melsavo.app.exceptions.PayUUnknownOrderException;
import pl.melsavo.app.exceptions.PaymentException;
import pl.melsavo.app.exceptions.PaymentMethodUnavailableException;
import pl.melsavo.app.exceptions.ProlongParkingTicketException;
import pl.melsavo.app.exceptions.ProtocolVersionException;
import pl.melsavo.app.exceptions.SaleLockActiveException;
import pl.melsavo.app.exceptions.SystemConfirmedMessageException;
import pl.melsavo.app.exceptions.SystemUnavailableException;
import pl.melsavo.app.exceptions.TariffOutdatedException;
import pl.melsavo.app.exceptions.TicketAlreadyExpiredException;
import pl.melsavo.app.exceptions.TicketCanceledException;
import pl.melsavo.app.exceptions.TicketCantExtendException;
import pl.melsavo.app.exceptions.TicketHasBeenCanceledException;
import pl.melsavo.app.exceptions.TicketValidatedException;
import pl.melsavo.app.exceptions.TicketWrongQrCodeException;
import pl.melsavo.app.exceptions.TooMuchTicketToBuyException;
import pl.melsavo.app.exceptions.UnknownException;
import pl.melsavo.app.exceptions.UnknownLDTransportException;
import pl.melsavo.app.exceptions.UnknownOrderException;
import pl.melsavo.app.exceptions.UnknownParkingException;
import pl.melsavo.app.exceptions.UnknownTransportTicketException;
import pl.melsavo.app.exceptions.VillaProException;
import pl.galtaza.operation.model.Response;

/**
 * Only static factories that turn numeric server error codes into MelsavoResponseException
 * subclasses. Being abstract keeps the class from being instantiated directly.
 */
public abstract class ResponseExceptionFactory {

    /**
     * Maps a bare code with no Response attached, so no case here can read server-supplied text;
     * each branch uses a fixed message key. It lists fewer codes than fromResponse, so a code such
     * as 4 or 100 returns UnknownException here even though fromResponse gives it a specific type.
     * Code 8 also differs: here it becomes AccountDisabledException, while fromResponse turns 8
     * into a one-time-code exception.
     */
    public static MelsavoResponseException fromErrorCode(int errorCode) {
        // Case labels are matched by value, so their textual order has no effect on the result;
        // adding a label that already exists in this switch will not compile, so search the switch
        // before adding a new code.
        switch (errorCode) {
            case 1:
                // Code 1 and the default branch build the same exception with the same key, so a
                // caller cannot tell an explicit code 1 apart from an unrecognised code.
                return new UnknownException("UNKNOWN_ERROR");
            case 50:
                return new InternetConnectionException("CONNECTION_EXCEPTION");
            case 300:
                return new SystemUnavailableException("SYSTEM_NOT_AVALIABLE");
            case 6:
                return new InvalidTokenException("INVALID_TOKEN");
            case 7:
                return new AccountNotPrePaidException("NOT_PREPAID_ACCOUNT");
            case 8:
                return new AccountDisabledException("ACCOUNT_DISABLED");
            case 9:
                return new InvalidApplicationPasswordException("INVALID_AUTH");
            case 10:
                return new AccountExistsException("REGISTER_ACCOUNT_NOT_AVALIABLE");
            case 11:
                return new InvalidCaptchCodeException("INVALID_CAPTCHA_CODE");
            case 12:
                return new InvalidMobileNumberException("INVALID_MOBILE_NUMBER");
            case 13:
                return new InvalidLoginException("INVALID_LOGIN");
            case 14:
                return new CaptchaSessionExpiredException("CAPTCHA_SESSION_EXPIRED");
            case 110:
                return new LicensePlateAlreadyExistsException("ALREADY_HAS_LICENSE_PLATE");
            case 111:
                return new InvalidLicensePlateException("INVALID_LICENSE_PLATE");
            case 107:
                return new FetchParkingAreaException("FETCH_PARKING_AREA_ERROR");
            // The 600 to 603 block matches the same block in fromResponse; keep the two in step if
            // either one changes.
            case 600:
                return new UnknownLDTransportException("UNKNOWN_LONG_DEST_TRANSPORT_EXCEPTION");
            case 601:
                return new InactiveLDTransportConnectionException("INACTIVE_LONG_DEST_TRANSPORT_CONNECTION");
            case 602:
                return new InvalidLDTransportConnectionException("INVALID_LONG_DEST_TRANSPORT_CONNECTION");
            // Code 603 reuses the class of 602 but gives it a different message key, so code that
            // branches on type alone treats 602 and 603 the same.
            case 603:
                return new InvalidLDTransportConnectionException("INACTIVE_LONG_DEST_TRANSPORT_CONNECTION_PRICING");
            // Any value not listed above, including 0 and negative numbers, lands here and yields
            // UnknownException instead of throwing or returning null.
            default:
                return new UnknownException("UNKNOWN_ERROR");
        }
    }

    /**
     * Builds the exception for a failed server Response by switching on its exception code; the
     * response must not be null, since the first step calls a method on it. Most branches use a
     * fixed message key, but some codes take text or the whole Response so the exception can carry
     * server detail. For example, code 208 reads the "message" parameter, code 3206 passes the
     * Response itself, and code 777 matches no case and returns UnknownException("UNKNOWN_ERROR").
     */
    public static MelsavoResponseException fromResponse(Response response) {
        // The code is read once into a local variable so the range branches below can pass that
        // exact number into the exceptions they build.
        int exceptionCode = response.getExceptionCode();
        switch (exceptionCode)
        {
            case 1:
                return new UnknownException("UNKNOWN_ERROR");
            case 50:
                return new InternetConnectionException("CONNECTION_EXCEPTION");
            case 300:
                return new SystemUnavailableException("SYSTEM_NOT_AVALIABLE");
            case 7:
                return new AccountNotPrePaidException("NOT_PREPAID_ACCOUNT");
            case 8:
                // Unlike fromErrorCode, code 8 here is treated as a one-time-code failure and
                // takes its text from the response's "message" parameter, the same as codes 206
                // and 800 further down.
                return oneTimeCodeException(response);
            case 6:
                return new InvalidTokenException("INVALID_TOKEN");
            case 5:
                return new ProtocolVersionException("PROTOCOL_ERROR");
            case 10:
                return new AccountExistsException("REGISTER_ACCOUNT_NOT_AVALIABLE");
            case 110:
                return new LicensePlateAlreadyExistsException("ALREADY_HAS_LICENSE_PLATE");
            case 4:
                return new BalanceTooLowException("BALANCE_TOO_LOW");
            case 111:
                return new InvalidLicensePlateException("INVALID_LICENSE_PLATE");
            case 112:
                return new LicensePlateHasActiveOrderException("LICENSE_PLATE_HAS_ACTIVE_ORDER");
            case 12:
                return new InvalidMobileNumberException("INVALID_MOBILE_NUMBER");
            case 13:
                return new InvalidLoginException("INVALID_LOGIN");
            case 22:
                return new InvalidLanguageException("INVALID_LANGUAGE");
            case 9:
                return new InvalidApplicationPasswordException("INVALID_AUTH");
            case 107:
                return new FetchParkingAreaException("FETCH_PARKING_AREA_ERROR");
            case 100:
                return new UnknownParkingException("UNKNOWN_PARKING_EXCEPTION");
            case 101:
                return new ParkingTicketAlreadyActiveException("ALREADY_ACTIVE_PARKING_TICKET");
            case 102:
                return new TicketAlreadyExpiredException("PARKING_TICKET_EXPIRED");
            case 103:
                return new ProlongParkingTicketException("PROLONG_PARKING_TICKET_NOT_POSSIBLE");
            case 104:
                return new ParkingZoneNotFoundException("PARKING_ZONE_NOT_FOUND");
            case 105:
                return new ParkingFeeNotNecessaryException("PARKING_FEE_NOT_NECESSARY");
            case 106:
                // Only this parking case forwards the response's exception message as a second
                // constructor argument, keeping the server's own description next to the fixed
                // key.
                return new ParkingBeginException("PARKING_BEGIN_ERROR", response.getExceptionMessage());
            case 108:
                return new ParkingFinishException("PARKING_FINISH_ERROR");
            case 109:
                return new ParkingProlongException("PARKING_PROLONG_ERROR");
            case 200:
                return new UnknownTransportTicketException("UNKNOWN_TRANSPORT_TICKET_EXCEPTION");
            case 201:
                return new TariffOutdatedException("TARIFF_OUTDATED");
            case 202:
                return new AccountHasAdditionalIdNotException("ACCOUNT_HASNT_ADDITIONAL_ID");
            case 203:
                return new InvalidDeviceIdException("INVALID_DEVICE_ID");
            case 204:
                return new InvalidTicketIdException("INVALID_TICKET_ID");
            case 205:
                return new TooMuchTicketToBuyException("TOO_MUCH_TICKET_TO_BUY");
            case 500:
                return new BadHiddenCodewordException("BAD_HIDDEN_CODEWORD");
            case 400:
                return new PaymentException("PAYMENT_EXCEPTION");
            case 402:
                return new InvalidTransactionException("INVALID_TRANSACTION");
            case 403:
                return new NoTransactionFoundException("NO_TRANSACTION_FOUND");
            case 401:
                return new InvalidCRCSumException("INVALID_CRC");
            case 405:
                // Code 405 shares InvalidTransactionException with 402 but uses a separate key, so
                // the two can be told apart only by the message, not by type.
                return new InvalidTransactionException("PAYMENT_CARD_PROBLEM");
            case 406:
                return new PaymentMethodUnavailableException("PAYMENT_METHOD_UNAVAILABLE");
            case 407:
                return new ChangingPaymentMethodImpossibleException("CHANGING_PAYMENT_METHOD_IMPOSSIBLE");
            case 211:
                return new InvalidOrderException("ORDER_DOESNT_EXISTS");
            case 212:
                return new OrderNotReadyException("ORDER_NOT_READY");
            case 220:
                return new TicketValidatedException("TICKET_VALIDATED");
            case 221:
                return new TicketCanceledException("TICKET_CANCELED");
            case 222:
                return new TicketWrongQrCodeException("TICKET_WRONG_QR_CODE");
            case 223:
                return new TicketCantExtendException("TICKET_CANT_EXTEND");
            case 23:
                return new NoServerMessageException("NO_MESSAGES");
            case 2:
                return new UnknownOrderException("UNKNOWN_ORDER_ERROR");
            case 24:
                // Code 24 uses the same key as code 50 but a different exception class, so any
                // handling keyed on the message string will treat the two alike.
                return new InvalidServiceProviderException("CONNECTION_EXCEPTION");
            case 208:
                // The exception text here is whatever the response holds under "message", not a
                // fixed key, so its content depends entirely on the server.
                return new SaleLockActiveException(response.getParamValue("message"));
            case 209:
                return new NoAdditionalTicketParamsException("NO_ADDITIONAL_TICKET_PARAMS");
            case 210:
                return new TicketHasBeenCanceledException("TICKET_HAS_BEEN_CANCELED");
            case 20:
                return new ConcludeTicketException("CONCLUDE_TICKET_ERROR");
            case 21:
                return new InputParamException("INPUT_PARAM_ERROR");
            case 600:
                return new UnknownLDTransportException("UNKNOWN_LONG_DEST_TRANSPORT_EXCEPTION");
            case 601:
                return new InactiveLDTransportConnectionException("INACTIVE_LONG_DEST_TRANSPORT_CONNECTION");
            case 602:
                return new InvalidLDTransportConnectionException("INVALID_LONG_DEST_TRANSPORT_CONNECTION");
            case 603:
                return new InvalidLDTransportConnectionException("INACTIVE_LONG_DEST_TRANSPORT_CONNECTION_PRICING");
            // Fall-through: codes 700, 701, 703, 704 and 705 all produce the same exception with
            // the same key and do not keep the original number, so the specific code is lost at
            // this point.
            case 700:
            case 701:
            case 703:
            case 704:
            case 705:
                return new GalnotecException("GALNOTEC_EXCEPTION");

            // Code 702 gets its own subclass, so callers can catch it separately from the general
            // exception built for the other 700-range codes.
            case 702:
                return new GalnotecNoCurrentTransactionException("GALNOTEC_CHARGING_TRANSACTION_NOT_FOUND");

            // Code 706 reuses the general class from the 700 block but with a distinct key, which
            // makes its message differ from the fall-through group above.
            case 706:
                return new GalnotecException("GALNOTEC_EXCEPTION_PLEASE_REPEAT");

            // in case of any JaltaVik Exception
            case 900:
            case 901:
            case 902:
            case 903:
            case 904:
            case 905:
            case 906:
            case 907:
            case 908:
            case 909:
            case 910:
            case 911:
            case 912:
            case 913:
            case 914:
            case 915:
            case 916:
            case 917:
            case 918:
            case 919:
            case 920:
            case 921:
            case 922:
            case 923:
            case 924:
            case 925:
            case 926:
            case 927:
                // All 28 codes from 900 to 927 share one class and one key, but the numeric code
                // is passed in. A handler that needs to distinguish, say, 905 from 920 must read
                // it from the exception rather than from its type.
                return new JaltaVikException("JALTAVIK_EXCEPTION", exceptionCode);

            case 801:
                // Delegates to the helper below, so the exception text is the response's "message"
                // parameter rather than a fixed key.
                return systemConfirmedException(response);

            case 11:
                return new InvalidCaptchCodeException("INVALID_CAPTCHA_CODE");
            case 14:
                return new CaptchaSessionExpiredException("CAPTCHA_SESSION_EXPIRED");

            case 206:
            case 800:
                // Codes 206 and 800 share the handling of code 8: all three call the public helper
                // and yield an exception whose text comes from the response's "message" parameter.
                return oneTimeCodeException(response);

            case 207:
                return new InvalidTicketLineNumberException("INVALID_TICKET_LINE_NUMBER");

            case 3000:
            case 3001:
            case 3002:
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3100:
                // These nine codes take their text from the response's "message" parameter and
                // also carry the numeric code, so 3003 and 3100, for example, differ only by the
                // number stored in the exception.
                return new MobiltekException(response.getParamValue("message"), exceptionCode);

            case 3200:
                // Each code from 3200 to 3205 maps to its own subclass and also passes the code
                // along; 3206 is handled differently and passes the whole Response instead.
                return new PayUUnexpectedException("PAY_U_UNEXPECTED_ERROR", exceptionCode);
            case 3201:
                return new PayUCardAlreadyActivatedException("PAY_U_CARD_ALREADY_ACTIVATED_EXCEPTION", exceptionCode);
            case 3202:
                return new PayUNoActiveCardException("PAY_U_NO_ACTIVE_CARD_EXCEPTION", exceptionCode);
            case 3203:
                return new PayUDetailsException("PAY_U_DETAILS_EXCEPTION", exceptionCode);
            case 3204:
                return new PayUDepositNotFoundException("PAY_U_DEPOSIT_NOT_FOUND", exceptionCode);
            case 3205:
                return new PayUUnknownOrderException("PAY_U_UNKNOWN_ORDER", exceptionCode);
            case 3206:
                // This branch hands over the full Response, so the exception itself decides which
                // fields of the response to use.
                return new PayUException(response);
            case 3500:
                // Codes 3500 and 3501 carry fixed keys plus the code. The key "ORDER_NOT_READY" is
                // also used by code 212, but with a different class.
                return new P24TimeOutException("TIMEOUT", exceptionCode);
            case 3501:
                return new P24OrderNotReadyException("ORDER_NOT_READY", exceptionCode);
            case 3600:
                // Like the 3000 group, code 3600 uses server-supplied "message" text and keeps the
                // numeric code.
                return new VillaProException(response.getParamValue("message"), exceptionCode);
            case 408:
            case 410:
            case 411:
            case 412:
                // Codes 408, 410, 411 and 412 share one class built from the full Response. Code
                // 409 gets a different class built the same way, so callers can single it out by
                // type.
                return new BlikErrorException(response);
            case 409:
                return new BlikException(response);

            case 611:
                // The five codes 611 to 615 each get their own class, and each is built from the
                // full Response rather than from a fixed key.
                return new ParkfieldPaymentMachineNotFoundException(response);
            case 612:
                return new ParkfieldVisitNotFoundException(response);
            case 613:
                return new ParkfieldPaymentTimeOutException(response);
            case 614:
                return new ParkfieldAmountTooLowException(response);
            case 615:
                return new ParkfieldUnexpectedException(response);
            default:
                // Unlisted codes, including 0 and codes that only fromErrorCode lists, such as 107
                // listed in both but 7 and 11 also present here, fall back to UnknownException;
                // the method never returns null and never throws for an unknown code.
                return new UnknownException("UNKNOWN_ERROR");
        }
    }

    /**
     * Builds the exception for code 801 from the response's "message" parameter. The value is
     * passed on unchanged, so whatever getParamValue returns for a missing parameter ends up as
     * the exception text.
     */
    private static MelsavoResponseException systemConfirmedException(Response response) {
        String message = response.getParamValue("message");
        return new SystemConfirmedMessageException(message);
    }

    /**
     * Public, unlike the helper above, so code outside this class can also build the one-time-code
     * exception from a response. fromResponse uses it for codes 8, 206 and 800, and it reads the
     * text from the "message" parameter in the same way as systemConfirmedException.
     */
    public static MelsavoResponseException oneTimeCodeException(Response response) {
        String message = response.getParamValue("message");
        return new InvalidOneTimeCodeException(message);
    }
}
