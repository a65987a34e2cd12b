/*
 * Wraps an array of ServerMessage under the OK type. The no-argument constructor leaves the array
 * null, and the getter returns the stored reference.
 */
package pl.melsavo.app.model.pojo.server;

import pl.galtaza.operation.model.OK;

public class ServerMessages extends OK
{
    private ServerMessage[] serverMessages;

    public ServerMessages()
    {
    }

    public ServerMessage[] getServerMessages()
    {
        return serverMessages;
    }

    public void setServerMessages(ServerMessage[] serverMessages)
    {
        this.serverMessages = serverMessages;
    }

    public ServerMessages(ServerMessage[] serverMessages)
    {
        this.serverMessages = serverMessages;
    }
}
