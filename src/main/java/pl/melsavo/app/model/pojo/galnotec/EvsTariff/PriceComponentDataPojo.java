package pl.melsavo.app.model.pojo.galnotec.EvsTariff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds price components and restrictions; both lists stay null until set.
 */
public class PriceComponentDataPojo implements Serializable {
    private List<PriceComponentPojo> priceComponents;
    private List<PriceComponentRestrictionPojo> restrictions;

    /**
     * for each in list - collect data
     * @param pcdp list to handle
     * @return price components (info how to count it)
     */
    public static List<PriceComponentPojo> collect(List<PriceComponentDataPojo> pcdp) {
        // Flattens entries in order; a null argument or a null component list in any entry throws,
        // since addAll rejects null.
        List<PriceComponentPojo> priceComponentPojo = new ArrayList<>();
        for (PriceComponentDataPojo p : pcdp) {
            priceComponentPojo.addAll(p.getPriceComponents ());
        }
        return priceComponentPojo;
    }

    /**
     * for each in list - collect data
     * @param pcdp list to handle
     * @return restrictions of all entries
     */
    public static List<PriceComponentRestrictionPojo> collectRestrictions(List<PriceComponentDataPojo> pcdp) {
        // Same flattening for restrictions, with the same null rule.
        List <PriceComponentRestrictionPojo> list = new ArrayList<>();
        for (PriceComponentDataPojo p : pcdp) {
            list.addAll(p.getRestrictions());
        }
        return list;
    }

    /**
     * remove duplicates - get only first occurence of obj of TYPE_TIME
     * @param pcp to handle
     * @return list without repeats
     */
    public static List<PriceComponentPojo> filter(List<PriceComponentPojo> pcp) {
        List<PriceComponentPojo> pcpList = new ArrayList<>();
        // True until the first TIME component is kept; later TIME ones are dropped, all other
        // types kept in order. E.g. FLAT, TIME, ENERGY, TIME gives FLAT, TIME, ENERGY.
        boolean timeHasBeenAdded = true;
        for (PriceComponentPojo o : pcp) {
            if (o.isTime()) {
                if (timeHasBeenAdded) {
                    pcpList.add(o);
                    timeHasBeenAdded = false;
                }
            } else {
                pcpList.add(o);
            }
        }
        return pcpList;

    }

    public List<PriceComponentPojo> getPriceComponents() {
        return priceComponents;
    }

    public List<PriceComponentRestrictionPojo> getRestrictions() {
        return restrictions;
    }

    /**
     * remove duplicates - get only first occurence of obj of TYPE_TIME
     * @return list without repeats
     */
    public List<PriceComponentPojo> getValidPriceComponents () {
        List<PriceComponentPojo> pcpList = new ArrayList<>();
        // Same rule as filter, applied to this entry's own list, which must be set.
        int timeHasBeenAdded = 1;
        for (PriceComponentPojo o : priceComponents) {
            if (o.isTime()) {
                if (timeHasBeenAdded == 1) {
                    pcpList.add(o);
                    timeHasBeenAdded = 0;
                }
            } else {
                pcpList.add(o);
            }
        }
        return pcpList;
    }

    public void setPriceComponents(List<PriceComponentPojo> priceComponents) {
        this.priceComponents = priceComponents;
    }

    public void setRestrictions(List<PriceComponentRestrictionPojo> restrictions) {
        this.restrictions = restrictions;
    }
}
