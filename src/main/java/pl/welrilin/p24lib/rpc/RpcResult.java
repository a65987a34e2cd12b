/*
 * Holds the outcome of an RPC payment as three fields that nothing here changes after
 * construction. Because the constructor is private, only success() and failure(code) build one. A
 * success has a null error code, while a failure carries the given code.
 */
package pl.welrilin.p24lib.rpc;

import java.io.Serializable;

public class RpcResult implements Serializable {
  private String errorCode;
  private boolean isCompleted;
  private boolean isError;

  /**
   * Private, so isCompleted and isError are always opposite values.
   */
  private RpcResult(boolean isCompleted, boolean isError, String errorCode) {
    this.isCompleted = isCompleted;
    this.isError = isError;
    this.errorCode = errorCode;
  }

  public static RpcResult success() {
    return new RpcResult(true, false, null);
  }

  public static RpcResult failure(String errorCode) {
    return new RpcResult(false, true, errorCode);
  }

  @Override
  public String toString() {
    return "P24ExtPaymentResult{isCompleted=" + this.isCompleted + ", isError=" + this.isError + ", errorCode=" + this.errorCode + "}";
  }
}
