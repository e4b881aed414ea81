/*
 * A Collection whose keys are strings, with nothing added.
 */
package util;

public class StringCollection<V> extends Collection<String, V> {
}
