package xyz.torvalia.mcutil.mcleaks.results;

import org.jetbrains.annotations.NotNull;

/**
 * The account an MCLeaks alt token belongs to.
 */
public class MCLeaksRedeemResult {
    private final String name;

    /**
     * name is the mcname field of the redeem answer.
     */
    public MCLeaksRedeemResult(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
