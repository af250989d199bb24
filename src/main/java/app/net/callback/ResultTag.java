/*
 * Empty marker interface with no methods; onError receives an instance of it.
 */
package app.net.callback;

public interface ResultTag {
}
