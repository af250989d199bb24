package com.tormelin.ereader

import com.tormelin.ereader.server.BackendServer

/**
 * One backend replacement for every test class of a run: the repositories are singletons that keep
 * the service they built on first use, bound to the first address they were given. Tests therefore
 * share its state (each test that needs a clean shelf signs in a new visitor).
 */
object TestBackend {
    val server: BackendServer by lazy { BackendServer.start(0) }
}
