/*
 * Three shared Symbol constants, each built once with its own name label.
 */
package internal;

import app.coroutines.Symbol;

public abstract class Sentinels {
    public static final Symbol NULL=new Symbol("NULL");
    public static final Symbol UNINITIALIZED=new Symbol("UNINITIALIZED");
    public static final Symbol DONE=new Symbol("DONE");
}
