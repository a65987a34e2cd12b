/*
 * An empty abstract class that declares no fields, methods or constructors.
 */
package pl.melsavo.app.fragments.main;

public abstract class MainFragmentContract {
}
