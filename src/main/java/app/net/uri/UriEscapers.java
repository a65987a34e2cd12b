/*
 * Holds PercentEscaper instances for URI components, each built once when the class loads, with
 * its own set of characters left unescaped.
 */
package app.net.uri;

import app.net.escape.UriEscaper;

/**
 * {@link UriEscaper} instances for escaping URI components.
 */
public abstract class UriEscapers {

  /**
   * Returns the same shared instance on every call.
   */
  public static UriEscaper getUnreserved() {
    return unreserved;
  }

  private static final UriEscaper unreserved = new PercentEscaper("-_.*", true);

  private static final UriEscaper uriSubDelims =
          new PercentEscaper("-._~!$'()*,;&=@:+", false);

  private static final UriEscaper pathAndQueryChars =
          new PercentEscaper("-._~!$'()*,;&=@:+/?", false);
}
