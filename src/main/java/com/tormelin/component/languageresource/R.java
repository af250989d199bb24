package com.tormelin.component.languageresource;

public final class R {
    private R() {
    }
}
