package app.actions;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.persistence.ServerMessagesCache;

import pl.melsavo.app.model.pojo.ServerMessages;

/**
 * Per-id message state, kept in ServerMessagesCache. State 0 is unread, 1 read and 2 a general
 * message without a provider.
 */
public class ServerMessageStore {
    private static ServerMessageStore instance;
    private final Context context;
    private ServerMessages ids;

    private ServerMessageStore(Context context) {
        this.context = context.getApplicationContext();
        Object cached = ServerMessagesCache.loadServerMessages(this.context);
        ids = cached instanceof ServerMessages ? (ServerMessages) cached : new ServerMessages();
    }

    public static synchronized ServerMessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new ServerMessageStore(context);
        }
        return instance;
    }

    public synchronized ServerMessages getIds() {
        return ids;
    }

    public synchronized boolean contains(long id) {
        return ids.getServerMessagesIds().containsKey(id);
    }

    public synchronized boolean isEmpty() {
        return ids.getServerMessagesIds().isEmpty();
    }

    public synchronized boolean hasUnread() {
        return ids.getServerMessagesIds().containsValue(0);
    }

    /**
     * Provider ids whose messages were already read.
     */
    public synchronized List<Integer> getProviderIds() {
        List<Integer> providerIds = new ArrayList<>();
        for (Map.Entry<Long, Integer> entry : ids.getServerMessagesIds().entrySet()) {
            if (entry.getValue() == 1) {
                providerIds.add(entry.getKey().intValue());
            }
        }
        return providerIds;
    }

    public synchronized void setMessageState(long id, int state) {
        ids.getServerMessagesIds().put(id, state);
        save();
    }

    public synchronized void removeMessage(Long id) {
        ids.getServerMessagesIds().remove(id);
        save();
    }

    public synchronized void markAllRead() {
        if (!hasUnread()) {
            return;
        }
        for (Map.Entry<Long, Integer> entry : ids.getServerMessagesIds().entrySet()) {
            if (entry.getValue() == 0) {
                entry.setValue(1);
            }
        }
        save();
    }

    private void save() {
        ids.setMessagesSize(ids.getServerMessagesIds().size());
        ServerMessagesCache.saveServerMessages(context, ids);
    }
}
