/*
 * Declares a subcommand's name, usage, description and optional alias. registerCommands reads them
 * at runtime, and an empty alias registers nothing.
 */
package xyz.torvalia.tomeito_api.subcommand;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a SubCommandExecutor found by TomeitoAPI#registerCommands.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubCommand {
    String name();

    String usage();

    String description();

    String alias() default "";
}
