/*
 * Declares the contract for a component that sends a request described by an opaque token and
 * returns a Future.
 */
package app.executor;

import java.util.concurrent.Future;

public interface RequestSender {

    Future send(Token token);

    interface Token {

    }
}
