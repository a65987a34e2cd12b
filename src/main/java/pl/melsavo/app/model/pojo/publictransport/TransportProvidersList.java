/*
 * Serializable result object extending OK that wraps an array of TransportProvider and offers
 * lookups over it, by numeric id and by a fuzzy name match keyed on the longest word of the query.
 * Reading the providers through getTransportProviders also drops every provider whose name
 * contains "arriva" in any case, and it rewrites the stored array through removeElement.
 */
package pl.melsavo.app.model.pojo.publictransport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.galtaza.operation.model.OK;

public class TransportProvidersList extends OK implements Serializable {

    private TransportProvider[] transportProviders;

    public TransportProvidersList() {

    }

    /**
     * Returns the first word of maximal length, because only a strictly longer word replaces the
     * current pick: {"ab","cde","fgh"} gives "cde". An empty array still reads index 0 and throws.
     */
    private String getLongestWord(String[] words) {
        int longestWord = 0;
        int index = 0;
        int position = 0;

        for (String word : words) {
            int length = word.length();
            if (length > position) {
                position = length;
                longestWord = index;
            }

            index++;
        }

        return words[longestWord];
    }

    /**
     * Among providers whose normalized name contains the normalized query, picks the one with the
     * longest name; the >= test lets ties go to the later entry. For example, the query "city bus
     * lines" is reduced to "lines" before matching. A transportProviders field that is still null
     * throws NullPointerException here.
     */
    public TransportProvider getParkingAreaListElementByName(String name) {
        if (name == null) {
            return null;
        }

        String[] words = name.split(" ");
        if (words != null) {
            name = getLongestWord(words);
        }

        // The longest word already holds no spaces, so this step mainly lowercases it to match the
        // lowercased provider names.
        name = name.toLowerCase().replaceAll(" ", "").trim();
        int index = 0;
        int resultIndex = -1;
        int length = 0;
        for (TransportProvider transportProvider : transportProviders) {
            String providerName = transportProvider.getName();
            providerName = providerName.toLowerCase().replaceAll(" ", "").trim();
            if (providerName.contains(name)) {
                int tmpLength = providerName.length();
                if (tmpLength >= length) {
                    length = tmpLength;
                    resultIndex = index;
                }
            }
            index++;
        }
        if (resultIndex != -1) {
            return transportProviders[resultIndex];
        } else {
            return null;
        }
    }

    public TransportProvider getTransportProvider(int providerId) {
        for (TransportProvider transportProvider : transportProviders) {
            if (transportProvider.getId() == providerId) {
                return transportProvider;
            }
        }

        return null;
    }

    public TransportProvider[] getTransportProviders() {
        int index = 0;
        while (index < transportProviders.length) {
            if (transportProviders[index].getName().toLowerCase().contains("arriva")) {
                // restart the scan from the first element of the shortened array
                removeElement(transportProviders, index);
                index = 0;
                continue;
            }
            index++;
        }
        return transportProviders;
    }

    /**
     * The result always replaces the field whatever array is passed in, so it is only consistent
     * when called with the current transportProviders.
     */
    public void removeElement(TransportProvider[] array, int index) {
        List list = new ArrayList(Arrays.asList(array));
        list.remove(index);
        transportProviders = (TransportProvider[]) list.toArray(new TransportProvider[list.size()]);
    }

    public void setTransportProviders(TransportProvider[] transportProviders) {
        this.transportProviders = transportProviders;
    }

    public TransportProvidersList(TransportProvider[] transportProviders) {
        this.transportProviders = transportProviders;
    }
}
