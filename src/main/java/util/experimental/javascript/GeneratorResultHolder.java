/*
 * Package-wide static map that ties each GeneratorFunction to a GeneratorFunctionResult.
 */
package util.experimental.javascript;

import util.Collection;

final class GeneratorResultHolder {
    public static final Collection<GeneratorFunction<?>, GeneratorFunctionResult<Object>> holder = new Collection<>();
}
