/*
 * Reconciles messages from the server with the persistent ServerMessageStore of message states and
 * passes on those still to show. processServerMessages works on a new thread and loads the
 * selected parking areas and transport providers when any message has a provider id. It records
 * unseen general messages as state 2 and unseen provider messages as state 0, then prunes stored
 * entries whose provider is no longer selected. Finally it drops provider messages the store
 * lacks, updates the new-message indicator and hands the rest to the callback.
 */
package app.maintenance;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.actions.ServerMessageStore;
import app.cache2.ParkingAreasCache;
import app.callback.MenuEventListener;
import app.callback.ServerMessagesCallback;
import device.identity.SelectedProvidersStore;
import storage.TransportProviderStorage;

import pl.melsavo.app.activities.MelsavoBaseActivity;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.model.pojo.server.ServerMessage;

public abstract class ServerMessageSync {
    /**
     * Selected parking areas and transport providers for the current run; each stays null when
     * nothing was loaded.
     */
    private static List parkingAreas;
    private static List transportProviders;

    /**
     * Removes every stored entry whose key matches no parking area or transport provider id in the
     * two lists, unless its state is 2. Example: ids 5 and 7 with stored entries 5→0, 9→0 and 12→2
     * leave 5 and 12 and remove 9.
     */
    public static void removeObsoleteMessages(ServerMessageStore serverMessageStore, List list, List list2) {
        List<Integer> providerIds = new ArrayList<>();
        List<Long> obsoleteIds = new ArrayList<>();
        for (ParkingAreaListElement element : (List<ParkingAreaListElement>) list) {
            providerIds.add(Integer.valueOf(element.getId()));
        }
        for (TransportProvider provider : (List<TransportProvider>) list2) {
            providerIds.add(Integer.valueOf(provider.getId()));
        }
        for (Map.Entry<Long, Integer> entry : serverMessageStore.getIds().getServerMessagesIds().entrySet()) {
            // The Long key is narrowed with intValue before comparing with the int provider ids,
            // so only its low 32 bits count.
            int id = entry.getKey().intValue();
            int state = entry.getValue().intValue();
            boolean found = false;
            for (Integer providerId : providerIds) {
                if (providerId.intValue() == id) {
                    found = true;
                }
            }
            // entries in state 2 are general messages and are kept
            if (!found && state != 2) {
                obsoleteIds.add(entry.getKey());
            }
        }
        for (Long obsoleteId : obsoleteIds) {
            serverMessageStore.removeMessage(obsoleteId);
        }
    }

    public static void processServerMessages(Context context, ServerMessage[] serverMessageArray, MenuEventListener menuEventListener, ServerMessagesCallback serverMessagesCallback) {
        new Thread(() -> {
            // Both lists are cleared first. A run with no provider messages, or with a missing
            // cache, leaves at least one list null and so skips the pruning step further down.
            transportProviders = null;
            parkingAreas = null;
            ServerMessageStore serverMessageStore = ServerMessageStore.getInstance(context);
            boolean hasProviderMessages = false;
            // The caches are loaded once, at the first message that has a provider id, and the
            // break stops the scan there.
            for (ServerMessage serverMessage : serverMessageArray) {
                if (serverMessage.getServiceProviderId() != null) {
                    ParkingAreasList parkingAreasList = ParkingAreasCache.loadParkingAreas(context);
                    if (parkingAreasList != null) {
                        parkingAreas = SelectedProvidersStore.getSelectedParkingAreas(context, parkingAreasList);
                    }
                    TransportProvidersList transportProvidersList = TransportProviderStorage.loadProvidersList(context);
                    if (transportProvidersList != null) {
                        transportProviders = SelectedProvidersStore.getSelectedTransportProviders(context, transportProvidersList);
                    }
                    hasProviderMessages = true;
                    break;
                }
            }
            if (hasProviderMessages) {
                // Entries already in the store keep their state; only unseen ids get an initial
                // one.
                for (ServerMessage serverMessage : serverMessageArray) {
                    if (serverMessage.getServiceProviderId() == null) {
                        if (!serverMessageStore.contains(serverMessage.getId())) {
                            serverMessageStore.setMessageState(serverMessage.getId(), 2);
                        }
                    } else {
                        // A provider message is registered under its provider id with state 0, and
                        // only when that id belongs to a selected parking area or transport
                        // provider.
                        List areas = parkingAreas;
                        if (areas != null) {
                            for (ParkingAreaListElement element : (List<ParkingAreaListElement>) areas) {
                                if (serverMessage.getServiceProviderId() != null
                                        && element.getId() == serverMessage.getServiceProviderId().intValue()
                                        && !serverMessageStore.contains(serverMessage.getServiceProviderId())) {
                                    serverMessageStore.setMessageState(serverMessage.getServiceProviderId(), 0);
                                }
                            }
                        }
                        List providers = transportProviders;
                        if (providers != null) {
                            for (TransportProvider provider : (List<TransportProvider>) providers) {
                                if (serverMessage.getServiceProviderId() != null
                                        && provider.getId() == serverMessage.getServiceProviderId().intValue()
                                        && !serverMessageStore.contains(serverMessage.getServiceProviderId())) {
                                    serverMessageStore.setMessageState(serverMessage.getServiceProviderId(), 0);
                                }
                            }
                        }
                    }
                }
            }
            List areas = parkingAreas;
            if (areas != null) {
                List providers = transportProviders;
                if (providers != null) {
                    ServerMessageSync.removeObsoleteMessages(serverMessageStore, areas, providers);
                }
            }
            // The copy into an ArrayList allows removal, which the fixed-size Arrays.asList view
            // does not. After each removal the index steps back so the next element is not
            // skipped. General messages always stay; provider messages stay only if their provider
            // id is in the store.
            List<ServerMessage> remainingMessages = new ArrayList<>(Arrays.asList(serverMessageArray));
            for (int index = 0; index < remainingMessages.size(); ++index) {
                ServerMessage serverMessage = remainingMessages.get(index);
                if (serverMessage.getServiceProviderId() == null || serverMessageStore.contains(serverMessage.getServiceProviderId())) continue;
                remainingMessages.remove(index);
                --index;
            }
            ServerMessage[] filteredMessages = remainingMessages.toArray(new ServerMessage[remainingMessages.size()]);
            serverMessageStore.getIds().getSize();
            // The indicator shows whether the store holds any entry at all after pruning, not only
            // entries for messages received in this run.
            if (!serverMessageStore.isEmpty()) {
                MelsavoBaseActivity.newMessageVisible = true;
                if (menuEventListener != null) {
                    menuEventListener.onNewMessagesChanged(true);
                }
            } else {
                MelsavoBaseActivity.newMessageVisible = false;
                if (menuEventListener != null) {
                    menuEventListener.onNewMessagesChanged(false);
                }
            }
            // The listener and the callback both run on this worker thread. serverMessagesCallback
            // must not be null; menuEventListener may be null.
            serverMessagesCallback.onMessages(filteredMessages);
        }).start();
    }
}
