/*
 * Empty marker interface with no methods; implementing it requires nothing.
 */
package app.net.callback;

public interface RequestTag {
}
