// Stand-in for the Minecraft server (Bukkit API), not the real one.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A listener method taking one event; it gets every event of that type or a subtype.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /**
     * No ignoreCancelled here, unlike Bukkit.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
