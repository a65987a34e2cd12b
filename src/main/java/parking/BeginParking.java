/*
 * Describes a request that starts parking. The constructor stores the tariff, subarea, duration,
 * plate and an optional city card, and fillParams copies them into the inherited params map under
 * fixed keys, turning the numbers into decimal text.
 */
package parking;

import request.ApiRequest;

public class BeginParking extends ApiRequest {

    int tariffId;
    int subareaId;
    int duration;
    String licensePlate;
    String cityCardNumber;

    public BeginParking(int tariffId, int subareaId, int duration,
            String licensePlate, String cityCardNumber) {
        this.tariffId = tariffId;
        this.subareaId = subareaId;
        this.duration = duration;
        this.licensePlate = licensePlate;
        this.cityCardNumber = cityCardNumber;
    }

    @Override
    protected String getName() {
        return "BeginParking";
    }

    @Override
    protected void fillParams() {
        params.put("PARKINGTARIFF_ID", tariffId + "");
        params.put("SUBAREA_ID", subareaId + "");
        params.put("DURATION", duration + "");
        params.put("LICENSE_PLATE", licensePlate);
        // The CITY_CARD_NUMBER key is added only for a non-empty number, so null and "" both leave
        // it out.
        if (cityCardNumber!=null && !cityCardNumber.isEmpty())
            params.put("CITY_CARD_NUMBER", cityCardNumber);

    }

}
