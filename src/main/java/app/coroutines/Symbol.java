/*
 * Named marker object whose toString wraps its text in angle brackets.
 */
package app.coroutines;

public final class Symbol {
    public final String text;

    public Symbol(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "<" + this.text + ">";
    }
}
