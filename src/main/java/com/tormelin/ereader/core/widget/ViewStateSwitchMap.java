/*
 * Precomputed tables that turn a MultiStateView.ViewState ordinal into a small case number, so
 * code branching on a view state can index an int array instead of comparing enum constants. Four
 * arrays are filled in the static block, each sized to the enum's constant count and each
 * numbering the constants in its own way.
 */
package com.tormelin.ereader.core.widget;

public final class ViewStateSwitchMap {
    /**
     * Indexed by ordinal; any constant not assigned below keeps the default 0, which matches no
     * numbered case.
     */
    public static final int[] $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState = new int[MultiStateView.ViewState.values().length];
    public static final int[] $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$;
    public static final int[] $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$;
    public static final int[] $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$$;

    static {
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState[MultiStateView.ViewState.LOADING.ordinal()] = 1;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState[MultiStateView.ViewState.CONTENT.ordinal()] = 2;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState[MultiStateView.ViewState.EMPTY.ordinal()] = 3;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState[MultiStateView.ViewState.ERROR.ordinal()] = 4;
        // Covers the same four constants as the first table but in a different order: LOADING 1,
        // EMPTY 2, ERROR 3, CONTENT 4.
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$ = new int[MultiStateView.ViewState.values().length];
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$[MultiStateView.ViewState.LOADING.ordinal()] = 1;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$[MultiStateView.ViewState.EMPTY.ordinal()] = 2;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$[MultiStateView.ViewState.ERROR.ordinal()] = 3;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$[MultiStateView.ViewState.CONTENT.ordinal()] = 4;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$ = new int[MultiStateView.ViewState.values().length];
        // Only CONTENT is numbered here, so looking up LOADING, EMPTY or ERROR yields 0.
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$[MultiStateView.ViewState.CONTENT.ordinal()] = 1;
        // Repeats the numbering of the single-dollar table exactly.
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$$ = new int[MultiStateView.ViewState.values().length];
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$$[MultiStateView.ViewState.LOADING.ordinal()] = 1;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$$[MultiStateView.ViewState.EMPTY.ordinal()] = 2;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$$[MultiStateView.ViewState.ERROR.ordinal()] = 3;
        $SwitchMap$com$changdu$ereader$core$widget$MultiStateView$ViewState$$$[MultiStateView.ViewState.CONTENT.ordinal()] = 4;
    }
}
