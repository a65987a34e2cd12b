/*
 * Empty serializable base for parameters handed to RpcTask.startRequest.
 */
package pl.welrilin.p24lib.rpc;

import java.io.Serializable;

public abstract class RpcParams implements Serializable {
}
