/*
 * Holds user messages in one shared static FIFO queue that is created on the first enqueue, so the
 * field stays null until a message arrives.
 */
package app.persistence;

import java.util.LinkedList;
import java.util.Queue;

import pl.melsavo.app.model.pojo.MessageForUser;

public abstract class MessageQueue {
    public static Queue<MessageForUser> pendingMessages;

    public static void enqueueMessage(MessageForUser message)
    {
        if(pendingMessages == null)
        {
            pendingMessages = new LinkedList<>();
        }
        pendingMessages.add(message);
    }
}
