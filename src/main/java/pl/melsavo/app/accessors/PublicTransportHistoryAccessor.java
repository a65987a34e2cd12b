/*
 * Keeps the ids of stored public-transport tickets in two SingleEntryList fields, one for single
 * tickets and one for containers holding several tickets, and persists the whole object through
 * HistoryAccessorStorage. Each ticket or container goes to its own file through
 * TransportTicketStorage, keyed by the first ticket's id. getInstance builds one shared instance
 * and reads ids from file names in the app's files directory. The adding methods prepend ids,
 * write the item, update TicketCaches and then save the accessor. getSortedHistory rebuilds the
 * list from files when the cache size disagrees with the id counts, sorts it by id with the
 * highest first and moves active or dual tickets to the front. Timeout and extension records live
 * in separate lists that drop expired entries each time they load.
 */
package pl.melsavo.app.accessors;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.persistence.TicketCaches;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.TransportTicket;
import pl.melsavo.app.model.pojo.publictransport.ProviderTimeOut;
import pl.melsavo.app.model.pojo.publictransport.TicketContainer;
import pl.melsavo.app.model.pojo.publictransport.TicketExtended;
import pl.melsavo.app.utils.SingleEntryList;

import storage.HistoryAccessorStorage;
import storage.TransportTicketStorage;

public class PublicTransportHistoryAccessor implements Serializable {

    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static PublicTransportHistoryAccessor instance;
    /**
     * Ids of tickets stored on their own; the adding methods insert at index 0, so the newest ids
     * come first.
     */
    private final SingleEntryList<Long> mTicketsIds = new SingleEntryList<>();
    /**
     * Ids of stored containers; each is the id of the container's first ticket, which is also its
     * file key.
     */
    private final SingleEntryList<Long> mContainersIds = new SingleEntryList<>();

    /**
     * On the first call this tries to load a stored accessor and then adds the ids found in file
     * names. If the stored accessor is missing or unreadable, a fresh one is filled from the file
     * names and saved before it becomes the instance.
     */
    public static PublicTransportHistoryAccessor getInstance(Context context) {
        if (instance == null) {
            try {
                instance = HistoryAccessorStorage.loadHistoryAccessor(context);
                instance.loadIdsFromFiles(context);
            } catch (FatalException | FileNotFoundException | SerializationException e) {
                PublicTransportHistoryAccessor accessor = new PublicTransportHistoryAccessor();
                accessor.loadIdsFromFiles(context);
                saveAccessor(context, accessor);
                instance = accessor;
            }
        }
        return instance;
    }

    /**
     * Returns false instead of throwing when storage fails; the callers shown here ignore the
     * result.
     */
    private boolean saveToStorage(Context context) {
        try {
            return HistoryAccessorStorage.saveHistoryAccessor(context, this);
        } catch (FatalException e) {
            // some kind of storage error occurred
            return false;
        }
    }

    /**
     * Static counterpart of saveToStorage, for an accessor that is not yet the shared instance, as
     * in getInstance.
     */
    public static boolean saveAccessor(Context context, PublicTransportHistoryAccessor hist) {
        try {
            return HistoryAccessorStorage.saveHistoryAccessor(context, hist);
        } catch (FatalException e) {
            // some kind of storage error occurred
            return false;
        }
    }

    /**
     * The file key is the ticket id as decimal text. A storage failure is swallowed; loadTicket
     * then returns null for that id and loadTickets skips it.
     */
    private void saveTicket(Context context, TransportTicket ticket) {
        try {
            TransportTicketStorage.saveTicket(context, "" + ticket.getId(), ticket);
        } catch (FatalException e) {
            // some kind of storage error occurred
        }
    }

    /**
     * Returns a new array one element longer with the ticket at the end, and leaves the input
     * untouched; e.g. 2 tickets in gives 3 out, with the new one at index 2.
     */
    private TransportTicket[] appendTicket(TransportTicket[] tickets,
                                           TransportTicket ticket) {
        TransportTicket[] newTickets = Arrays.copyOf(tickets, tickets.length + 1);
        newTickets[tickets.length] = ticket;
        return newTickets;
    }

    /**
     * Loads the already pruned timeout list, appends a record and writes the list back. Any
     * exception is swallowed. If loading fails, the list starts empty, so the saved file then
     * holds only this record.
     */
    public static void addProviderTimeOut(Context context, int ketTicketProviderId, long tillDate,
                                          int ticketId, int photoStatus) {
        try {
            List<ProviderTimeOut> providers = PublicTransportHistoryAccessor.loadProviderTimeOuts
                    (context);
            providers.add(new ProviderTimeOut(ketTicketProviderId, tillDate, photoStatus, ticketId));
            TransportTicketStorage.saveTimeoutTickets(context, providers);
        } catch (Exception e) {
        }
    }

    public static void addTicketTimeOut(Context context, TransportTicket ticket, int ticketId,
                                        int photoStatus) {
        // The ticket's lockUntil field is used as the end of the timeout.
        addProviderTimeOut(context, ticket.getProviderId(), ticket.lockUntil, ticketId, photoStatus);
    }

    /**
     * The container must hold at least one ticket, because its first ticket's id is the file key.
     */
    private void saveContainer(Context context, TicketContainer container) {
        try {
            TransportTicketStorage.saveTicketContainer(context, "" +
                    container.getTransportTickets()[0].getId(), container);
        } catch (FatalException e) {
            // some kind of storage error occurred
        }
    }

    /**
     * Same load, append and save pattern as addProviderTimeOut, with the extension flag set to
     * true.
     */
    public static void addTicketExtended(Context context, long ticketId, long extendedTill) {
        try {
            List<TicketExtended> providers = PublicTransportHistoryAccessor
                    .loadTicketExtendeds(context);
            providers.add(new TicketExtended(ticketId, extendedTill, true));
            TransportTicketStorage.saveExtendedTickets(context, providers);
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only the records whose lockUntil is still in the future, rewrites storage with that
     * subset and returns it, so every call also purges expired entries. For example, with the
     * clock at 1000, records ending at 900 and 1500 leave just the 1500 one. providersOld holds
     * the entries still in force. On any exception an empty list is returned.
     */
    public static List loadProviderTimeOuts(Context context) {
        try {
            List<ProviderTimeOut> providers = TransportTicketStorage.loadTimeoutTickets(context);
            List<ProviderTimeOut> providersOld = new ArrayList<>();
            for (ProviderTimeOut provider : providers) {
                if (provider.getLockUntil() > System.currentTimeMillis()) {
                    providersOld.add(provider);
                }
            }
            TransportTicketStorage.saveTimeoutTickets(context, providersOld);
            return providersOld;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * Same pruning as loadProviderTimeOuts, but tested on getValidToTimestamp.
     */
    public static List loadTicketExtendeds(Context context) {
        try {
            List<TicketExtended> providers = TransportTicketStorage.loadExtendedTickets(context);
            List<TicketExtended> providersOld = new ArrayList<>();
            for (TicketExtended provider : providers) {
                if (provider.getValidToTimestamp() > System.currentTimeMillis()) {
                    providersOld.add(provider);
                }
            }
            TransportTicketStorage.saveExtendedTickets(context, providersOld);
            return providersOld;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    /**
     * The cached TicketCaches list is used only when its size equals the number of single ids plus
     * container ids. Otherwise, or when the cache is empty, every item is reloaded from its file,
     * then sorted and written back to the cache.
     */
    public List getSortedHistory(Context context) {
        List allTickets = TicketCaches.loadPublicTransportTickets(context);
        if (allTickets.size() != getContainersIds().size() + getTicketsIds().size()) {
            allTickets = null;
        }
        if (allTickets == null || allTickets.size() == 0) {
            allTickets = new SingleEntryList();
            List tickets = loadTickets(context);
            List containers = loadContainers(context);
            allTickets.addAll(tickets);
            allTickets.addAll(containers);

            // highest ticket id first
            Collections.sort(allTickets, (o1, o2) -> {
                // Containers compare by their first ticket's id, so singles and containers
                // interleave by id; for example, single 7, a container starting at 9 and single 3
                // sort as 9, 7, 3. Any other element type compares as equal.
                if (o1 instanceof TransportTicket &&
                        o2 instanceof TransportTicket) {
                    return ((TransportTicket) o2).getId().compareTo(((TransportTicket) o1).getId());
                } else if (o1 instanceof TransportTicket &&
                        o2 instanceof TicketContainer) {
                    return ((TicketContainer) o2).getTransportTickets()[0].getId().compareTo(((TransportTicket) o1).getId());
                } else if (o1 instanceof TicketContainer &&
                        o2 instanceof TransportTicket) {
                    return ((TransportTicket) o2).getId().compareTo(((TicketContainer) o1).getTransportTickets()[0].getId());
                } else if (o1 instanceof TicketContainer &&
                        o2 instanceof TicketContainer) {
                    return ((TicketContainer) o2).getTransportTickets()[0].getId().compareTo(((TicketContainer) o1).getTransportTickets()[0].getId());
                }
                return 0;
            });

            // The sorted list is cached so that later calls can skip reading the files while the
            // id counts still match.
            TicketCaches.savePublicTransportTickets(context, allTickets);
            TicketCaches.loadPublicTransportTickets(context);
        }

        List activeTickets = new ArrayList();

        // active or dual tickets are moved to the front of the list
        for (int i = 0; i < allTickets.size(); i++) {
            // After a removal at i, i is stepped back so the element that shifts into slot i is
            // still checked. Both the active list and the rest keep their order, so each part
            // stays sorted by id.
            Object ticket = allTickets.get(i);
            if (ticket instanceof TransportTicket) {
                if (((TransportTicket) ticket).isActiveAndValid() || (((TransportTicket) ticket).getDual() != null && ((TransportTicket) ticket).getDualTimestamp() != null)) {
                    activeTickets.add((TransportTicket) ticket);
                    allTickets.remove(i);
                    i--;
                }
            } else if (ticket instanceof TicketContainer) {
                // A container counts as active when its first ticket does; an empty container
                // stays where it is.
                TransportTicket[] transportTickets = ((TicketContainer) ticket).getTransportTickets();
                if (transportTickets.length > 0) {
                    TransportTicket transportTicket = transportTickets[0];
                    if (transportTicket.isActiveAndValid() || (transportTicket.getDual() != null && transportTicket.getDualTimestamp() != null)) {
                        activeTickets.add((TicketContainer) ticket);
                        allTickets.remove(i);
                        i--;
                    }
                }
            }
        }

        // When nothing is active, the same list object is returned.
        if (activeTickets.size() > 0) {
            activeTickets.addAll(allTickets);
            allTickets = activeTickets;
        }

        return allTickets;
    }

    /**
     * Scans the files directory. Names containing histptt but not histpttg give single-ticket ids,
     * and names containing histpttg give container ids. Ids are appended, so their order follows
     * listFiles; unparsable names are logged and skipped.
     */
    public void loadIdsFromFiles(Context context) {
        File files[] = context.getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // The histpttg test is needed because every histpttg name also contains histptt.
                if (name.contains("histptt") && !name.contains("histpttg")) {
                    long ticketId = 0;
                    try {
                        // The default-locale NumberFormat reads the leading number of what
                        // remains, so histptt42 gives 42, while histpttabc throws ParseException.
                        ticketId = NumberFormat.getInstance().parse(file.getName().
                                replace("histptt", "")).longValue();
                        mTicketsIds.add(ticketId);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name.contains("histpttg")) {
                    long containerId = 0;
                    try {
                        containerId = NumberFormat.getInstance().parse(file.getName().
                                replace("histpttg", "")).
                                longValue();
                        mContainersIds.add(containerId);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Calls removeStaleEntries first, then drops the incoming tickets' ids from both lists. The
     * tickets are then grouped by a key built from their fields. A group of one is stored as a
     * single ticket and a larger group as a container; each is prepended, written and cached, and
     * the accessor is saved after each group.
     */
    public void addTicketContainer(Context context, TicketContainer virtualTicket) {
        removeStaleEntries(context);

        for (TransportTicket ticket : virtualTicket.getTransportTickets()) {
            getContainersIds().remove(ticket.getId());
            getTicketsIds().remove(ticket.getId());
        }

        // LinkedHashMap keeps the groups in first-seen order; because each id is inserted at index
        // 0, the last group ends up first in its id list.
        Map<String, TicketContainer> singleTicketsMap = new LinkedHashMap<>();

        for (TransportTicket ticket : virtualTicket.getTransportTickets()) {
            // Tickets that differ only in fields outside this key share a group; for example, two
            // identical fares with ids 10 and 11 form one container of two tickets.
            String ticketKey = ticket.getName() + "_" + ticket.getDescription() + "_" +
                    ticket.getProviderName() + "_" + ticket.getProviderId() + "_" + ticket.getValidTime() + "_" + ticket.getPurchaseTime() + "_" +
                    ticket.getPrice() + "_" + ticket.getCodeword() + "_" + ticket.getLineNumber();
            TicketContainer container = singleTicketsMap.get(ticketKey);
            if (container == null) {
                container = new TicketContainer(ticket);
            } else {
                // The container is rebuilt rather than extended, so the tariff provider id is set
                // again on every pass.
                TransportTicket[] newTicketsArray = appendTicket(container.getTransportTickets(), ticket);
                container = new TicketContainer(newTicketsArray);
            }
            container.setTicketTariffProviderId(virtualTicket.getTicketTariffProviderId());
            singleTicketsMap.put(ticketKey, container);
        }
        for (TicketContainer container : singleTicketsMap.values()) {
            if (container.getTransportTickets().length == 1) {
                TransportTicket ticket = container.getTransportTickets()[0];
                getTicketsIds().add(0, ticket.getId());
                saveTicket(context, ticket);
                TicketCaches.addTicket(context, ticket);
            } else {
                getContainersIds().add(0, container.getTransportTickets()[0].getId());
                saveContainer(context, container);
                TicketCaches.addTicket(context, container);
            }
            TicketCaches.refreshPublicTransportTickets(context);
            saveToStorage(context);
        }
    }

    public void addTicketsFromContainer(Context context, TicketContainer container) {
        // A container of exactly one ticket is stored as a single ticket; an empty container is
        // ignored.
        if (container.getTransportTickets().length == 1) {
            addSingleTicket(context, container.getTransportTickets()[0]);
        } else if (container.getTransportTickets().length > 1) {
            addMultiTicketContainer(context, container);
        }
    }

    public void addSingleTicket(Context context, TransportTicket ticket) {
        // Unlike addTicketContainer, this neither regroups nor clears existing ids, and it also
        // hands the ticket to ActiveTicketsAccessor.
        getTicketsIds().add(0, ticket.getId());
        saveTicket(context, ticket);
        TicketCaches.addTicket(context, ticket);
        TicketCaches.refreshPublicTransportTickets(context);
        ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(context);
        if (activeTicketsAccessor != null)
            activeTicketsAccessor.addActiveTicket(context, ticket);
        saveToStorage(context);
    }

    public void addMultiTicketContainer(Context context, TicketContainer container) {
        // The stored id is the first ticket's id, matching the file key used by saveContainer.
        getContainersIds().add(0, container.getTransportTickets()[0].getId());
        saveContainer(context, container);
        TicketCaches.addTicket(context, container);
        TicketCaches.refreshPublicTransportTickets(context);
        ActiveTicketsAccessor activeTicketsAccessor = ActiveTicketsAccessor.getInstance(context);
        if (activeTicketsAccessor != null)
            activeTicketsAccessor.addActiveTicket(context, container);
        saveToStorage(context);
    }

    /**
     * Every single ticket whose file loads has its id dropped and its file deleted. Every
     * container whose file loads has its id dropped and its file deleted.
     */
    public void removeStaleEntries(Context context) {
        List<TransportTicket> tickets = loadTickets(context);
        // removeTicket saves the accessor on each call, so n loaded tickets cause n saves.
        for (TransportTicket ticket : tickets) removeTicket(context, ticket);
        List<TicketContainer> containers = loadContainers(context);
        for (TicketContainer container : containers) removeContainer(context, container);
    }

    public void removeContainer(Context context, TicketContainer container) {
        // The id check guards only the file delete; the accessor is saved either way.
        if (getContainersIds().contains(container.getTransportTickets()[0].getId())) {
            getContainersIds().remove(container.getTransportTickets()[0].getId());
            TransportTicketStorage.deleteTicketContainer(context, "" +
                    container.getTransportTickets()[0].getId());
        }
        saveToStorage(context);
    }

    public void removeTicket(Context context, TransportTicket ticket) {
        // Same pattern as removeContainer, applied to single tickets.
        if (getTicketsIds().contains(ticket.getId())) {
            getTicketsIds().remove(ticket.getId());
            TransportTicketStorage.deleteTicket(context, "" + ticket.getId());
        }
        saveToStorage(context);
    }

    /**
     * Returns the live list itself; addTicketContainer and the removal methods change it through
     * this getter.
     */
    public SingleEntryList getContainersIds() {
        return mContainersIds;
    }

    /**
     * Ids whose file is missing or unreadable are skipped, so the result can be shorter than the
     * id list.
     */
    public List loadTickets(Context context) {
        List list = new ArrayList();
        for (Object ticketId : getTicketsIds()) {
            TransportTicket ticket = loadTicket(context, (Long) ticketId);
            if (ticket != null) {
                list.add(ticket);
            }
        }
        return list;
    }

    public List loadContainers(Context context) {
        List list = new ArrayList();
        for (Object ticketId : getContainersIds()) {
            TicketContainer container = loadContainer(context, (Long) ticketId);
            if (container != null) {
                list.add(container);
            }
        }
        return list;
    }

    /**
     * Returns null instead of throwing when the file is missing or unreadable, or when storage
     * fails.
     */
    public TicketContainer loadContainer(Context context, long containerId) {
        TicketContainer container = null;
        try {
            container = TransportTicketStorage.loadTicketContainer(context, "" + containerId);
        } catch (FileNotFoundException | SerializationException | FatalException e) {
        }
        return container;
    }

    public TransportTicket loadTicket(Context context, long ticketId) {
        TransportTicket ticket = null;
        try {
            ticket = TransportTicketStorage.loadTicket(context, "" + ticketId);
        } catch (FileNotFoundException | SerializationException | FatalException e) {
        }
        return ticket;
    }

    public SingleEntryList getTicketsIds() {
        return mTicketsIds;
    }
}
