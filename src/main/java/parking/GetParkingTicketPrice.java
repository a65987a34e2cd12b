/*
 * Builds a price query for a parking ticket. The one-argument constructor leaves tariff and
 * subarea at 0, which fillParams reads as "duration only". The longer constructors supply the
 * tariff, subarea and plate, and the four-argument one passes a null card to the five-argument
 * one.
 */
package parking;

import request.ApiRequest;

public class GetParkingTicketPrice extends ApiRequest {

    private int tariffId;
    private int subareaId;
    private int duration;
    private String licensePlate;
    private String cityCardNumber;

    /**
     * Both ids are set to 0 so that fillParams takes the duration-only branch, while the plate and
     * card stay null.
     */
    public GetParkingTicketPrice(int duration) {
        this.tariffId = 0;
        this.subareaId = 0;
        this.duration = duration;
    }

    @Override
    protected String getName() {
        return "GetParkingTicketPrice";
    }

    @Override
    protected void fillParams() {
        // Without a tariff and subarea only the duration is sent
        if(tariffId == 0 && subareaId == 0){
            params.put("DURATION", duration + "");
        }else{
            // Fields are dropped only when both ids are 0: tariff 0 with subarea 7 still sends
            // PARKINGTARIFF_ID "0" and SUBAREA_ID "7".
            params.put("DURATION", duration + "");
            params.put("PARKINGTARIFF_ID", tariffId + "");
            params.put("SUBAREA_ID", subareaId + "");
            params.put("LICENSE_PLATE", licensePlate);
        }
        // Checked after either branch, but only the five-argument constructor can set a card.
        if (cityCardNumber != null && !cityCardNumber.isEmpty()) {
            params.put("CITY_CARD_NUMBER", cityCardNumber);
        }
    }

    public GetParkingTicketPrice(int duration, int tariffId, int subareaId, String licensePlate) {
        this(duration, tariffId, subareaId, licensePlate, null);
    }

    public GetParkingTicketPrice(int duration, int tariffId, int subareaId,
            String licensePlate, String cityCardNumber) {
        this.duration = duration;
        this.tariffId = tariffId;
        this.subareaId = subareaId;
        this.licensePlate = licensePlate;
        this.cityCardNumber = cityCardNumber;
    }

}
