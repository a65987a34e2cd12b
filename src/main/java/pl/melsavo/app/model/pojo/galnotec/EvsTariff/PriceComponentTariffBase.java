/*
 * Declares an abstract base class with no members, adding no behaviour.
 */
package pl.melsavo.app.model.pojo.galnotec.EvsTariff;

public abstract class PriceComponentTariffBase {
}
