/*
 * Builds one shared XStream instance in a static initializer and exposes it through parseXml,
 * which turns an XML string into whichever model object its root element names. Setup runs once,
 * when the class is first used: it limits deserialization to XStream's default permitted types
 * plus two model package trees, maps XML element names to model classes, installs a date converter
 * and tells the parser to skip unmatched elements. The class is abstract and has only static
 * members, so it is used without instances. Every parseXml call reads through the same configured
 * instance, so a new response type must be aliased inside the static block to be recognised by a
 * short element name.
 */
package app.support;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.model.pojo.Amount;
import pl.melsavo.app.model.pojo.BlikAlias;
import pl.melsavo.app.model.pojo.BlikAliasContainer;
import pl.melsavo.app.model.pojo.BuyTicketOrderResponse;
import pl.melsavo.app.model.pojo.CaptchaCode;
import pl.melsavo.app.model.pojo.DefaultPaymentMethod;
import pl.melsavo.app.model.pojo.FleetInvitation;
import pl.melsavo.app.model.pojo.FleetInvitationsContainer;
import pl.melsavo.app.model.pojo.ForgottenPasswordContainer;
import pl.melsavo.app.model.pojo.InitToken;
import pl.melsavo.app.model.pojo.P243DSecureResponse;
import pl.melsavo.app.model.pojo.PayUPayment;
import pl.melsavo.app.model.pojo.PayUPaymentMethod;
import pl.melsavo.app.model.pojo.PayUPaymentMethodsContainer;
import pl.melsavo.app.model.pojo.PaymentCard;
import pl.melsavo.app.model.pojo.PaymentCardContainer;
import pl.melsavo.app.model.pojo.PaymentProvider;
import pl.melsavo.app.model.pojo.PaymentProvidersContainer;
import pl.melsavo.app.model.pojo.PromotionContainer;
import pl.melsavo.app.model.pojo.PromotionPojo;
import pl.melsavo.app.model.pojo.ReloadedTicketsContainer;
import pl.melsavo.app.model.pojo.SofortTransaction;
import pl.melsavo.app.model.pojo.SofortTransactionContainer;
import pl.melsavo.app.model.pojo.TermsResponse;
import pl.melsavo.app.model.pojo.TicketConcluded;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikActiveReservationListContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikArchiveReservationListContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikCitiesContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikCityPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikInitialReservationContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikInitialReservationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikLocationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikMonitorOpenBoxContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikOpenBoxContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikPriceDifference;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikPricePojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationEntityPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationExstensionContainer;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikReservationPojo;
import pl.melsavo.app.model.pojo.jaltaVik.JaltaVikWaitForOpenBoxContainer;
import pl.melsavo.app.model.pojo.galnotec.ChargingStatusContainer;
import pl.melsavo.app.model.pojo.galnotec.ConnectorPojo;
import pl.melsavo.app.model.pojo.galnotec.CoordinatesPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentContainer;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentDataPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentPojo;
import pl.melsavo.app.model.pojo.galnotec.EvsTariff.PriceComponentRestrictionPojo;
import pl.melsavo.app.model.pojo.galnotec.HourPojo;
import pl.melsavo.app.model.pojo.galnotec.LocationContainer;
import pl.melsavo.app.model.pojo.galnotec.LocationPojo;
import pl.melsavo.app.model.pojo.galnotec.StartChargingContainer;
import pl.melsavo.app.model.pojo.bririnex.Bririnex;
import pl.melsavo.app.model.pojo.bririnex.BririnexCategory;
import pl.melsavo.app.model.pojo.bririnex.BririnexContainer;
import pl.melsavo.app.model.pojo.bririnex.BririnexProvider;
import pl.melsavo.app.model.pojo.bririnex.BririnexProvidersList;
import pl.melsavo.app.model.pojo.bririnex.BririnexTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnection;
import pl.melsavo.app.model.pojo.ldtransport.LDTConnectionContainer;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocation;
import pl.melsavo.app.model.pojo.ldtransport.LDTLocationContainer;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;
import pl.melsavo.app.model.pojo.ldtransport.LDTProviderContainer;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;
import pl.melsavo.app.model.pojo.licenseplate.LicenscePlates;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlate;
import pl.melsavo.app.model.pojo.licenseplate.LicensePlateInfo;
import pl.melsavo.app.model.pojo.mobike.JaltaVikPriceContainer;
import pl.melsavo.app.model.pojo.mobike.QRCodeContainer;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekAccountDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekPriceDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekRegisterResponseDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekResourceDTO;
import pl.melsavo.app.model.pojo.mobiltek.MobiltekStatuteResponseDTO;
import pl.melsavo.app.model.pojo.notification.Notification;
import pl.melsavo.app.model.pojo.notification.NotificationContainer;
import pl.melsavo.app.model.pojo.parking.CurrentZoneAndServiceProvider;
import pl.melsavo.app.model.pojo.parking.ExceptionWithTicket;
import pl.melsavo.app.model.pojo.parking.GeojsonDataContainer;
import pl.melsavo.app.model.pojo.parking.NotInZone;
import pl.melsavo.app.model.pojo.parking.NumberCardResponse;
import pl.melsavo.app.model.pojo.parking.ParkfieldDetailDtoResponse;
import pl.melsavo.app.model.pojo.parking.ParkfieldPaymentConfirmDtoResponse;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.model.pojo.parking.ParkingBufferContainer;
import pl.melsavo.app.model.pojo.parking.ParkingConfigData;
import pl.melsavo.app.model.pojo.parking.ParkingOption;
import pl.melsavo.app.model.pojo.parking.ParkingPricing;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;
import pl.melsavo.app.model.pojo.parking.ParkingTariffServerInfo;
import pl.melsavo.app.model.pojo.parking.ParkingTariffSubarea;
import pl.melsavo.app.model.pojo.parking.ParkingTicket;
import pl.melsavo.app.model.pojo.parking.TicketPayDtoResponse;
import pl.melsavo.app.model.pojo.parking.TicketVPDtoResponse;
import pl.melsavo.app.model.pojo.payment.PayPalClientTokenResponse;
import pl.melsavo.app.model.pojo.payment.PayUCardResponse;
import pl.melsavo.app.model.pojo.payment.PayUCardsResponse;
import pl.melsavo.app.model.pojo.payment.PayUDepositDTO;
import pl.melsavo.app.model.pojo.payment.PayUDetailsDTO;
import pl.melsavo.app.model.pojo.payment.PayUOrderAcceptedDTO;
import pl.melsavo.app.model.pojo.payment.PayUOrderStatusDTO;
import pl.melsavo.app.model.pojo.payment.PayUPayMethodAcceptCardDTO;
import pl.melsavo.app.model.pojo.payment.PayUPayMethodAcceptDTO;
import pl.melsavo.app.model.pojo.payment.PayUPayMethodsAcceptedDTO;
import pl.melsavo.app.model.pojo.payment.PaymentTransaction;
import pl.melsavo.app.model.pojo.payment.PaymentTransactionStatus;
import pl.melsavo.app.model.pojo.publictransport.TicketCategory;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TicketFormParam;
import pl.melsavo.app.model.pojo.publictransport.TicketTimeSecurity;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTariffServerInfo;
import pl.melsavo.app.model.pojo.publictransport.TransportTicketDescription;
import pl.melsavo.app.model.pojo.server.ServerInfo;
import pl.melsavo.app.model.pojo.server.ServerMessage;
import pl.melsavo.app.model.pojo.server.ServerMessages;
import pl.galtaza.operation.model.NewResponse;
import pl.galtaza.operation.model.OK;
import pl.galtaza.operation.model.ResponseContainer;

/**
 * XML objects and aliases registry.
 *
 */
public abstract class XmlModelRegistry {

    /**
     * The single parser shared by every caller; it is assigned once in the static block and never
     * reconfigured afterwards, so all registration must happen there.
     */
    private static final XStream xstream;

    static {

        // The JVM finishes this static block before parseXml can run, so the instance is fully set
        // up before any XML reaches fromXML.
        xstream = new XStream();
        // Switches on XStream's type-permission checks, so that during fromXML any class not
        // explicitly allowed is rejected with a ForbiddenClassException instead of being
        // instantiated.
        XStream.setupDefaultSecurity(xstream);
        // The double star matches the named package and all of its subpackages. A single star
        // would match only classes directly in the package, and the model classes here sit in
        // nested packages such as parking and payment. A model class moved outside both trees
        // would be refused even if it has an alias.
        xstream.allowTypesByWildcard(new String[] {
                "pl.melsavo.app.model.pojo.**",
                "pl.galtaza.operation.model.**"
        });

        // The alias string is the element name expected in the XML. Here the element Response
        // yields a NewResponse, so the element name and the class name differ.
        xstream.alias("Response", NewResponse.class);
        // With getSimpleName the element name is tied to the Java class name. Renaming the class
        // silently changes which element it accepts, and XML still using the old name would no
        // longer resolve.
        xstream.alias(OK.class.getSimpleName(), OK.class);

        xstream.alias(InitToken.class.getSimpleName(), InitToken.class);

        xstream.alias(AccountData.class.getSimpleName(), AccountData.class);
        // A literal string keeps accepting the same element name even if the class is renamed,
        // unlike the getSimpleName form used on neighbouring lines.
        xstream.alias("FleetInvitationsContainer", FleetInvitationsContainer.class);
        xstream.alias("FleetInvitation", FleetInvitation.class);
        // The alias is a whole dotted class name from another package, so an element carrying that
        // qualified name resolves to the local ForgottenPasswordContainer class, even though that
        // package is not in the permitted set.
        xstream.alias("pl.melsavo.smartgtw.operation.model.response.ForgottenPasswordContainer", ForgottenPasswordContainer.class);

        xstream.alias(Amount.class.getSimpleName(), Amount.class);
        xstream.alias(ReloadedTicketsContainer.class.getSimpleName(), ReloadedTicketsContainer.class);
        xstream.alias(ServerInfo.class.getSimpleName(), ServerInfo.class);
        xstream.alias(ParkingTariffServerInfo.class.getSimpleName(), ParkingTariffServerInfo.class);
        xstream.alias(ServerMessages.class.getSimpleName(), ServerMessages.class);
        xstream.alias(ServerMessage.class.getSimpleName(), ServerMessage.class);
        xstream.alias(TermsResponse.class.getSimpleName(), TermsResponse.class);
        xstream.alias(PaymentTransaction.class.getSimpleName(), PaymentTransaction.class);
        // SofortTransactionContainer gets two aliases, this dotted name and its simple name below.
        // Each name is a separate map entry, so XML using either one resolves to the same class.
        xstream.alias("pl.melsavo.smartgtw.operation.model.response.SofortTransactionContainer", SofortTransactionContainer.class);

        xstream.alias(SofortTransactionContainer.class.getSimpleName(), SofortTransactionContainer.class);
        xstream.alias(SofortTransaction.class.getSimpleName(), SofortTransaction.class);
        xstream.alias(PaymentTransactionStatus.class.getSimpleName(), PaymentTransactionStatus.class);
        xstream.alias(TicketConcluded.class.getSimpleName(), TicketConcluded.class);
        xstream.alias(ParkingTicket.class.getSimpleName(), ParkingTicket.class);
        xstream.alias(TicketContainer.class.getSimpleName(), TicketContainer.class);
        xstream.alias(TransportTicket.class.getSimpleName(), TransportTicket.class);
        xstream.alias(LDTTicketContainer.class.getSimpleName(), LDTTicketContainer.class);
        xstream.alias(LDTTicket.class.getSimpleName(), LDTTicket.class);
        xstream.alias(ExceptionWithTicket.class.getSimpleName(), ExceptionWithTicket.class);

        xstream.alias(TicketCategory.class.getSimpleName(), TicketCategory.class);
        xstream.alias(TicketFormParam.class.getSimpleName(), TicketFormParam.class);
        xstream.alias(TransportProvider.class.getSimpleName(), TransportProvider.class);
        xstream.alias(TransportProvidersList.class.getSimpleName(), TransportProvidersList.class);
        xstream.alias(TransportTariff.class.getSimpleName(), TransportTariff.class);
        xstream.alias(TransportTariffServerInfo.class.getSimpleName(), TransportTariffServerInfo.class);
        xstream.alias(TransportTicketDescription.class.getSimpleName(), TransportTicketDescription.class);
        xstream.alias(TicketTimeSecurity.class.getSimpleName(), TicketTimeSecurity.class);

        xstream.alias(LDTConnection.class.getSimpleName(), LDTConnection.class);
        xstream.alias(LDTConnectionContainer.class.getSimpleName(), LDTConnectionContainer.class);
        xstream.alias(LDTLocation.class.getSimpleName(), LDTLocation.class);
        xstream.alias(LDTLocationContainer.class.getSimpleName(), LDTLocationContainer.class);
        xstream.alias(LDTProvider.class.getSimpleName(), LDTProvider.class);
        xstream.alias(LDTProviderContainer.class.getSimpleName(), LDTProviderContainer.class);

        xstream.alias(ParkingAreasList.class.getSimpleName(), ParkingAreasList.class);
        xstream.alias(ParkingAreaListElement.class.getSimpleName(), ParkingAreaListElement.class);



        // ResponseContainer lives in the pl.galtaza package, which the second wildcard in the
        // whitelist permits.
        xstream.alias(ResponseContainer.class.getSimpleName(), ResponseContainer.class);
        xstream.alias(ParkingConfigData.class.getSimpleName(), ParkingConfigData.class);
        xstream.alias(ParkingPricing.class.getSimpleName(), ParkingPricing.class);
        xstream.alias(ParkingTariff.class.getSimpleName(), ParkingTariff.class);
        xstream.alias(ParkingTariffSubarea.class.getSimpleName(), ParkingTariffSubarea.class);
        xstream.alias(ParkingBufferContainer.class.getSimpleName(), ParkingBufferContainer.class);
        xstream.alias(LicensePlateInfo.class.getSimpleName(), LicensePlateInfo.class);
        xstream.alias(ParkingOption.class.getSimpleName(), ParkingOption.class);
        xstream.alias(BuyTicketOrderResponse.class.getSimpleName(), BuyTicketOrderResponse.class);

        xstream.alias(CurrentZoneAndServiceProvider.class.getSimpleName(), CurrentZoneAndServiceProvider.class);
        xstream.alias(NotInZone.class.getSimpleName(), NotInZone.class);
        xstream.alias(GeojsonDataContainer.class.getSimpleName(), GeojsonDataContainer.class);

        xstream.alias(ParkfieldDetailDtoResponse.class.getSimpleName(), ParkfieldDetailDtoResponse.class);
        xstream.alias(ParkfieldPaymentConfirmDtoResponse.class.getSimpleName(), ParkfieldPaymentConfirmDtoResponse.class);
        xstream.alias(TicketVPDtoResponse.class.getSimpleName(), TicketVPDtoResponse.class);
        xstream.alias(TicketPayDtoResponse.class.getSimpleName(), TicketPayDtoResponse.class);
        // As with the other dotted aliases, the element name is a qualified name from another
        // package; it resolves to the local LicenscePlates class, whose spelling the string must
        // keep.
        xstream.alias("pl.melsavo.smartgtw.operation.model.response.LicenscePlates", LicenscePlates.class);
        xstream.alias(LicensePlate.class.getSimpleName(), LicensePlate.class);
        xstream.alias(NumberCardResponse.class.getSimpleName(), NumberCardResponse.class);

        xstream.alias(DefaultPaymentMethod.class.getSimpleName(), DefaultPaymentMethod.class);
        xstream.alias(PaymentCard.class.getSimpleName(), PaymentCard.class);
        xstream.alias(PaymentCardContainer.class.getSimpleName(), PaymentCardContainer.class);
        xstream.alias(BlikAlias.class.getSimpleName(), BlikAlias.class);
        xstream.alias(BlikAliasContainer.class.getSimpleName(), BlikAliasContainer.class);

        xstream.alias(PayUPaymentMethod.class.getSimpleName(), PayUPaymentMethod.class);
        xstream.alias(PayUPaymentMethodsContainer.class.getSimpleName(), PayUPaymentMethodsContainer.class);
        xstream.alias(PayUPayment.class.getSimpleName(), PayUPayment.class);

        xstream.alias(PaymentProvider.class.getSimpleName(), PaymentProvider.class);
        xstream.alias(PaymentProvidersContainer.class.getSimpleName(), PaymentProvidersContainer.class);
        xstream.alias(P243DSecureResponse.class.getSimpleName(), P243DSecureResponse.class);

        xstream.alias(PayUCardResponse.class.getSimpleName(), PayUCardResponse.class);
        xstream.alias(PayUCardsResponse.class.getSimpleName(), PayUCardsResponse.class);

        xstream.alias(PayUOrderAcceptedDTO.class.getSimpleName(), PayUOrderAcceptedDTO.class);
        xstream.alias(PayUDetailsDTO.class.getSimpleName(), PayUDetailsDTO.class);
        xstream.alias(PayUOrderStatusDTO.class.getSimpleName(), PayUOrderStatusDTO.class);
        xstream.alias(PayUPayMethodAcceptCardDTO.class.getSimpleName(), PayUPayMethodAcceptCardDTO.class);
        xstream.alias(PayUPayMethodAcceptDTO.class.getSimpleName(), PayUPayMethodAcceptDTO.class);
        xstream.alias(PayUPayMethodsAcceptedDTO.class.getSimpleName(), PayUPayMethodsAcceptedDTO.class);
        xstream.alias(PayUPayMethodsAcceptedDTO.class.getSimpleName(), PayUPayMethodsAcceptedDTO.class);
        xstream.alias(PayUDepositDTO.class.getSimpleName(), PayUDepositDTO.class);
        // The class name is written out as a literal here, so it stays fixed even if the class
        // itself is renamed.
        xstream.alias("PayPalClientTokenResponse", PayPalClientTokenResponse.class);


        xstream.alias(BririnexProvidersList.class.getSimpleName(), BririnexProvidersList.class);
        xstream.alias(BririnexProvider.class.getSimpleName(), BririnexProvider.class);
        xstream.alias(BririnexContainer.class.getSimpleName(), BririnexContainer.class);
        xstream.alias(BririnexCategory.class.getSimpleName(), BririnexCategory.class);
        xstream.alias(Bririnex.class.getSimpleName(), Bririnex.class);
        xstream.alias(BririnexTicket.class.getSimpleName(), BririnexTicket.class);

        xstream.alias(NotificationContainer.class.getSimpleName(), NotificationContainer.class);
        xstream.alias(Notification.class.getSimpleName(), Notification.class);

        xstream.alias(CaptchaCode.class.getSimpleName(), CaptchaCode.class);
        // A second name for CaptchaCode, so both the element CaptchaCode and the shorter Captcha
        // parse into that class.
        xstream.alias("Captcha", CaptchaCode.class);

        // Each name maps to one class: registering the same string again for a different class
        // would replace this mapping rather than add to it.
        xstream.alias("JaltaVikCitiesContainer", JaltaVikCitiesContainer.class);

        xstream.alias("JaltaVikInitialReservation", JaltaVikInitialReservationPojo.class);
        // Here the element names differ from the class names. JaltaVikFinalReservation is a
        // JaltaVikReservationPojo, while JaltaVikReservation below is a
        // JaltaVikReservationEntityPojo. The string must match the XML, whatever the class is
        // called.
        xstream.alias("JaltaVikFinalReservation", JaltaVikReservationPojo.class);
        xstream.alias("JaltaVikPrice", JaltaVikPricePojo.class);
        xstream.alias("JaltaVikPriceContainer", JaltaVikPriceContainer.class);

        xstream.alias("JaltaVikReservationContainer", JaltaVikReservationContainer.class);
        xstream.alias("JaltaVikReservation", JaltaVikReservationEntityPojo.class);

        xstream.alias("JaltaVikCity", JaltaVikCityPojo.class);
        xstream.alias("JaltaVikLocation", JaltaVikLocationPojo.class);


        xstream.alias("JaltaVikInitialReservationContainer", JaltaVikInitialReservationContainer.class);
        // The element name drops the word List that the class name contains. Changing either side
        // to match the other would break parsing of existing XML.
        xstream.alias("JaltaVikActiveReservationContainer", JaltaVikActiveReservationListContainer.class);

        // date
        xstream.registerConverter(new Converter() {
            // isAssignableFrom makes the converter claim Date and any subclass of it, not only
            // java.util.Date itself.
            public boolean canConvert(Class c) {
                return Date.class.isAssignableFrom(c);
            }
            // Writing formats the date with the same pattern that unmarshal parses, so a value
            // written here can be read back by this converter.
            public void marshal(Object o, HierarchicalStreamWriter wr,
                                MarshallingContext mc) {
                Date date = (Date) o;
                // A new SimpleDateFormat is built on every call because SimpleDateFormat is not
                // safe to share between threads; one shared instance used by concurrent parses
                // could produce corrupted dates. The pattern uses HH, a 24-hour clock, and no
                // zone, so the device's default time zone applies.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// format wg
                // wzorca
                String text = df.format(date);
                wr.setValue(text);
            }
            // The converter is registered at normal priority after XStream's own, and at equal
            // priority the later one wins, so this pattern replaces XStream's built-in date
            // handling for every Date field.
            public Object unmarshal(HierarchicalStreamReader rd,
                                    UnmarshallingContext uc) {
                // The formatter is lenient by default, so out-of-range fields roll over instead of
                // failing: a month value of 13 becomes the first month of the following year.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // DateFormat.parse reads from the start of the text and may stop before its
                    // end, so text left after the seconds field is ignored. A value that does not
                    // begin in the expected layout raises ParseException.
                    return df.parse(rd.getValue()); // wg formatu
                } catch (ParseException e) {
                    // The checked ParseException is wrapped in XStream's unchecked
                    // ConversionException, which propagates out of fromXML and so out of parseXml
                    // to the caller.
                    throw new ConversionException(e.getMessage(), e);
                }
            }
        });

        xstream.alias("JaltaVikReservationExstensionContainer", JaltaVikReservationExstensionContainer.class);


        // As with the active container above, the element name lacks the List in the class name
        // and must stay as the XML spells it.
        xstream.alias("JaltaVikArchiveReservationContainer", JaltaVikArchiveReservationListContainer.class);
        xstream.alias("JaltaVikWaitForOpenBoxContainer", JaltaVikWaitForOpenBoxContainer.class);
        xstream.alias("JaltaVikMonitorOpenBoxContainer", JaltaVikMonitorOpenBoxContainer.class);
        xstream.alias("JaltaVikOpenBoxContainer", JaltaVikOpenBoxContainer.class);

        xstream.alias("JaltaVikPriceDifference", JaltaVikPriceDifference.class);

        xstream.alias("QRCodeContainer", QRCodeContainer.class);
        xstream.alias("PromotionContainer", PromotionContainer.class);
        // The element Promotion resolves to PromotionPojo; the Pojo suffix appears only in the
        // class name.
        xstream.alias("Promotion", PromotionPojo.class);

        xstream.alias("LocationContainer", LocationContainer.class);
        xstream.alias("PriceComponentContainer", PriceComponentContainer.class);
        xstream.alias("PriceComponentRestriction", PriceComponentRestrictionPojo.class);
        xstream.alias("PriceComponent", PriceComponentPojo.class);
        // PriceComponentWrapper in the XML becomes a PriceComponentDataPojo, so a search by class
        // name will not find this element name.
        xstream.alias("PriceComponentWrapper", PriceComponentDataPojo.class);
        // Short generic names such as Location, Connector and Coordinates are claimed here for one
        // class each. Wherever XStream resolves a class from an element name, such as a document
        // root or a collection entry, these names always yield these classes.
        xstream.alias("Location", LocationPojo.class);
        xstream.alias("Connector", ConnectorPojo.class);
        xstream.alias("Coordinates", CoordinatesPojo.class);
        xstream.alias("Evs", EvsPojo.class);
        xstream.alias("ChargingStatusContainer", ChargingStatusContainer.class);
        xstream.alias("StartChargingContainer", StartChargingContainer.class);
        // Unlike most literal aliases here, this one keeps the Pojo suffix, so the XML element is
        // expected to be named HourPojo.
        xstream.alias("HourPojo", HourPojo.class);


        // These entries use literal strings equal to the class names, so they keep matching the
        // same elements if the classes are renamed.
        xstream.alias("MobiltekAccountDTO", MobiltekAccountDTO.class);
        xstream.alias("MobiltekRegisterResponseDTO", MobiltekRegisterResponseDTO.class);
        xstream.alias("MobiltekStatuteResponseDTO", MobiltekStatuteResponseDTO.class);
        xstream.alias("MobiltekResourceDTO", MobiltekResourceDTO.class);
        xstream.alias("MobiltekPriceDTO", MobiltekPriceDTO.class);

        // Elements with no matching field in the target class are skipped rather than raising an
        // exception, so extra elements in a response do not stop parsing. The flip side is that a
        // misspelled field element is dropped quietly and its field keeps its default value.
        xstream.ignoreUnknownElements();
    }

    /**
     * Returns Object, so the caller must cast to the class that the root element's alias maps to:
     * XML whose root is OK yields an OK instance. A root element with no alias is treated as a
     * fully qualified class name, and one that resolves to no class fails.
     */
    public static Object parseXml(String xml) {
        // fromXML throws unchecked XStream exceptions, for example ConversionException from the
        // date converter or ForbiddenClassException from the type permissions. None is caught
        // here, so callers must handle them.
        return xstream.fromXML(xml);
    }

}
