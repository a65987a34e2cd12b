/*
 * Builds a display text of tariff prices for a map of charging sockets to price component
 * containers, entirely in the constructor, and keeps it for getText. Factory chooses the separator
 * (platform line separator or HTML break), whether socket ids are shown and whether socket status
 * follows them. For each entry the components of all data entries are flattened, only the first
 * TIME component is kept, each is rendered on its own line and a fixed every-day availability line
 * follows.
 */
package pl.melsavo.app.model.pojo.galnotec.EvsTariff;

import android.content.Context;

import java.util.List;
import java.util.Map;

import app.support.Log2;

import pl.melsavo.app.R;
import pl.melsavo.app.model.pojo.galnotec.EvsPojo;

public class PriceComponentViewModel {
    private static final String TAG = "PriceComponentViewModel";
    private static final String HTML_SEPARATOR = "<br/>";
    /**
     * Taken from the platform line separator; isSimpleText compares nl against it, so only the
     * plain-text factory methods count as simple text.
     */
    private static final String TEXT_SEPARATOR = System.getProperty("line.separator");
    private String text;
    private Context context;
    private String nl;
    private boolean forHistoryReport;
    private boolean showSockets;

    static String getTextSeparator() {
        return TEXT_SEPARATOR;
    }

    /**
     * Joins the first and last weekday labels with the start and end times, giving e.g. Mon - Fri
     * start - end; a restriction with no days gets an empty label list, so get(0) throws
     * IndexOutOfBoundsException.
     */
    private String getDaysForComponentRestriction(PriceComponentRestrictionPojo pc) {
        PriceComponentRestrictionPojo.ViewModel v = pc.getViewModel();
        return v.getDayOfWeek().get(0) + " - " +  v.getDayOfWeek().get(v.getDayOfWeek().size()-1) + " " + v.getStartTime() + " - " + v.getEndTime();
    }

    private String getPriceForComponent(PriceComponentPojo component) {
        return component.getViewModel().getText(context);
    }

    /**
     * Any failure, such as a null component list, an unset type or an unparsable price, is logged
     * and No data is appended after the lines already built, so partial price lines can precede
     * it.
     */
    private String parseComponentContainer(PriceComponentContainer pcc) {
        StringBuilder b = new StringBuilder();
        try {
            List<PriceComponentDataPojo> componentsData = pcc.getPriceComponents();
            // get all PriceComponentPojo objects (create list)
            List<PriceComponentPojo> components = PriceComponentDataPojo.collect ( componentsData);
            components = PriceComponentDataPojo.filter(components);
            for (PriceComponentPojo component : components) {
                b.append(getPriceForComponent(component));
                b.append(nl);
            }
            // The availability line is fixed text; the restrictions in the container are never
            // read here.
            b.append(context.getString(R.string.galnotec_cost_in_hours)); //works for only 24h restriction!
            b.append(" Mo - So: 24 Std");
            // This per-entry value is replaced by the full text at the end of the constructor.
            text = b.toString();
        } catch (Exception e) {
            Log2.logError(TAG, "", e);
            b.append("No data");
        }
        return b.toString();
    }

    private void parseEntry(Context context, StringBuilder b, Map.Entry<EvsPojo, PriceComponentContainer> entry) {
        // Every entry starts with a separator, so the whole text begins with one; in HTML mode
        // each entry also ends with one.
        b.append(nl);
        if (showSockets) {
            b.append(context.getString(R.string.galnotec_socket));
            b.append(" ");
            b.append(parseEvsPojo(entry.getKey()));
            b.append(nl);
        }
        b.append(parseComponentContainer(entry.getValue()));
        if (!isSimpleText()) {
            b.append(nl);//plain text gets no extra line break between entries
        }
    }

    private String parseEvsPojo(EvsPojo evsPojo) {
        StringBuilder b = new StringBuilder();
        b.append(evsPojo.getViewModel().getId());
        // The status follows the id on its own line only when forHistoryReport is set.
        if (forHistoryReport) {
            b.append(nl);
            b.append(context.getString(R.string.galnotec_status));
            b.append(evsPojo.getViewModel().getStatus(context));
        }
        return b.toString();
    }

    public String getText() {
        return text;
    }

    boolean isSimpleText() {
        return nl.equals(TEXT_SEPARATOR);
    }

    /**
     * costs for all sockets
     * @param nl separator
     * @param showSockets whether socket notation is added before each entry
     */
    private PriceComponentViewModel(Context context, Map<EvsPojo, PriceComponentContainer> evs, String nl, boolean forHistoryReport, boolean showSockets) {
        // Fields are assigned before the loop because parseComponentContainer and parseEvsPojo
        // read context, nl and the flags from fields, not parameters.
        this.context = context;
        this.nl = nl;
        this.forHistoryReport = forHistoryReport;
        this.showSockets = showSockets;
        StringBuilder b = new StringBuilder();
        // A null or empty map yields the no-sockets string for history reports and N/A otherwise.
        if (evs == null || evs.isEmpty() ) {
            if (forHistoryReport) {
                b.append(context.getString(R.string.galnotec_no_sockets));
            } else {
                b.append("N/A");
            }
        } else {
            // Output order follows the map's iteration order.
            for (Map.Entry<EvsPojo, PriceComponentContainer> entry : evs.entrySet()) {
                parseEntry(context, b, entry);
            }
        }
        text = b.toString();
    }

    /**
     *
     * Multiple sockets, price components. All data for charging station.
     *
     */
    public static class Factory {
        /**
         * @return price components for each socket, for a report
         */
        public PriceComponentViewModel getForRaport(Context context, Map<EvsPojo, PriceComponentContainer> evs) {
            // Plain text with socket ids and no status lines.
            return new PriceComponentViewModel(context, evs, TEXT_SEPARATOR, false, true);
        }

        /**
         * @return prices (not detailed) with socket number / notation for all sockets
         */
        public  PriceComponentViewModel getHTMLBasedForAlertDialog(Context context, Map<EvsPojo, PriceComponentContainer> evs) {
            // HTML breaks, with socket ids each followed by a status line.
            return new PriceComponentViewModel(context, evs, HTML_SEPARATOR, true, true);
        }

        /**
         * @return prices (not detailed) as plain text, without socket notation
         */
        public PriceComponentViewModel getTextBased(Context context, Map<EvsPojo, PriceComponentContainer> costRow) {
            // Plain text without socket ids; forHistoryReport only changes the empty-map text
            // here, because status is printed only together with a socket id.
            return new PriceComponentViewModel(context, costRow, TEXT_SEPARATOR, true, false);
        }


    }
}
